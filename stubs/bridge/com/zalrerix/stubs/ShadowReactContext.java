package com.zalrerix.stubs;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Stand-in for React Native's JS side: getJSModule returns a proxy that records every call the
 * library makes to a JS module (DeviceEventEmitter.emit, RCTEventEmitter.receiveEvent) as an
 * Event, and the UI queue is the main looper.
 */
@Implements(ReactContext.class)
public class ShadowReactContext {

    /**
     * One call to a JS module: the module's simple name, the method and its arguments.
     */
    public static class Event {
        public final String module;
        public final String method;
        public final Object[] args;

        Event(String module, String method, Object[] args) {
            this.module = module;
            this.method = method;
            this.args = args == null ? new Object[0] : args;
        }
    }

    private static final List<Event> EVENTS = new ArrayList<>();
    private static Consumer<Event> listener;

    public static synchronized List<Event> events() {
        return new ArrayList<>(EVENTS);
    }

    public static synchronized void reset(Consumer<Event> newListener) {
        EVENTS.clear();
        listener = newListener;
    }

    private static void record(Event event) {
        Consumer<Event> current;
        synchronized (ShadowReactContext.class) {
            EVENTS.add(event);
            current = listener;
        }
        if (current != null) {
            current.accept(event);
        }
    }

    @Implementation
    @SuppressWarnings("unchecked")
    protected <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("toString") ? jsInterface.getSimpleName() : null;
                    }
                    record(new Event(jsInterface.getSimpleName(), method.getName(), args));
                    return null;
                });
    }

    @Implementation
    protected void runOnUiQueueThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
