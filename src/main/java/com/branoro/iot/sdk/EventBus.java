package com.branoro.iot.sdk;

import android.os.Looper;

import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.iot.sdk.openapi.event.MSmartEvent;
import com.branoro.iot.sdk.openapi.event.MSmartEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Carries {@link MSmartEvent}s inside the SDK and out to the app.
 * <ul>
 * <li>Handlers ({@link Handler}: the SDK's own managers) are called synchronously, on the thread
 * that dispatches or posts, in the order they registered.</li>
 * <li>App listeners ({@link MSmartEventListener}) get posted events on the main thread.</li>
 * </ul>
 */
public class EventBus {

    /**
     * SDK-internal receiver of events. A non-null result is the handler's answer to the event (an
     * error, or code 0 with extras carrying a result).
     */
    public interface Handler {
        MSmartErrorMessage handleEvent(MSmartEvent event);
    }

    private static final EventBus INSTANCE = new EventBus();

    private final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();
    private final List<MSmartEventListener> listeners = new CopyOnWriteArrayList<MSmartEventListener>();
    private android.os.Handler mainHandler;

    private EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    /**
     * Registers a {@link Handler} and/or an {@link MSmartEventListener}; registering twice has no
     * further effect.
     */
    public void register(Object receiver) {
        if (receiver instanceof Handler && !handlers.contains(receiver)) {
            handlers.add((Handler) receiver);
        }
        if (receiver instanceof MSmartEventListener && !listeners.contains(receiver)) {
            listeners.add((MSmartEventListener) receiver);
        }
    }

    public void unregister(Object receiver) {
        handlers.remove(receiver);
        listeners.remove(receiver);
    }

    /**
     * Hands the event to every handler, synchronously, and returns their answer: the first error
     * (non-zero code) if any handler failed, otherwise the first non-null answer, otherwise null.
     * App listeners are not told.
     */
    public MSmartErrorMessage dispatch(MSmartEvent event) {
        Logger.debug("EventBus", "dispatch " + event);
        MSmartErrorMessage answer = null;
        for (Handler handler : handlers) {
            MSmartErrorMessage result;
            try {
                result = handler.handleEvent(event);
            } catch (RuntimeException e) {
                Logger.error("EventBus", "Handler " + handler + " failed on " + event + ": " + e);
                result = new MSmartErrorMessage(ApiConstants.CODE_EVENT_ERROR,
                        "Event handling failed: " + e, null);
            }
            if (result == null) {
                continue;
            }
            if (result.getErrorCode() != 0) {
                return result;
            }
            if (answer == null) {
                answer = result;
            }
        }
        return answer;
    }

    /**
     * Hands the event to every handler (synchronously; their answers are not kept), then to every
     * app listener on the main thread.
     */
    public void post(final MSmartEvent event) {
        Logger.debug("EventBus", "post " + event);
        for (Handler handler : handlers) {
            try {
                handler.handleEvent(event);
            } catch (RuntimeException e) {
                Logger.error("EventBus", "Handler " + handler + " failed on " + event + ": " + e);
            }
        }
        if (listeners.isEmpty()) {
            return;
        }
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (MSmartEventListener listener : listeners) {
                    listener.onSDKEventCallback(event);
                }
            }
        });
    }

    private synchronized android.os.Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new android.os.Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
