/*
 * A process-wide publish/subscribe hub. Listeners subscribe under one or more event names, each
 * with a delivery Handler, and posted events reach each listener on its own handler. Both
 * subscribe and post hop onto mainHandler's thread, so the listeners map is only read and written
 * there, and a subscription posted before an event from the same thread is applied before that
 * event is looked up. Dispatch finds the event's weak map and posts one Runnable per listener to
 * that listener's handler; the Runnable sets the currentHandler and currentListener thread-locals
 * for the length of the call. Listeners are held weakly, so a listener with no other strong
 * reference can stop receiving events.
 */
package tiny.lib.misc.blob;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import tiny.lib.log.Log2;
import tiny.lib.misc.ExFactory;

/**
 * Lets you register a listener for an event using an event name.
 * EventBus.fire(eventName, data);
 * EventBus.register(listener, true, eventName);
 * where data is array of arguments or single argument or null when there are no arguments.
 * <p/>
 * Use EventBus.register() to listen for multiple events.
 * Use EventBus.post() or EventBus.fire() to post events to listeners.
 * Use EventBus.subscribe() to subscribe to one/multiple events.
 * <p/>
 */
public final class EventBus implements Handler.Callback {

    /**
     * Passing this null array as varargs makes dispatch take the one-argument onEvent call, whose
     * data then arrives as an empty array.
     */
    @Nullable
    private static final Object[] NO_ARGS = null;
    @Nullable
    private static final String[] NO_NAMES = null;

    /**
     * Maps an event name to the listeners of that event, each mapped to the Registration holding
     * its delivery handler. The inner maps are WeakHashMaps, and both levels are touched only from
     * Runnables running on mainHandler's thread.
     */
    @NonNull
    private final Map<String, Map<EventListener, Registration>> listeners = new HashMap();
    /**
     * The thread on which subscriptions are applied and events are looked up;
     * ExExecutor.newHandler shares the thread among handlers with the same identifier.
     */
    @NonNull
    final Handler mainHandler;
    /**
     * Set only while a listener's onEvent runs on a delivery thread and cleared to null
     * afterwards, so code called from a listener can find the handler and listener of the current
     * delivery.
     */
    @NonNull
    ThreadLocal<Handler> currentHandler = new ThreadLocal();
    @NonNull
    ThreadLocal<EventListener> currentListener = new ThreadLocal();
    /**
     * The default delivery handler, used when no handler is given or deliverOnUiThread is false.
     */
    @NonNull
    private final Handler eventsHandler;
    /**
     * The delivery handler chosen when deliverOnUiThread is true.
     */
    @NonNull
    private final Handler eventsExtraHandler;

    private EventBus() {
        mainHandler = ExExecutor.newHandler("Events", this);
        eventsHandler = ExExecutor.newHandler("Events_EVENTS", this);
        eventsExtraHandler = ExFactory.getUiHandler();
    }

    @NonNull
    public static EventBus getInstance() {
        return InstanceHolder.INSTANCE;
    }


    public static void fire(String event, @Nullable Object... args) {
        getInstance().post(event, args);
    }

    public static void fire(String event) {
        getInstance().post(event);
    }

    public static void register(EventListener listener, boolean deliverOnUiThread, String eventName, String... otherEvents) {
        getInstance().subscribe(listener, deliverOnUiThread, eventName, otherEvents);
    }

    public static void register(EventListener listener, boolean deliverOnUiThread, String eventName) {
        getInstance().subscribe(listener, deliverOnUiThread, eventName);
    }

    public static void register(EventListener listener, String eventName) {
        getInstance().subscribe(listener, false, eventName);
    }

    /**
     * A single instance is shared by all the event names of one subscribe call.
     */
    private static class Registration {
        final Handler handler;

        Registration(Handler handler) {
            this.handler = handler;
        }
    }

