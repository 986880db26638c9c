/*
 * Non-blocking cache of idempotency records keyed by IdempotencyKey, with read, write and
 * eviction; get wraps its result in Optional so a miss can be emitted as a value.
 */
package com.elbeno.idempotency.reactive.spi;

import com.elbeno.idempotency.model.IdempotencyKey;
import com.elbeno.idempotency.model.IdempotencyRecord;

import java.util.Optional;

import reactor.core.publisher.Mono;

public interface ReactiveDistributedCache {

    Mono<Optional<IdempotencyRecord>> get(IdempotencyKey key);

    Mono<Void> put(IdempotencyKey key, IdempotencyRecord record);

    Mono<Void> evict(IdempotencyKey key);
}
