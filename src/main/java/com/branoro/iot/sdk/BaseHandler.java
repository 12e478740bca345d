package com.branoro.iot.sdk;

import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.event.MSmartEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the push message handlers. A subclass registers, in {@link #registerTypes()}, the class
 * each push type (e.g. "appliance/status/report") is read into, and handles the read message in
 * {@link #dispatch(PushMessage)}.
 * <p>
 * The push channel hands each message to {@link #handlePush(String, String, String)}, which offers it to
 * every live handler.
 */
public abstract class BaseHandler {

    private static final List<BaseHandler> HANDLERS = new CopyOnWriteArrayList<BaseHandler>();

    /**
     * Push type → class its JSON content is read into.
     */
    public final Map<String, Class<? extends PushMessage>> messageClasses =
            new HashMap<String, Class<? extends PushMessage>>();

    private boolean typesRegistered;

    public BaseHandler() {
        HANDLERS.add(this);
    }

    /**
     * Handles one read push message.
     *
     * @return true when the message was handled
     */
    public abstract boolean dispatch(PushMessage pushMessage);

    /**
     * Fills {@link #messageClasses}.
     */
    public abstract void registerTypes();

    /**
     * The error an event stands for, or null.
     */
    public abstract MSmartErrorMessage mapError(MSmartEvent event);

    /**
     * @return the signed-in user's id
     */
    public String getUserId() {
        return Session.getInstance().getUserId();
    }

    /**
     * Reads the content (JSON) into the class registered for messageType and dispatches it.
     *
     * @param userId the user the push is addressed to
     * @return false when the type is unknown, the content unreadable or the message not handled
     */
    public boolean handle(String messageType, String userId, String content) {
        synchronized (this) {
            if (!typesRegistered) {
                registerTypes();
                typesRegistered = true;
            }
        }
        if (messageType == null) {
            return false;
        }
        Class<? extends PushMessage> type = null;
        for (Map.Entry<String, Class<? extends PushMessage>> e : messageClasses.entrySet()) {
            if (e.getKey().equalsIgnoreCase(messageType)) {
                type = e.getValue();
                break;
            }
        }
        if (type == null) {
            Logger.info("BaseHandler", "No message class for push type " + messageType);
            return false;
        }
        PushMessage message = PushMessage.parse(messageType, userId, content, type);
        if (message == null) {
            Logger.warn("BaseHandler", "Unreadable push " + messageType);
            return false;
        }
        return dispatch(message);
    }

    /**
     * Entry of the push channel: offers the message to every live handler.
     *
     * @param messageType the push type, e.g. "appliance/online/status/on"
     * @param userId      the user the push is addressed to
     * @param content     the message as JSON
     * @return true when some handler handled it
     */
    public static boolean handlePush(String messageType, String userId, String content) {
        boolean handled = false;
        for (BaseHandler handler : HANDLERS) {
            handled |= handler.handle(messageType, userId, content);
        }
        return handled;
    }
}