    @NonNull
    public EventBus post(final String event, @Nullable final Object... args) {
        // Null or empty names are dropped. Otherwise dispatch runs later on mainHandler's thread,
        // so this method returns before any listener is called.
        if (TextUtils2.isEmpty(event))
            return this;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(event, args);
            }
        });
        return this;
    }

    @NonNull
    public EventBus post(String event) {
        return post(event, NO_ARGS);
    }

    @NonNull
    public EventBus subscribe(final EventListener listener, Handler deliveryHandler, final String eventName, @Nullable final String... otherEvents) {
        if (listener == null)
            return this;
        // Nothing happens when neither eventName nor otherEvents names an event.
        if (TextUtils2.isEmpty(eventName) && (otherEvents == null || otherEvents.length == 0))
            return this;
        if (deliveryHandler == null)
            deliveryHandler = eventsHandler;
        final Registration registration = new Registration(deliveryHandler);
        // Applying the change on mainHandler's thread keeps every access to the listeners map on
        // that one thread, the same thread dispatch runs on.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils2.isEmpty(eventName))
                    addListener(eventName, listener, registration);
                if (otherEvents == null || otherEvents.length == 0)
                    return;
                for (String event : otherEvents)
                    addListener(event, listener, registration);
            }
        });
        return this;
    }

    @NonNull
    public EventBus subscribe(final EventListener listener, final boolean deliverOnUiThread, String eventName, final String... otherEvents) {
        return subscribe(listener, deliverOnUiThread ? eventsExtraHandler : eventsHandler, eventName, otherEvents);
    }

    @NonNull
    public EventBus subscribe(final EventListener listener, final boolean deliverOnUiThread, String eventName) {
        return subscribe(listener, deliverOnUiThread, eventName, NO_NAMES);
    }

    /**
     * Subscribing the same listener to an event again replaces its Registration, so the latest
     * delivery handler wins. The inner map is created on the first subscription to an event.
     */
    private void addListener(String event, EventListener listener, Registration registration) {
        Map<EventListener, Registration> listeners = this.listeners.get(event);
        if (listeners == null) {
            listeners = newWeakMap();
            this.listeners.put(event, listeners);
        }
        listeners.put(listener, registration);
    }

    @NonNull
    private Map<EventListener, Registration> newWeakMap() {
        return new WeakHashMap();
    }

    /**
     * Handler runs posted Runnables itself before it consults this callback, so only plain
     * Messages sent to these handlers reach this method, where they are consumed and ignored.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return true;
    }

    /**
     * Runs on mainHandler's thread. Each listener gets its own Runnable on its own delivery
     * handler, so listeners on different handlers run independently. An exception thrown by one
     * listener is logged and does not stop the others.
     */
    private void dispatch(final String event, @Nullable final Object... args) {
        if (TextUtils2.isEmpty(event))
            return;

        Map<EventListener, Registration> wl = getListeners(event);
        if (wl == null)
            return;

        Set<Map.Entry<EventListener, Registration>> entrySet = wl.entrySet();
        for (Map.Entry<EventListener, EventBus.Registration> e : entrySet) {
            if (e == null)
                continue;
            final EventListener wle = e.getKey();
            final Registration wler = e.getValue();
            if (wle == null || wler == null)
                break;
            final EventListener listener = wle;
            final Registration registration = wler;
            // The Runnable holds the listener strongly until it runs, even though the map holds it
            // weakly.
            wler.handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The thread-locals are set around the call and cleared in finally, so
                        // they are non-null only during a delivery.
                        currentHandler.set(registration.handler);
                        currentListener.set(listener);
                        if (args != null) {
                            listener.onEvent(event, args);
                        } else {
                            listener.onEvent(event);
                        }
                    } catch (Exception ex) {
                        Log2.error("Events", "fireEvent()", ex);
                    } finally {
                        currentHandler.set(null);
                        currentListener.set(null);
                    }
                }
            });
        }
    }

    private Map<EventListener, Registration> getListeners(String event) {
        return listeners.get(event);
    }

    /**
     * Holder idiom: the JVM initializes this class, and so creates the bus and its handler
     * threads, on the first call to getInstance, and it creates exactly one instance even when
     * several threads call at once.
     */
    static final class InstanceHolder {
        static final EventBus INSTANCE = new EventBus();
    }

    /**
     * data is empty when the event was posted without arguments; a single argument arrives as a
     * one-element array.
     */
    public interface EventListener {
        void onEvent(@NonNull String event, @Nullable Object... data);
    }

}
