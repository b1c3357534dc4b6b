/*
 * Stand-in for the image slider's SliderLayout: shows its slides one at a time, moving on after
 * each duration until b() stops it, and tells the page change listener which slide is shown.
 */
package com.daimajia.slider.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.daimajia.slider.library.Tricks.c;

import java.util.ArrayList;
import java.util.List;

public class SliderLayout extends FrameLayout {

    /** PresetIndicators */
    public enum a {
        Center_Bottom
    }

    /** Transformer */
    public enum b {
        Accordion
    }

    private final List<com.daimajia.slider.library.b.a> slides = new ArrayList<>();
    private c.f listener;
    private long duration = 4000;
    private int current = -1;
    private boolean cycling = true;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            show((current + 1) % slides.size());
            postDelayed(this, duration);
        }
    };

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPresetTransformer(b transformer) {
    }

    public void setPresetIndicator(a indicator) {
    }

    public void setCustomAnimation(com.daimajia.slider.library.a.b animation) {
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** addOnPageChangeListener */
    public void a(c.f listener) {
        this.listener = listener;
    }

    /** addSlider */
    public void a(com.daimajia.slider.library.b.a slide) {
        slides.add(slide);
        if (current < 0) {
            show(0);
            if (cycling) {
                postDelayed(next, duration);
            }
        }
    }

    /** stopAutoCycle */
    public void b() {
        cycling = false;
        removeCallbacks(next);
    }

    private void show(int position) {
        current = position;
        removeAllViews();
        addView(slides.get(position).getView());
        if (listener != null) {
            listener.a(position);
        }
    }
}
