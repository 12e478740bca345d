package com.branoro.api.interfaces;

/**
 * Answer to a B1 property query (B1Status), delivered on the main thread.
 */
public interface CommandB1Response extends CommandResponse {
}
