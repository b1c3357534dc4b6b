/*
 * Shows that events published before enablePublishingAndFlushPending() wait in a queue and reach
 * both handlers when it runs, while later events are delivered at once.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;

/**
 * Example for EventBus: two handlers, events published before and after
 * enablePublishingAndFlushPending().
 * Run: see README.
 */
public class EventBusExample {

    public static void main(String[] args) {
        // Runnable::run runs each handler on the publishing thread, so output appears in call
        // order.
        EventBus bus = new EventBus(Runnable::run);
        bus.subscribe(String.class, event -> System.out.println("handler 1 got " + event.getPayload()));
        bus.subscribe(String.class, event -> System.out.println("handler 2 got " + event.getPayload()));
        // This is queued, not delivered yet.
        bus.publish(new Event<>(String.class, "queued event 1"));
        bus.publish(new Event<>(String.class, "queued event 2"));
        System.out.println("enablePublishingAndFlushPending() hands out the queued events:");
        bus.enablePublishingAndFlushPending();
        System.out.println("later events go straight out:");
        bus.publish(new Event<>(String.class, "direct event 3"));
    }
}
