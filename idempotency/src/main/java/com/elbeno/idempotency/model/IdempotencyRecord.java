/*
 * Stored outcome of a keyed call: request fingerprint, status, serialized response, and optional
 * error fields.
 */
package com.elbeno.idempotency.model;

import org.jspecify.annotations.Nullable;

public record IdempotencyRecord(
        String fingerprint,
        IdempotencyStatus status,
        @Nullable String responsePayload,
        @Nullable String errorCode,
        @Nullable String errorDetails
) {
}
