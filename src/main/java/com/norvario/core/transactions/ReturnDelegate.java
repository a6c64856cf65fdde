package com.norvario.core.transactions;

/**
 * Receives the result of an asynchronous call, or the reason it failed.
 */
public interface ReturnDelegate<T> {
    void receive(T value);

    void error(String error);
}
