/*
 * Transaction context with no transaction: isActive is always false and afterCommit runs the
 * action immediately.
 */
package com.elbeno.idempotency.spi;

final class ImmediateTransactionContext implements TransactionContext {

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void afterCommit(Runnable action) {
        action.run();
    }
}
