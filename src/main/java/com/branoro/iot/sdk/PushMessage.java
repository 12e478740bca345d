package com.branoro.iot.sdk;

import com.alibaba.fastjson.JSON;

/**
 * A message the cloud pushes to the app. The push type (e.g. "appliance/add") selects the
 * subclass; the payload is a JSON object whose keys are the public fields of that subclass.
 */
public class PushMessage {

    private String messageType;

    private String rawMessage;

    private String messageUserID;

    /**
     * Builds the message of the given class from the JSON payload. Returns null when the payload
     * is not a JSON object of that class.
     *
     * @param messageType   push type string
     * @param messageUserID ID of the user the push is addressed to
     * @param rawMessage    the JSON payload as received
     * @param messageClass  class registered for the type
     */
    public static PushMessage parse(String messageType, String messageUserID, String rawMessage,
            Class<? extends PushMessage> messageClass) {
        PushMessage message;
        try {
            message = (rawMessage == null || rawMessage.trim().isEmpty())
                    ? messageClass.newInstance()
                    : JSON.parseObject(rawMessage, messageClass);
        } catch (Exception e) {
            Logger.error("PushMessage", "Parse push message failed: " + e);
            return null;
        }
        if (message == null) {
            return null;
        }
        message.messageType = messageType;
        message.messageUserID = messageUserID;
        message.rawMessage = rawMessage;
        return message;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getRawMessage() {
        return rawMessage;
    }

    public String getMessageUserID() {
        return messageUserID;
    }
}
