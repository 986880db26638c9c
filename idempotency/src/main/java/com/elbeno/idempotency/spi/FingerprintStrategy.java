/*
 * Reduces a possibly null request to the String fingerprint that PersistenceStore.acquire takes.
 */
package com.elbeno.idempotency.spi;

import org.jspecify.annotations.Nullable;

public interface FingerprintStrategy {

    String calculate(@Nullable Object request);
}
