/*
 * Process-wide publish/subscribe hub. Subscribers register and unregister on one shared list under
 * its lock. post hands an event to a snapshot of that list: it runs at once when called on the
 * main thread, and is queued to the main thread otherwise.
 */
package com.prilerix.hxpczd.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用内事件总线（单例）：post 的事件在主线程交给已注册的监听者
 */
public class RxBus {

    /** 事件监听者 */
    public interface Subscriber {
        void onEvent(Object event);
    }

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile RxBus instance;

    private final List<Subscriber> subscribers = new ArrayList<Subscriber>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private RxBus() {
    }

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void register(Subscriber subscriber) {
        synchronized (subscribers) {
            // Registering the same subscriber twice keeps a single entry, so it is called once per
            // event.
            if (!subscribers.contains(subscriber)) {
                subscribers.add(subscriber);
            }
        }
    }

    public void unregister(Subscriber subscriber) {
        synchronized (subscribers) {
            subscribers.remove(subscriber);
        }
    }

    public void post(final Object event) {
        final List<Subscriber> targets;
        synchronized (subscribers) {
            // Copying under the lock lets subscribers register or unregister during delivery
            // without a ConcurrentModificationException; such changes apply from the next post.
            targets = new ArrayList<Subscriber>(subscribers);
        }
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                for (Subscriber subscriber : targets) {
                    subscriber.onEvent(event);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            // From a background thread delivery is deferred, so a subscriber that unregisters
            // before the task runs still receives this event.
            handler.post(deliver);
        }
    }
}
