/*
 * Reactive transaction hooks: isActive reports whether a transaction is open, and afterCommit
 * registers work supplied lazily as a Mono; IMMEDIATE holds a shared default implementation.
 */
package com.elbeno.idempotency.reactive.spi;

import java.util.function.Supplier;

import reactor.core.publisher.Mono;

public interface ReactiveTransactionContext {

    ReactiveTransactionContext IMMEDIATE = new ImmediateReactiveTransactionContext();

    Mono<Boolean> isActive();

    Mono<Void> afterCommit(Supplier<Mono<Void>> action);
}
