/*
 * Stand-in for MPAndroidChart's Easing: the stand-in chart draws at once, without easing.
 */
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInOutQuad
    }
}
