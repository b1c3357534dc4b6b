/*
 * Stand-in for the support library's NotificationCompat: its Builder and BigPictureStyle hand each call on to the framework's Notification.Builder and BigPictureStyle.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationCompat {

    public static final int PRIORITY_MAX = 2;

    public static class BigPictureStyle {
        final Notification.BigPictureStyle style = new Notification.BigPictureStyle();

        public BigPictureStyle setBigContentTitle(CharSequence title) {
            style.setBigContentTitle(title);
            return this;
        }

        public BigPictureStyle setSummaryText(CharSequence text) {
            style.setSummaryText(text);
            return this;
        }

        public BigPictureStyle bigPicture(Bitmap picture) {
            style.bigPicture(picture);
            return this;
        }
    }

    public static class Builder {
        private final Notification.Builder builder;

        /**
         * Uses the framework's two-argument Notification.Builder constructor, which exists only
         * from API level 26. The support library's Builder also runs on older levels.
         */
        public Builder(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setChannelId(String channelId) {
            builder.setChannelId(channelId);
            return this;
        }

        public Builder setSound(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setTicker(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        public Builder setPriority(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public Builder setStyle(BigPictureStyle style) {
            builder.setStyle(style.style);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }
}
