/*
 * Stand-in for the image slider's SliderLayout: shows its slides one at a time, moving on after
 * each duration until stopAutoCycle() stops it, and tells the page change listener which slide is shown.
 */
package com.daimajia.slider.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.List;

public class SliderLayout extends FrameLayout {

    public enum PresetIndicators {
        Center_Bottom
    }

    public enum Transformer {
        Accordion
    }

    private final List<BaseSliderView> slides = new ArrayList<>();
    private ViewPagerEx.OnPageChangeListener listener;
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

    /**
     * This setter and the two after it ignore their arguments, while the library's slider applies
     * the transformer, the indicator and the description animation.
     */
    public void setPresetTransformer(Transformer transformer) {
    }

    public void setPresetIndicator(PresetIndicators indicator) {
    }

    public void setCustomAnimation(DescriptionAnimation animation) {
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Replaces any earlier listener, while the library's slider adds each one to a list.
     */
    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void addSlider(BaseSliderView slide) {
        slides.add(slide);
        if (current < 0) {
            show(0);
            if (cycling) {
                postDelayed(next, duration);
            }
        }
    }

    public void stopAutoCycle() {
        cycling = false;
        removeCallbacks(next);
    }

    private void show(int position) {
        current = position;
        removeAllViews();
        addView(slides.get(position).getView());
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }
}
