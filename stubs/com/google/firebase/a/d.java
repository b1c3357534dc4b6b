/*
 * Stand-in for Firebase's Publisher.
 */
package com.google.firebase.a;

public interface d {

    /** publish */
    void a(a<?> event);
}
