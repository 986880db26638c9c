/*
 * Identifies one call by operation and key; construction throws IllegalArgumentException when
 * either part is null, empty or whitespace-only.
 */
package com.elbeno.idempotency.model;

public record IdempotencyKey(String operation, String key) {

    public IdempotencyKey {
        if (operation == null || operation.isBlank()) {
            throw new IllegalArgumentException("operation must not be blank");
        }
        if (key == null || key.isBlank()) {
            throw new IllegalArgumentException("idempotency key must not be blank");
        }
    }
}
