package com.norvario.core.transactions;

/**
 * A piece of work handed to another object to run later.
 */
public interface Delegate {
    void execute();
}
