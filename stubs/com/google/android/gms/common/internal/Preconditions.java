/*
 * Stand-in for Play services' Preconditions: the argument check the kept library classes make.
 */
package com.google.android.gms.common.internal;

public final class Preconditions {

    private Preconditions() {
    }

    /** The reference itself, or NullPointerException when it is null. */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
