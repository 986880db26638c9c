/*
 * Non-blocking persistent store that carries an idempotency record through its lifecycle: find
 * looks a record up, acquire claims a key for a request fingerprint, and complete or reject stores
 * the outcome with its timestamp.
 */
package com.elbeno.idempotency.reactive.spi;

import com.elbeno.idempotency.model.IdempotencyKey;
import com.elbeno.idempotency.model.IdempotencyRecord;

import java.time.Instant;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

import reactor.core.publisher.Mono;

public interface ReactivePersistenceStore {

    Mono<Optional<IdempotencyRecord>> find(IdempotencyKey key);

    /**
     * Emits a Boolean outcome; inProgressUntil may be null, while now is required.
     */
    Mono<Boolean> acquire(
            IdempotencyKey key,
            String fingerprint,
            Instant now,
            @Nullable Instant inProgressUntil
    );

    Mono<Void> complete(
            IdempotencyKey key,
            @Nullable String responseType,
            @Nullable String responsePayload,
            Instant completedAt
    );

    /**
     * Unlike complete, the failure type is required here, while its payload may be null.
     */
    Mono<Void> reject(
            IdempotencyKey key,
            String failureType,
            @Nullable String failurePayload,
            Instant failedAt
    );
}
