package com.elbeno.idempotency.spi;

import java.time.Instant;

public interface IdempotencyPersistenceCleanup {

    /**
     * Takes a cutoff instant and a batch size and returns an int.
     */
    int deleteExpired(Instant cutoff, int batchSize);
}
