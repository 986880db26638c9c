/*
 * Drives both services with Mockito mocks and String::valueOf as the fingerprint strategy, so
 * request "a" has fingerprint "a". The serializer mock maps value "v" to payload "p" and back.
 * Each test runs the action once and captures the record written to a cache. It then stubs that
 * cache to return the record and checks that the second execute replays the same result.
 */
package com.elbeno.idempotency.reactive;

import com.elbeno.idempotency.DefaultIdempotencyService;
import com.elbeno.idempotency.ExecutionResult;
import com.elbeno.idempotency.IdempotencyCall;
import com.elbeno.idempotency.model.IdempotencyKey;
import com.elbeno.idempotency.model.IdempotencyRecord;
import com.elbeno.idempotency.reactive.spi.ReactiveDistributedCache;
import com.elbeno.idempotency.reactive.spi.ReactivePersistenceStore;
import com.elbeno.idempotency.reactive.spi.ReactiveTransactionContext;
import com.elbeno.idempotency.spi.*;

import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

import reactor.core.publisher.Mono;

import static com.elbeno.idempotency.model.IdempotencyStatus.COMPLETED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.mockito.Mockito.*;

public class IdempotencyServiceTest {

    private static final IdempotencyKey KEY = new IdempotencyKey("pay", "k");
    private static final ExecutionResult<String> RESULT = new ExecutionResult<>(COMPLETED, "v", null, null);

    private final IdempotencySerializer serializer = mock(IdempotencySerializer.class);
    /**
     * Shared captor; each test reads the record that the service puts into its cache after commit.
     */
    private final ArgumentCaptor<IdempotencyRecord> record = ArgumentCaptor.forClass(IdempotencyRecord.class);

    @Before
    public void setUp() {
        when(serializer.serialize("v")).thenReturn("p");
        when(serializer.deserialize("p", String.class)).thenReturn("v");
    }

    @Test
    public void blockingServiceRunsOnceThenReplays() {
        PersistenceStore store = mock(PersistenceStore.class);
        LocalCache local = mock(LocalCache.class);
        // Acquire answers true, then false. The second answer is never used because the local
        // cache serves the second execute. Unstubbed Optional-returning mock methods give an empty
        // Optional, so the first execute misses every lookup. isNull matches because no ttl is
        // set.
        when(store.acquire(eq(KEY), eq("a"), any(), isNull())).thenReturn(true, false);
        IdempotencyCall call = new DefaultIdempotencyService(store, local, mock(DistributedCache.class),
                String::valueOf, serializer, IdempotencyMetrics.NOOP, TransactionContext.IMMEDIATE)
                .operation("pay").key("k").request("a");

        assertEquals(RESULT, call.execute(String.class, () -> RESULT));
        // IMMEDIATE runs the cache writes during execute, so the record can be captured as soon as
        // it returns.
        verify(local).put(eq(KEY), record.capture());
        when(local.get(KEY)).thenReturn(Optional.of(record.getValue()));
        assertEquals(RESULT, call.execute(String.class, () -> RESULT));
        // verify without a count demands exactly one complete across both executes, which shows
        // the second was a replay.
        verify(store).complete(eq(KEY), eq("p"), eq("java.lang.String"), any());
        // Request "b" gives fingerprint "b", which does not match the cached "a", so replay throws
        // before any acquire.
        assertThrows(IllegalStateException.class, () -> call.request("b").execute(String.class, () -> RESULT));
    }

    @Test
    public void reactiveServiceRunsOnceThenReplays() {
        ReactivePersistenceStore store = mock(ReactivePersistenceStore.class);
        ReactiveDistributedCache cache = mock(ReactiveDistributedCache.class);
        // Both lookups answer an empty Optional, so the first execute reaches acquire.
        when(cache.get(KEY)).thenReturn(Mono.just(Optional.empty()));
        when(store.find(KEY)).thenReturn(Mono.just(Optional.empty()));
        when(store.acquire(eq(KEY), eq("a"), any(), isNull())).thenReturn(Mono.just(true), Mono.just(false));
        // Argument order follows ReactivePersistenceStore.complete: type name first, then payload.
        when(store.complete(eq(KEY), eq("java.lang.String"), eq("p"), any())).thenReturn(Mono.empty());
        // Capturing inside the stub records the cached record, and the empty Mono lets afterCommit
        // complete.
        when(cache.put(eq(KEY), record.capture())).thenReturn(Mono.empty());
        ReactiveIdempotencyCall call = new DefaultReactiveIdempotencyService(store, cache, String::valueOf,
                serializer, IdempotencyMetrics.NOOP, ReactiveTransactionContext.IMMEDIATE)
                .operation("pay").key("k").request("a");

        assertEquals(RESULT, call.execute(String.class, () -> Mono.just(RESULT)).block());
        // After restubbing, the second execute hits the cache and replays. run is assembled but
        // never subscribed, so the stubbed false from acquire is never used.
        when(cache.get(KEY)).thenReturn(Mono.just(Optional.of(record.getValue())));
        assertEquals(RESULT, call.execute(String.class, () -> Mono.just(RESULT)).block());
    }
}
