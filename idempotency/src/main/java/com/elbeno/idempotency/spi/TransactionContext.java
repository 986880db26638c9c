package com.elbeno.idempotency.spi;

public interface TransactionContext {

    /**
     * A single shared instance, created once when the interface is initialized.
     */
    TransactionContext IMMEDIATE = new ImmediateTransactionContext();

    boolean isActive();

    void afterCommit(Runnable action);
}
