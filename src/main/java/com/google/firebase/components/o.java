package com.google.firebase.components;

import com.google.android.gms.common.internal.p;
import com.google.firebase.a.a;
import com.google.firebase.a.b;
import com.google.firebase.a.c;
import com.google.firebase.a.d;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Routes events to the handlers registered for the exact key event.a(). Events published before
 * a() runs are queued and delivered in order by that call.
 */
class o implements c, d {
    private final Executor c;
    // Events published before draining are queued here; null once drained.
    private Queue<a<?>> b = new ArrayDeque<>();
    private final Map<Class<?>, ConcurrentHashMap<b<Object>, Executor>> a = new HashMap<>();

    o(Executor executor) {
        this.c = executor;
    }

    public void a(a<?> event) {
        p.a(event);
        // Only the queue check is locked. Delivery happens outside the lock.
        synchronized (this) {
            if (this.b != null) {
                this.b.add(event);
                return;
            }
        }
        // Each handler runs on the executor it was registered with. With no handlers for the type,
        // nothing is delivered.
        for (final Map.Entry<b<Object>, Executor> entry : b(event)) {
            entry.getValue().execute(() -> ((b) entry.getKey()).a(event));
        }
    }

    private synchronized Set<Map.Entry<b<Object>, Executor>> b(a<?> event) {
        ConcurrentHashMap<b<Object>, Executor> handlers;
        handlers = this.a.get(event.a());
        return handlers == null ? Collections.emptySet() : handlers.entrySet();
    }

    @Override
    public synchronized <T> void a(Class<T> type, Executor executor, b<? super T> handler) {
        p.a(type);
        p.a(handler);
        p.a(executor);
        if (!this.a.containsKey(type)) {
            this.a.put(type, new ConcurrentHashMap<>());
        }
        ((ConcurrentHashMap) this.a.get(type)).put(handler, executor);
    }

    @Override
    public <T> void a(Class<T> type, b<? super T> handler) {
        a(type, this.c, handler);
    }

    /**
     * Drains only once. After b is null, later calls do nothing and publish delivers directly.
     */
    final void a() {
        Queue<a<?>> queue = null;
        synchronized (this) {
            if (this.b != null) {
                queue = this.b;
                this.b = null;
            }
        }
        if (queue != null) {
            for (a<?> event : queue) {
                a(event);
            }
        }
    }
}
