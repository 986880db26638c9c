/*
 * Converts values to String and back; deserialize takes the target class and may return null.
 */
package com.elbeno.idempotency.spi;

import org.jspecify.annotations.Nullable;

public interface IdempotencySerializer {

    String serialize(@Nullable Object value);

    <T> @Nullable T deserialize(@Nullable String json, Class<T> type);
}
