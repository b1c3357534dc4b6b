/*
 * Stand-in for the image slider's BaseSliderView: one slide with its description, image URL,
 * extras bundle and click listener. Its view shows the description over the image, which is
 * fetched on a background thread.
 */
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

public abstract class BaseSliderView {

    /**
     * Only Fit is defined, while the library's ScaleType also has other values such as CenterCrop.
     */
    public enum ScaleType {
        Fit
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    private final Context context;
    private String description;
    private String imageUrl;
    private ScaleType scaleType;
    private OnSliderClickListener listener;
    private Bundle bundle;

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    public BaseSliderView description(String description) {
        this.description = description;
        return this;
    }

    public BaseSliderView image(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        this.listener = listener;
        return this;
    }

    public BaseSliderView bundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /** getView: the slide as shown. */
    public View getView() {
        FrameLayout slide = new FrameLayout(context);
        final ImageView image = new ImageView(context);
        // An unset scale type gives CENTER_CROP.
        image.setScaleType(scaleType == ScaleType.Fit ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        slide.addView(image);
        TextView text = new TextView(context);
        text.setText(description);
        slide.addView(text, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        slide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSliderClick(BaseSliderView.this);
                }
            }
        });
        if (imageUrl != null) {
            // Each getView call downloads the image again on its own thread, with no cache or
            // placeholder, where the library loads it through Picasso.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try (InputStream in = new URL(imageUrl).openStream()) {
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        image.post(new Runnable() {
                            @Override
                            public void run() {
                                image.setImageBitmap(bitmap);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        return slide;
    }
}
