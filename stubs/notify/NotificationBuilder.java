// Stand-in for androidx.core's NotificationCompat.Builder: builds a platform Notification.
package notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.graphics.drawable.IconCompat;

public final class NotificationBuilder {
    public final Context context;
    public final String channelId;
    /** Carries the small icon until build. */
    public final Notification notification = new Notification();
    public int color;
    public IconCompat largeIcon;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public int flags;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    /** At most 5120 characters, as the system keeps. */
    public static CharSequence limitLength(CharSequence text) {
        return text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
    }

    public void addFlag(int flag) {
        flags |= flag;
    }

    public Notification build() {
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(notification.icon)
                .setColor(color)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent);
        if (largeIcon != null && largeIcon.type == 1) {
            builder.setLargeIcon((Bitmap) largeIcon.bitmap);
        }
        Notification built = builder.build();
        built.flags |= flags;
        return built;
    }
}
