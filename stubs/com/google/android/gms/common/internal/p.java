/*
 * Stand-in for Play services' Preconditions: the argument check the kept library classes make.
 */
package com.google.android.gms.common.internal;

public final class p {

    private p() {
    }

    /** checkNotNull: the reference itself, or NullPointerException when it is null. */
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
