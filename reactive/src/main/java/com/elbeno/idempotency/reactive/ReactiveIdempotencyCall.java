/*
 * Builds one idempotent call step by step: key, request and ttl each return a
 * ReactiveIdempotencyCall for chaining, then execute takes the response class and a supplier of
 * the action's Mono.
 */
package com.elbeno.idempotency.reactive;

import com.elbeno.idempotency.ExecutionResult;

import java.time.Duration;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

import reactor.core.publisher.Mono;

public interface ReactiveIdempotencyCall {

    ReactiveIdempotencyCall key(String key);

    <RQ> ReactiveIdempotencyCall request(@Nullable RQ request);

    ReactiveIdempotencyCall ttl(@Nullable Duration ttl);

    <RS> Mono<ExecutionResult<RS>> execute(Class<RS> responseType, Supplier<Mono<ExecutionResult<RS>>> action);
}
