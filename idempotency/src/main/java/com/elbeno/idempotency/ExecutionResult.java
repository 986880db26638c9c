/*
 * Carries an action's outcome status, its optional value, and optional error code and details.
 */
package com.elbeno.idempotency;

import com.elbeno.idempotency.model.IdempotencyStatus;

import org.jspecify.annotations.Nullable;

public record ExecutionResult<T>(
        IdempotencyStatus status,
        @Nullable T value,
        @Nullable String errorCode,
        @Nullable String errorDetails
) {
}
