/*
 * Cache port for IdempotencyRecords keyed by IdempotencyKey; get yields an empty Optional on a
 * miss, put stores and evict removes.
 */
package com.elbeno.idempotency.spi;

import com.elbeno.idempotency.model.IdempotencyKey;
import com.elbeno.idempotency.model.IdempotencyRecord;

import java.util.Optional;

public interface DistributedCache {

    Optional<IdempotencyRecord> get(IdempotencyKey key);

    void put(IdempotencyKey key, IdempotencyRecord record);

    void evict(IdempotencyKey key);
}
