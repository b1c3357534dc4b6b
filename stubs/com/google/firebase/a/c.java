/*
 * Stand-in for Firebase's Subscriber: handlers subscribe to an event type, on an executor or on
 * the publisher's own.
 */
package com.google.firebase.a;

import java.util.concurrent.Executor;

public interface c {

    <T> void a(Class<T> type, Executor executor, b<? super T> handler);

    <T> void a(Class<T> type, b<? super T> handler);
}
