/*
 * Entry point that starts a reactive idempotent call for an operation identifier.
 */
package com.elbeno.idempotency.reactive;

public interface ReactiveIdempotencyService {

    ReactiveIdempotencyCall operation(String operationId);
}
