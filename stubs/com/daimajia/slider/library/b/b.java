/*
 * Stand-in for the image slider's TextSliderView: a slide that shows its description.
 */
package com.daimajia.slider.library.b;

import android.content.Context;

public class b extends a {

    public b(Context context) {
        super(context);
    }
}
