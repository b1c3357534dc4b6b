/*
 * Stand-in for the image slider's DescriptionAnimation: the stand-in slider shows each slide's
 * description without animating it.
 */
package com.daimajia.slider.library.Animations;

public class DescriptionAnimation {
}
