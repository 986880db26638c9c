package com.elbeno.idempotency.spi;

import java.time.Instant;

public interface IdempotencyPersistenceCleanup {

    /**
     * Deletes up to batchSize records expired before cutoff; returns the number deleted.
     */
    int deleteExpired(Instant cutoff, int batchSize);
}
