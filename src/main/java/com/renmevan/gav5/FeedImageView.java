package com.renmevan.gav5;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * ImageView subclass that loads the image at imageUrl. On success it resizes its own height to
 * keep the bitmap's aspect ratio at the current width.
 */
public class FeedImageView extends AppCompatImageView {

    /** The URL of the network image to load */
    private String imageUrl;

    /**
     * Resource ID of the image to be used as a placeholder until the network image is loaded.
     */
    private int defaultImageResId;

    /**
     * Resource ID of the image to be used if the network response fails.
     */
    private int errorImageResId;

    /** Local copy of the ImageLoader. */
    private ImageLoader imageLoader;

    /** Current ImageContainer. (either in-flight or finished) */
    private ImageLoader.ImageContainer imageContainer;

    private ResponseObserver responseObserver;

    public void setResponseObserver(final ResponseObserver observer) {
        responseObserver = observer;
    }

    public FeedImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets URL of the image that should be loaded into this view.
     *
     * NOTE: If applicable,
     * {@link FeedImageView#setDefaultImageResId(int)} and
     * {@link FeedImageView#setErrorImageResId(int)} should be called prior to calling
     * this function.
     *
     * @param url The URL that should be loaded into this ImageView.
     * @param imageLoader ImageLoader that will be used to make the request.
     */
    public void setImageUrl(final String url, final ImageLoader imageLoader) {
        imageUrl = url;
        this.imageLoader = imageLoader;
        // Called outside a layout pass. If the view has no size yet, the load waits for the next
        // onLayout.
        loadImageIfSized(false);
    }

    /**
     * Sets the default image resource ID to be used for this view until the attempt to load it
     * completes.
     */
    public void setDefaultImageResId(final int defaultImage) {
        defaultImageResId = defaultImage;
    }

    /**
     * Sets the error image resource ID to be used for this view in the event that the image
     * requested fails to load.
     */
    public void setErrorImageResId(final int errorImage) {
        errorImageResId = errorImage;
    }

    /**
     * Loads the image for the view if it isn't already loaded.
     *
     * @param isInLayoutPass
     *            True if this was invoked from a layout pass, false otherwise.
     */
    private void loadImageIfSized(final boolean isInLayoutPass) {
        final int width = getWidth();
        final int height = getHeight();
        boolean isFullyWrapContent = false;
        // If the view is wrap_content in both directions, treat it as unsized and load the
        // bitmap anyway.
        if (getLayoutParams() != null
                && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT
                && getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            isFullyWrapContent = true;
        }

        // if the view's bounds aren't known yet, and this is not a wrap-content/wrap-content
        // view, hold off on loading the image.
        if (width == 0 && height == 0 && !isFullyWrapContent) {
            // Deferral needs both sizes to be 0. A view 300 wide and 0 high still loads.
            return;
        }

        // if the URL to be loaded in this view is empty, cancel any old requests and clear the
        // currently loaded image.
        if (TextUtils.isEmpty(imageUrl)) {
            if (imageContainer != null) {
                imageContainer.cancelRequest();
                imageContainer = null;
            }
            showPlaceholder();
            return;
        }

        // if there was an old request in this view, check if it needs to be canceled.
        if (imageContainer != null && imageContainer.getRequestUrl() != null) {
            if (imageContainer.getRequestUrl().equals(imageUrl)) {
                // if the request is from the same URL, return.
                return;
            } else {
                // if there is a pre-existing request, cancel it if it's fetching a different URL.
                imageContainer.cancelRequest();
                showPlaceholder();
            }
        }

        // The pre-existing content of this view didn't match the current URL. Load the new image
        // from the network.
        imageContainer = imageLoader.get(imageUrl,
                new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // Without an error resource, whatever image was showing stays in place.
                if (errorImageResId != 0) {
                    setImageResource(errorImageResId);
                }

                if (responseObserver != null) {
                    responseObserver.onError();
                }
            }

            @Override
            public void onResponse(final ImageLoader.ImageContainer response, final boolean isImmediate) {
                // If this was an immediate response that was delivered inside of a layout pass do not set the image
                // immediately as it will trigger a requestLayout inside of a layout. Instead, defer setting the image by
                // posting back to the main thread.
                if (isImmediate && isInLayoutPass) {
                    // The posted call passes isImmediate as false, so it sets the image instead of
                    // posting again.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onResponse(response, false);
                        }
                    });
                    return;
                }

                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());

                    final int bitmapWidth = response.getBitmap().getWidth();
                    final int bitmapHeight = response.getBitmap().getHeight();

                    adjustHeightToAspect(bitmapWidth, bitmapHeight);

                } else if (defaultImageResId != 0) {
                    setImageResource(defaultImageResId);
                }

                // Reported as success even when no bitmap came back and the default image was
                // used.
                if (responseObserver != null) {
                    responseObserver.onSuccess();
                }
            }
        });
    }

    /**
     * A resource id of 0 means unset, so the bitmap is cleared instead.
     */
    private void showPlaceholder() {
        if (defaultImageResId != 0) {
            setImageResource(defaultImageResId);
        } else {
            setImageBitmap(null);
        }
    }

    @Override
    protected void onLayout(
            final boolean changed,
            final int left,
            final int top,
            final int right,
            final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout pass. It returns early while the same URL is already requested.
        loadImageIfSized(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (imageContainer != null) {
            // If the view was bound to an image request, cancel it and clear
            // out the image from the view.
            imageContainer.cancelRequest();
            setImageBitmap(null);
            // also clear out the container so we can reload the image if necessary.
            imageContainer = null;
        }

        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws so the view reflects its new drawable state.
        invalidate();
    }


    private void adjustHeightToAspect(final int bitmapWidth, final int bitmapHeight) {
        // Assumes the parent is a LinearLayout; the cast happens before the zero check.
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();

        // Guards the division below against a zero-sized bitmap.
        if (bitmapWidth == 0 || bitmapHeight == 0) {
            return;
        }
        final int viewWidth = getWidth();

        // Integer division truncates. For example, 800x600 at view width 400 gives 300, and
        // 1000x333 at width 500 gives 166.
        final int viewHeight = (bitmapHeight * viewWidth) / bitmapWidth;

        // Pins the width to its current pixel value, replacing the original width spec for later
        // layouts.
        layoutParams.width = viewWidth;
        layoutParams.height = viewHeight;
        setLayoutParams(layoutParams);
    }

    public interface ResponseObserver {
        void onError();
        void onSuccess();
    }
}
