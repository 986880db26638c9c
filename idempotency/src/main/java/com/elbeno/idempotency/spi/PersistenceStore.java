/*
 * Record store: acquire claims a key with a fingerprint and creation time, complete saves a
 * response payload and type, reject saves an error, and find reads the record back.
 */
package com.elbeno.idempotency.spi;

import com.elbeno.idempotency.model.IdempotencyKey;
import com.elbeno.idempotency.model.IdempotencyRecord;

import java.time.Instant;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

public interface PersistenceStore {

    Optional<IdempotencyRecord> find(IdempotencyKey key);

    /**
     * Returns false when another call holds the key; only expiresAt may be null.
     */
    boolean acquire(IdempotencyKey key, String fingerprint, Instant createdAt, @Nullable Instant expiresAt);

    void complete(IdempotencyKey key, @Nullable String responsePayload, @Nullable String responseType, Instant completedAt);

    /**
     * errorCode is required while errorDetails may be null.
     */
    void reject(IdempotencyKey key, String errorCode, @Nullable String errorDetails, Instant rejectedAt);
}
