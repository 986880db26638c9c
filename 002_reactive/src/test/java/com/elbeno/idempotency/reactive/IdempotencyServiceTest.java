package com.elbeno.idempotency.reactive;

import com.elbeno.idempotency.DefaultIdempotencyService;
import com.elbeno.idempotency.ExecutionResult;
import com.elbeno.idempotency.IdempotencyService;
import com.elbeno.idempotency.model.IdempotencyKey;
import com.elbeno.idempotency.model.IdempotencyRecord;
import com.elbeno.idempotency.spi.*;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.mockito.ArgumentCaptor;

import static com.elbeno.idempotency.model.IdempotencyStatus.COMPLETED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.mockito.Mockito.*;

public class IdempotencyServiceTest {

    private static final IdempotencyKey KEY = new IdempotencyKey("pay", "k");
    private static final ExecutionResult<String> RESULT = new ExecutionResult<>(COMPLETED, "v", null, null);

    private final AtomicInteger runs = new AtomicInteger();
    private final IdempotencySerializer serializer = mock(IdempotencySerializer.class);
    private final ArgumentCaptor<IdempotencyRecord> record = ArgumentCaptor.forClass(IdempotencyRecord.class);

    private ExecutionResult<String> run() {
        runs.incrementAndGet();
        return RESULT;
    }

    @Test
    public void blockingServiceRunsOnceThenReplays() {
        PersistenceStore store = mock(PersistenceStore.class);
        LocalCache local = mock(LocalCache.class);
        when(store.acquire(eq(KEY), eq("a"), any(), isNull())).thenReturn(true);
        when(serializer.serialize("v")).thenReturn("p");
        when(serializer.deserialize("p", String.class)).thenReturn("v");
        IdempotencyService service = new DefaultIdempotencyService(store, local, mock(DistributedCache.class),
                String::valueOf, serializer, IdempotencyMetrics.NOOP, TransactionContext.IMMEDIATE);

        assertEquals(RESULT, service.operation("pay").key("k").request("a").execute(String.class, this::run));
        verify(store).complete(eq(KEY), eq("p"), eq("java.lang.String"), any());
        verify(local).put(eq(KEY), record.capture());
        when(local.get(KEY)).thenReturn(Optional.of(record.getValue()));
        assertEquals(RESULT, service.operation("pay").key("k").request("a").execute(String.class, this::run));
        assertEquals(1, runs.get());
        assertThrows(IllegalStateException.class,
                () -> service.operation("pay").key("k").request("b").execute(String.class, this::run));
    }
}
