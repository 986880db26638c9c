/*
 * Record states; only PROCESSING is non-terminal, so isTerminal holds for COMPLETED and REJECTED.
 */
package com.elbeno.idempotency.model;

public enum IdempotencyStatus {
    PROCESSING,
    COMPLETED,
    REJECTED;

    public boolean isTerminal() {
        return this != PROCESSING;
    }
}
