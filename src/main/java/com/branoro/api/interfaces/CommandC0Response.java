package com.branoro.api.interfaces;

/**
 * Answer to a full-status control or status query (DeviceStatus, DeHumidification), delivered on the main thread.
 */
public interface CommandC0Response extends CommandResponse {
}
