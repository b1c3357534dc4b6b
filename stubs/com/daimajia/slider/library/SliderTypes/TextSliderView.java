/*
 * Stand-in for the image slider's TextSliderView: a slide that shows its description.
 */
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;

public class TextSliderView extends BaseSliderView {

    public TextSliderView(Context context) {
        super(context);
    }
}
