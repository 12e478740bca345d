package com.branoro.api.interfaces;

/**
 * Answer to a B0 property control or query (B0Status or B1Status), delivered on the main thread.
 */
public interface CommandB0Response extends CommandResponse {
}
