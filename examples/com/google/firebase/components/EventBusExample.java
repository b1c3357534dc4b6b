package com.google.firebase.components;

import com.google.firebase.a.a;

/**
 * Example for o, the event publisher: two handlers, events published before and after a().
 * Run: see README.
 */
public class EventBusExample {

    public static void main(String[] args) {
        o bus = new o(Runnable::run);
        bus.a(String.class, event -> System.out.println("handler 1 got " + event.b()));
        bus.a(String.class, event -> System.out.println("handler 2 got " + event.b()));
        bus.a(new a<>(String.class, "queued event 1"));
        bus.a(new a<>(String.class, "queued event 2"));
        System.out.println("a() hands out the queued events:");
        bus.a();
        System.out.println("later events go straight out:");
        bus.a(new a<>(String.class, "direct event 3"));
    }
}
