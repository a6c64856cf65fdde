package com.norvario.core.transactions;

/**
 * A Delegate that can also be handed a value.
 */
public interface ValueDelegate<T> extends Delegate {
    void execute(T value);
}
