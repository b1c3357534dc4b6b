/*
 * Checks that a FeedImageView in a 160-pixel-wide row loads a served image and sets its layout
 * height from its own width and the image's aspect. It also checks that a failed URL leaves the
 * error drawable showing, and that a view removed before its reply never gets a bitmap. Each test
 * builds a fresh activity and gets its view from imageInRow. Every check first waits on the
 * drawable, because the load ends asynchronously.
 */
package com.renmevan.gav5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.LinearLayout;

import com.renmevan.gav5.app.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedImageTest extends AppTestSupport {

    /**
     * Sets the error resource before any URL is given, so a failed load has a drawable to fall
     * back on. It returns only once layout has given the view the 160-pixel width that the size
     * checks depend on.
     */
    private static FeedImageView imageInRow(Activity activity) {
        LinearLayout row = new LinearLayout(activity);
        FeedImageView image = new FeedImageView(activity, null);
        image.setErrorImageResId(R.drawable.image_error);
        row.addView(image, new LinearLayout.LayoutParams(160, LinearLayout.LayoutParams.WRAP_CONTENT));
        activity.setContentView(row);
        waitFor(() -> image.getWidth() == 160);
        return image;
    }

    @Test
    public void imageLoadsAtTheViewsWidthInItsOwnAspect() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeedImageView image = imageInRow(activity);
        image.setImageUrl("http://127.0.0.1:18080/images/news-1.png", AppController.getInstance().getImageLoader());
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        // The bitmap keeps its full decoded width of 320, so only the layout params are scaled to
        // the view. At 160 wide, half of 320, the kept aspect halves the image's height to 90,
        // while the width stays what the row gave.
        assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(90, image.getLayoutParams().height);
        assertEquals(160, image.getLayoutParams().width);
    }

    @Test
    public void failedLoadShowsTheErrorImageAndDetachCancels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeedImageView image = imageInRow(activity);
        image.setImageUrl("http://127.0.0.1:18080/images/missing.png", AppController.getInstance().getImageLoader());
        // image_error is the one image in that red.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        assertEquals(0xFFC14639, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(10, 10));

        // A second row replaces the first as the content view. Removing the view right after
        // setImageUrl detaches it while its request is still outstanding.
        FeedImageView detached = imageInRow(activity);
        detached.setImageUrl("http://127.0.0.1:18080/images/news-2.png", AppController.getInstance().getImageLoader());
        ((LinearLayout) detached.getParent()).removeView(detached);
        // Waits a fixed second with no condition to meet, so a reply to the detached request has
        // had time to arrive. A bitmap that is still null shows the reply was never applied.
        long later = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > later);
        assertNull(((BitmapDrawable) detached.getDrawable()).getBitmap());
    }
}
