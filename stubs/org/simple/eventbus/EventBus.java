// A small stand-in for the org.simple.eventbus library (AndroidEventBus), written for this project.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Delivers a posted event, on the main thread, to every registered object's {@link Subscriber}
 * method whose tag matches and whose single parameter accepts the event (primitives take their
 * boxed values).
 */
public class EventBus {

    private static final EventBus sDefault = new EventBus();

    private final List<Object> mSubscribers = new ArrayList<>();

    public static EventBus getDefault() {
        return sDefault;
    }

    public void register(Object subscriber) {
        synchronized (mSubscribers) {
            if (!mSubscribers.contains(subscriber)) {
                mSubscribers.add(subscriber);
            }
        }
    }

    public void unregister(Object subscriber) {
        synchronized (mSubscribers) {
            mSubscribers.remove(subscriber);
        }
    }

    public void post(final Object event, final String tag) {
        // Delivery is always on the main thread here; the library follows each Subscriber's mode,
        // which can also be the posting thread or a background thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event, tag);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(event, tag);
                }
            });
        }
    }

    private void deliver(Object event, String tag) {
        // Handlers may register or unregister while the event is delivered, so work on a copy.
        Object[] subscribers;
        synchronized (mSubscribers) {
            subscribers = mSubscribers.toArray();
        }
        for (Object subscriber : subscribers) {
            for (Method method : subscriber.getClass().getMethods()) {
                Subscriber annotation = method.getAnnotation(Subscriber.class);
                Class<?>[] types = method.getParameterTypes();
                if (annotation != null && annotation.tag().equals(tag) && types.length == 1
                        && MethodType.methodType(types[0]).wrap().returnType().isInstance(event)) {
                    try {
                        method.invoke(subscriber, event);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}
