/*
 * Entry point that returns, for a named operation, an IdempotencyCall to configure and execute.
 */
package com.elbeno.idempotency;

public interface IdempotencyService {

    IdempotencyCall operation(String operation);
}
