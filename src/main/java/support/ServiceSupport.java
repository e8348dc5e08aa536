package support;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.galderia.ponto.MainActivity;
import com.galderia.ponto.R;

import notify.NotificationBuilder;

/** Notifications of the tracking service. */
public final class ServiceSupport {
    /** The event notifications' large icon, scaled once. */
    public static Bitmap largeIcon;

    public static void notify(int id, Notification notification, Context context) {
        context.getSystemService(NotificationManager.class).notify(id, notification);
    }

    /** The ongoing notification of the tracking channel; a tap opens the app. */
    public static Notification trackingNotification(Context context, String text) {
        NotificationBuilder builder = new NotificationBuilder(context, "tracking");
        builder.notification.icon = R.drawable.ic_stat_ponto;
        builder.contentText = NotificationBuilder.limitLength(text);
        builder.addFlag(Notification.FLAG_ONGOING_EVENT);
        builder.contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_IMMUTABLE);
        return builder.build();
    }
}
