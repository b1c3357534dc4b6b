/*
 * Checks EventBus's start-up queue. Events published before enablePublishingAndFlushPending are
 * held back, then delivered in publish order to each subscriber of their type. After that,
 * publishing delivers at once.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.firebase.events.Event;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class EventBusTest {

    @Test
    public void eventsBeforeDrainingAreQueuedInOrderAndLaterOnesGoStraightOut() {
        List<String> seen = new ArrayList<>();
        EventBus bus = new EventBus(Runnable::run);
        bus.subscribe(String.class, event -> seen.add("first " + event.getPayload()));
        bus.subscribe(String.class, Runnable::run, event -> seen.add("second " + event.getPayload()));
        bus.subscribe(Integer.class, event -> seen.add("number " + event.getPayload()));

        bus.publish(new Event<>(String.class, "one"));
        bus.publish(new Event<>(String.class, "two"));
        // Nothing reaches a subscriber before the flush, even though every executor here is
        // synchronous.
        assertEquals(0, seen.size());

        bus.enablePublishingAndFlushPending();
        // Four deliveries result from two String events times two String subscribers; the Integer
        // subscriber gets none.
        assertEquals(4, seen.size());
        // Only the payload after the first space is compared, so the order of the two subscribers
        // within one event is left open. "one" must still come first and "two" last.
        assertEquals("one", seen.get(0).substring(seen.get(0).indexOf(' ') + 1));
        assertEquals("two", seen.get(3).substring(seen.get(3).indexOf(' ') + 1));

        bus.publish(new Event<>(Integer.class, 3));
        assertEquals("number 3", seen.get(4));
        bus.enablePublishingAndFlushPending();
        // The second flush has nothing pending, so the count stays at five.
        assertEquals(5, seen.size());
        assertThrows(NullPointerException.class, () -> bus.publish(null));
    }
}
