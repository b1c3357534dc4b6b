/*
 * Dispatches each published event to the handlers subscribed for exactly its type, each handler on
 * the executor it was registered with. Until enablePublishingAndFlushPending runs, publish only
 * appends to the queue; that call then swaps the queue out under the lock and republishes its
 * events in order outside it. subscribe, getHandlers and the queue checks all hold the instance
 * lock, so the plain HashMap of handlers is read and changed only while that lock is held.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Routes events to the handlers registered for the exact key event.getType(). Events published
 * before enablePublishingAndFlushPending() runs are queued and delivered in order by that call.
 */
class EventBus implements Subscriber, Publisher {
    private final Executor defaultExecutor;
    // Events published before draining are queued here; null once drained.
    private Queue<Event<?>> pendingEvents = new ArrayDeque<>();
    /**
     * For each type, a concurrent map from handler to executor; subscribing the same handler again
     * for a type replaces its executor rather than adding a second delivery.
     */
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap = new HashMap<>();

    EventBus(Executor executor) {
        this.defaultExecutor = executor;
    }

    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            if (this.pendingEvents != null) {
                this.pendingEvents.add(event);
                return;
            }
        }
        // Delivery runs outside the lock over the live entry view of the concurrent map, so a
        // handler subscribed during this loop may or may not receive the event.
        for (final Map.Entry<EventHandler<Object>, Executor> entry : getHandlers(event)) {
            entry.getValue().execute(() -> ((EventHandler) entry.getKey()).handle(event));
        }
    }

    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
        ConcurrentHashMap<EventHandler<Object>, Executor> handlers = this.handlerMap.get(event.getType());
        return handlers == null ? Collections.emptySet() : handlers.entrySet();
    }

    @Override
    public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        if (!this.handlerMap.containsKey(type)) {
            this.handlerMap.put(type, new ConcurrentHashMap<>());
        }
        ((ConcurrentHashMap) this.handlerMap.get(type)).put(handler, executor);
    }

    @Override
    public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
        subscribe(type, this.defaultExecutor, handler);
    }

    /**
     * Drains only once. After pendingEvents is null, later calls do nothing and publish delivers
     * directly.
     */
    final void enablePublishingAndFlushPending() {
        Queue<Event<?>> queue = null;
        synchronized (this) {
            if (this.pendingEvents != null) {
                queue = this.pendingEvents;
                // Because the field is null before the drain starts, events that another thread
                // publishes during the flush are delivered directly and may arrive before queued
                // ones.
                this.pendingEvents = null;
            }
        }
        if (queue != null) {
            for (Event<?> event : queue) {
                publish(event);
            }
        }
    }
}
