/*
 * Metrics callbacks whose methods all default to doing nothing, so an implementation overrides
 * only the events it records.
 */
package com.elbeno.idempotency.spi;

import com.elbeno.idempotency.model.IdempotencyStatus;

import java.time.Duration;

public interface IdempotencyMetrics {

    /**
     * Overrides nothing, so every call on it is ignored.
     */
    IdempotencyMetrics NOOP = new IdempotencyMetrics() { };

    default void lookupHit(String cacheLevel) { }

    default void replayed(IdempotencyStatus status) { }

    default void conflict() { }

    default void acquired() { }

    default void acquireConflict() { }

    default void acquireWait(Duration duration) { }

    default void persisted(IdempotencyStatus status) { }
}
