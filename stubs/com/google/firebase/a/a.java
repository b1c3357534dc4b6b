/*
 * Stand-in for Firebase's Event: a payload published under its type.
 */
package com.google.firebase.a;

public class a<T> {

    private final Class<T> type;
    private final T payload;

    public a(Class<T> type, T payload) {
        this.type = type;
        this.payload = payload;
    }

    /** getType */
    public Class<T> a() {
        return type;
    }

    /** getPayload */
    public T b() {
        return payload;
    }
}
