/*
 * Guards a caller's action with an idempotency key, so that a recorded outcome for the same
 * operation and key is replayed instead of the action running again. operation returns a mutable
 * Call that collects key, request and ttl. Its execute checks the local cache, then the
 * distributed cache, then the store, and passes any hit to the static replay, which the reactive
 * service also uses. On a miss it acquires the key in the store, runs the action, records
 * completion or rejection, and gives the cache writes to the transaction context.
 */
package com.elbeno.idempotency;

import com.elbeno.idempotency.model.IdempotencyKey;
import com.elbeno.idempotency.model.IdempotencyRecord;
import com.elbeno.idempotency.model.IdempotencyStatus;
import com.elbeno.idempotency.spi.*;

import java.time.Duration;
import java.time.Instant;
import java.util.Optional;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

public record DefaultIdempotencyService(
        PersistenceStore store,
        LocalCache localCache,
        DistributedCache distributedCache,
        FingerprintStrategy fingerprintStrategy,
        IdempotencySerializer serializer,
        IdempotencyMetrics metrics,
        TransactionContext transactionContext
) implements IdempotencyService {

    @Override
    public IdempotencyCall operation(String operation) {
        return new Call(operation);
    }

    /**
     * The fingerprint check comes before the status check. A record from request "a" met with
     * fingerprint "b" is therefore a conflict even while it is still in progress. Only a terminal
     * record with a matching fingerprint is deserialized into type and returned with its stored
     * status and error fields.
     */
    public static <T> ExecutionResult<T> replay(IdempotencyRecord record, String fingerprint, Class<T> type,
            IdempotencySerializer serializer, IdempotencyMetrics metrics) {
        if (!record.fingerprint().equals(fingerprint)) {
            metrics.conflict();
            throw new IllegalStateException("key was used for another request");
        }
        if (!record.status().isTerminal()) {
            metrics.acquireConflict();
            throw new IllegalStateException("still in progress");
        }
        metrics.replayed(record.status());
        return new ExecutionResult<>(record.status(), serializer.deserialize(record.responsePayload(), type),
                record.errorCode(), record.errorDetails());
    }

    /**
     * Builder state lives on the instance and carries over between execute calls, so one Call can
     * be executed again; the test does this after changing only the request. key stays null until
     * key() is called.
     */
    private final class Call implements IdempotencyCall {

        private final String operation;
        private String key;
        private @Nullable Object request;
        private @Nullable Duration ttl;

        private Call(String operation) {
            this.operation = operation;
        }

        @Override
        public IdempotencyCall key(String key) {
            this.key = key;
            return this;
        }

        @Override
        public <R> IdempotencyCall request(@Nullable R request) {
            this.request = request;
            return this;
        }

        @Override
        public IdempotencyCall ttl(@Nullable Duration ttl) {
            this.ttl = ttl;
            return this;
        }

        @Override
        public <T> ExecutionResult<T> execute(Class<T> resultType, Supplier<ExecutionResult<T>> executor) {
            IdempotencyKey idempotencyKey = new IdempotencyKey(operation, key);
            String fingerprint = fingerprintStrategy.calculate(request);
            // Caches are consulted before the store, and a store hit records no lookup metric. The
            // assignment inside the else-if reuses found, so a single Optional holds the answer
            // from whichever source had one.
            Optional<IdempotencyRecord> found = localCache.get(idempotencyKey);
            if (found.isPresent()) {
                metrics.lookupHit("local");
            } else if ((found = distributedCache.get(idempotencyKey)).isPresent()) {
                metrics.lookupHit("distributed");
            } else {
                found = store.find(idempotencyKey);
            }
            if (found.isPresent()) {
                return replay(found.get(), fingerprint, resultType, serializer, metrics);
            }
            Instant now = Instant.now();
            // With no ttl the expiry passed is null; a ttl of PT5M gives now plus five minutes. A
            // false return means the key is held by another call, so the action is never run.
            if (!store.acquire(idempotencyKey, fingerprint, now, ttl == null ? null : now.plus(ttl))) {
                metrics.acquireConflict();
                throw new IllegalStateException("key is held by another call");
            }
            metrics.acquired();
            // An exception from the executor propagates before reject or complete is called, so
            // the acquire is the only write and neither cache is touched.
            ExecutionResult<T> result = executor.get();
            // The payload is built for both outcomes. store.reject does not receive it, yet the
            // cached record carries it.
            String payload = serializer.serialize(result.value());
            if (result.status() == IdempotencyStatus.REJECTED) {
                store.reject(idempotencyKey, result.errorCode(), result.errorDetails(), Instant.now());
            } else {
                store.complete(idempotencyKey, payload, resultType.getName(), Instant.now());
            }
            metrics.persisted(result.status());
            // The cached record is built from local values rather than read back from the store.
            IdempotencyRecord record = new IdempotencyRecord(fingerprint, result.status(), payload,
                    result.errorCode(), result.errorDetails());
            // Cache writes go to the transaction context instead of running here; the immediate
            // context runs them at once, inside this call.
            transactionContext.afterCommit(() -> {
                localCache.put(idempotencyKey, record);
                distributedCache.put(idempotencyKey, record);
            });
            return result;
        }
    }
}
