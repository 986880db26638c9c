/*
 * Reactive transaction context with no transaction: isActive emits false and afterCommit defers
 * the supplier, so the action is built and run on each subscription.
 */
package com.elbeno.idempotency.reactive.spi;

import java.util.function.Supplier;

import reactor.core.publisher.Mono;

final class ImmediateReactiveTransactionContext implements ReactiveTransactionContext {

    @Override
    public Mono<Boolean> isActive() {
        return Mono.just(false);
    }

    @Override
    public Mono<Void> afterCommit(Supplier<Mono<Void>> action) {
        return Mono.defer(action);
    }
}
