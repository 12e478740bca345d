package com.branoro.iot.sdk;

/**
 * The data of one device configuration run by ConfigManager.
 */
public abstract class BaseConfig {
}
