/*
 * Runs a foreground service that shows an ongoing, low-importance notification with a close action
 * and a tap that opens the main screen. startService launches it only while the static reference
 * is unset; onStartCommand registers for events and posts the notification. A
 * CloseNotificationMessage handled on the main thread ends the foreground state and stops the
 * service, and onDestroy unregisters and clears the static reference so the service can be started
 * again.
 */
package com.zenrivio.droidkit.daemonservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.zenrivio.droidkit.R;
import com.zenrivio.droidkit.daemonservice.base.BaseService;
import com.zenrivio.droidkit.eventbus.CloseNotificationMessage;
import com.zenrivio.droidkit.view.activity.DialogActivity;
import com.zenrivio.droidkit.view.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotificationChannelService extends BaseService {
    /**
     * Set by startService and cleared by onDestroy; it holds a separately constructed object, not
     * the instance Android runs, and serves only as a started marker.
     */
    public static NotificationChannelService notificationChannelService;

    /**
     * Does nothing while the static reference is set, so a repeat call before onDestroy sends no
     * second start.
     */
    public static void startService(Context context) {
        if (null == notificationChannelService) {
            Intent intent = new Intent(context, NotificationChannelService.class);
            context.startService(intent);
            notificationChannelService = new NotificationChannelService();
        }
    }

    /**
     * Channels exist only from Android O; the class name is used as both the channel id and the
     * builder's channel id, so the notification targets the channel just created.
     */
    private void createNotification() {
        NotificationChannel mChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel(this.getClass().getName(), this.getClass().getSimpleName(), NotificationManager.IMPORTANCE_LOW);
        }
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(mChannel);
        }
        Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(this.getClass().getName());
        }
        notificationBuilder.setContentText(getString(R.string.guaranteed_transmission_stability));
        notificationBuilder.setContentTitle(getString(R.string.droidkit_running));
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notificationBuilder.setLargeIcon(Icon.createWithResource(getApplicationContext(), R.mipmap.ic_launcher));
        }
        // The close action opens DialogActivity with type "close_notification"; recent Android
        // versions require a mutability flag on PendingIntents, hence FLAG_IMMUTABLE.
        Intent intent = new Intent(this, DialogActivity.class);
        intent.putExtra("type", "close_notification");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // 设置intent
            notificationBuilder.addAction(new Notification.Action(R.mipmap.ic_launcher_mini, getString(R.string.close), PendingIntent.getActivity(getApplicationContext(), 1, intent, PendingIntent.FLAG_IMMUTABLE)));
        }
        // Both PendingIntents use request code 1 but target different activities, so they do not
        // replace each other.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 1, new Intent(getApplicationContext(), MainActivity.class), PendingIntent.FLAG_IMMUTABLE));
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = notificationBuilder.build();
        } else {
            notification = notificationBuilder.setAutoCancel(false).setWhen(System.currentTimeMillis()).setOngoing(true).getNotification();
        }
        // Replaces any flags set by the builder with ongoing, no-clear and foreground-service
        // flags, so the user cannot swipe the notification away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        startForeground(1, notification);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A registration failure, such as registering again when the service is restarted, is
        // printed and ignored.
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException exception) {
            exception.printStackTrace();
        }
        createNotification();
        // START_FLAG_REDELIVERY is passed in the flags argument to the base class, whose return
        // value decides the restart mode.
        return super.onStartCommand(intent, Service.START_FLAG_REDELIVERY, startId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseNotificationMessage msg) {
        // Passing true removes the notification together with the foreground state.
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The isRegistered check keeps unregister from being called on a service that never
            // registered.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            notificationChannelService = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
