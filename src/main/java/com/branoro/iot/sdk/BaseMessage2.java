package com.branoro.iot.sdk;

/**
 * A message read out of a device frame.
 */
public abstract class BaseMessage2 {

    /** The message this frame carries, or null when the frame holds none. */
    public abstract BaseMessage2 parse(DeviceStateData deviceResponseData);
}
