package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.firebase.a.a;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class EventBusTest {

    @Test
    public void eventsBeforeDrainingAreQueuedInOrderAndLaterOnesGoStraightOut() {
        List<String> seen = new ArrayList<>();
        o bus = new o(Runnable::run);
        bus.a(String.class, event -> seen.add("first " + event.b()));
        bus.a(String.class, Runnable::run, event -> seen.add("second " + event.b()));
        bus.a(Integer.class, event -> seen.add("number " + event.b()));

        bus.a(new a<>(String.class, "one"));
        bus.a(new a<>(String.class, "two"));
        assertEquals(0, seen.size());

        bus.a();
        assertEquals(4, seen.size());
        assertEquals("one", seen.get(0).substring(seen.get(0).indexOf(' ') + 1));
        assertEquals("two", seen.get(3).substring(seen.get(3).indexOf(' ') + 1));

        bus.a(new a<>(Integer.class, 3));
        assertEquals("number 3", seen.get(4));
        bus.a();
        assertEquals(5, seen.size());
        assertThrows(NullPointerException.class, () -> bus.a((a<?>) null));
    }
}
