/*
 * Cache port with the same get, put and evict shape as DistributedCache, yet a separate type an
 * implementation must declare on its own.
 */
package com.elbeno.idempotency.spi;

import com.elbeno.idempotency.model.IdempotencyKey;
import com.elbeno.idempotency.model.IdempotencyRecord;

import java.util.Optional;

public interface LocalCache {

    Optional<IdempotencyRecord> get(IdempotencyKey key);

    void put(IdempotencyKey key, IdempotencyRecord record);

    void evict(IdempotencyKey key);
}
