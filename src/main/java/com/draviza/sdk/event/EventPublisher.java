package com.draviza.sdk.event;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.draviza.sdk.SdkCore;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

/**
 * Delivers events to the @Subscribe methods of the registered receivers, always on the main
 * thread: a publish from another thread is posted to the main looper. Arguments are matched by
 * position; a missing one is null (zero or false for primitives), an extra one is ignored.
 */
public class EventPublisher {
    private static final EventPublisher INSTANCE = new EventPublisher();

    private EventPublisher() {
    }

    public static EventPublisher instance() {
        return INSTANCE;
    }

    public void publish(final int event, final Object... args) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    publish(event, args);
                }
            });
            return;
        }
        for (SDKEventReceiver receiver : SdkCore.getInstance().getEventReceivers()) {
            for (Method method : receiver.getClass().getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe != null && subscribe.event() == event && !receiver.isDetached()) {
                    invoke(receiver, method, args);
                }
            }
        }
    }

    private void invoke(SDKEventReceiver receiver, Method method, Object[] args) {
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            values[i] = args != null && i < args.length ? args[i] : null;
            if (values[i] == null && types[i].isPrimitive()) {
                values[i] = Array.get(Array.newInstance(types[i], 1), 0);
            }
        }
        try {
            method.setAccessible(true);
            method.invoke(receiver, values);
        } catch (Exception e) {
            Log.e("EventPublisher", "event handler " + method.getName() + " failed", e);
        }
    }
}
