/*
 * Stand-in for the support library's NotificationCompat: its builder (y.d) and big picture style
 * (y.b) hand each call on to the framework's Notification.Builder and BigPictureStyle.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class y {

    /** NotificationCompat.BigPictureStyle */
    public static class b {
        final Notification.BigPictureStyle style = new Notification.BigPictureStyle();

        /** setBigContentTitle */
        public b a(CharSequence title) {
            style.setBigContentTitle(title);
            return this;
        }

        /** setSummaryText */
        public b b(CharSequence text) {
            style.setSummaryText(text);
            return this;
        }

        /** bigPicture */
        public b a(Bitmap picture) {
            style.bigPicture(picture);
            return this;
        }
    }

    /** NotificationCompat.Builder */
    public static class d {
        private final Notification.Builder builder;

        public d(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        /** setSmallIcon */
        public d a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** setAutoCancel */
        public d a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** setChannelId */
        public d a(String channelId) {
            builder.setChannelId(channelId);
            return this;
        }

        /** setSound */
        public d a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        /** setContentTitle */
        public d a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** setContentText */
        public d b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** setTicker */
        public d c(CharSequence ticker) {
            builder.setTicker(ticker);
            return this;
        }

        /** setPriority */
        public d b(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** setStyle */
        public d a(y.b style) {
            builder.setStyle(style.style);
            return this;
        }

        /** setContentIntent */
        public d a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** build */
        public Notification b() {
            return builder.build();
        }
    }
}
