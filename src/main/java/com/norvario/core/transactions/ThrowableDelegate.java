package com.norvario.core.transactions;

/**
 * A Delegate whose work may throw, used for retried networking code.
 */
public interface ThrowableDelegate {
    void execute() throws Exception;
}
