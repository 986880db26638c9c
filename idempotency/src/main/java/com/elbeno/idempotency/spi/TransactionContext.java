package com.elbeno.idempotency.spi;

public interface TransactionContext {

    /**
     * Never active; runs each after-commit action at once.
     */
    TransactionContext IMMEDIATE = new ImmediateTransactionContext();

    boolean isActive();

    void afterCommit(Runnable action);
}
