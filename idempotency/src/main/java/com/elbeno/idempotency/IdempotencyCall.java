/*
 * Fluent call setup: key, request and ttl each return an IdempotencyCall, then execute runs the
 * supplier for the given result type.
 */
package com.elbeno.idempotency;

import java.time.Duration;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

public interface IdempotencyCall {

    IdempotencyCall key(String key);

    <R> IdempotencyCall request(@Nullable R request);

    IdempotencyCall ttl(@Nullable Duration ttl);

    <T> ExecutionResult<T> execute(Class<T> resultType, Supplier<ExecutionResult<T>> executor);
}
