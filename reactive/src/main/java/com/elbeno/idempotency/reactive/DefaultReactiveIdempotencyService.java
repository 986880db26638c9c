/*
 * Reactor-based counterpart of the idempotency service. It consults only the distributed cache and
 * then the store, and replays a found record through DefaultIdempotencyService.replay. Otherwise
 * it acquires the key, runs the action, persists completion or rejection, and puts the record in
 * the distributed cache through the transaction context. The store is reached and the action
 * invoked only when the returned Mono is subscribed. The Call builder keeps key, request and ttl
 * as mutable state that every execute on that instance shares.
 */
package com.elbeno.idempotency.reactive;

import com.elbeno.idempotency.DefaultIdempotencyService;
import com.elbeno.idempotency.ExecutionResult;
import com.elbeno.idempotency.model.IdempotencyKey;
import com.elbeno.idempotency.model.IdempotencyRecord;
import com.elbeno.idempotency.model.IdempotencyStatus;
import com.elbeno.idempotency.reactive.spi.ReactiveDistributedCache;
import com.elbeno.idempotency.reactive.spi.ReactivePersistenceStore;
import com.elbeno.idempotency.reactive.spi.ReactiveTransactionContext;
import com.elbeno.idempotency.spi.FingerprintStrategy;
import com.elbeno.idempotency.spi.IdempotencyMetrics;
import com.elbeno.idempotency.spi.IdempotencySerializer;

import java.time.Duration;
import java.time.Instant;
import java.util.Optional;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

import reactor.core.publisher.Mono;

public record DefaultReactiveIdempotencyService(
        ReactivePersistenceStore store,
        ReactiveDistributedCache distributedCache,
        FingerprintStrategy fingerprintStrategy,
        IdempotencySerializer serializer,
        IdempotencyMetrics metrics,
        ReactiveTransactionContext transactionContext
) implements ReactiveIdempotencyService {

    @Override
    public ReactiveIdempotencyCall operation(String operationId) {
        return new Call(operationId);
    }

    private final class Call implements ReactiveIdempotencyCall {

        private final String operationId;
        private String key;
        private @Nullable Object request;
        private @Nullable Duration ttl;

        private Call(String operationId) {
            this.operationId = operationId;
        }

        @Override
        public ReactiveIdempotencyCall key(String key) {
            this.key = key;
            return this;
        }

        @Override
        public <RQ> ReactiveIdempotencyCall request(@Nullable RQ request) {
            this.request = request;
            return this;
        }

        @Override
        public ReactiveIdempotencyCall ttl(@Nullable Duration ttl) {
            this.ttl = ttl;
            return this;
        }

        @Override
        public <RS> Mono<ExecutionResult<RS>> execute(Class<RS> responseType,
                Supplier<Mono<ExecutionResult<RS>>> action) {
            // Key and fingerprint are computed when execute is called, not at subscription.
            IdempotencyKey idempotencyKey = new IdempotencyKey(operationId, key);
            String fingerprint = fingerprintStrategy.calculate(request);
            // run is only assembled here, and the switch at the end subscribes it on a miss.
            // fromSupplier reads the clock at subscription, so a ttl of PT30S gives an expiry 30
            // seconds after acquire actually runs; a null ttl passes a null expiry.
            Mono<ExecutionResult<RS>> run = Mono.fromSupplier(Instant::now)
                    .flatMap(now -> store.acquire(idempotencyKey, fingerprint, now, ttl == null ? null : now.plus(ttl)))
                    .flatMap(acquired -> {
                        // action.get() is reached only after acquire emits true, so the caller's
                        // Mono is never created while the key is held.
                        if (!acquired) {
                            metrics.acquireConflict();
                            return Mono.error(new IllegalStateException("key is held by another call"));
                        }
                        metrics.acquired();
                        return action.get();
                    })
                    .flatMap(result -> {
                        String payload = serializer.serialize(result.value());
                        // The record is built from the result itself, not read back from the
                        // store.
                        IdempotencyRecord record = new IdempotencyRecord(fingerprint, result.status(), payload,
                                result.errorCode(), result.errorDetails());
                        return (result.status() == IdempotencyStatus.REJECTED
                                ? store.reject(idempotencyKey, result.errorCode(), result.errorDetails(), Instant.now())
                                : store.complete(idempotencyKey, responseType.getName(), payload, Instant.now()))
                                .doOnSuccess(done -> metrics.persisted(result.status()))
                                .then(transactionContext.afterCommit(() -> distributedCache.put(idempotencyKey, record)))
                                .thenReturn(result);
                    });
            // A cache answer of Optional.empty is filtered out, which leaves the Mono empty so
            // switchIfEmpty falls back to the store. defer keeps store.find from being called on a
            // cache hit. The store must emit an Optional, because an empty store Mono would make
            // the whole result complete empty without running the action.
            return distributedCache.get(idempotencyKey)
                    .filter(Optional::isPresent)
                    .doOnNext(hit -> metrics.lookupHit("distributed"))
                    .switchIfEmpty(Mono.defer(() -> store.find(idempotencyKey)))
                    .flatMap(found -> found.isPresent()
                            ? Mono.fromCallable(() -> DefaultIdempotencyService.replay(found.get(), fingerprint,
                                    responseType, serializer, metrics))
                            : run);
        }
    }
}
