/*
 * Singleton glue around the chat client. init stores the application context and registers one
 * connection listener. Activities report their visibility through pushActivity and popActivity,
 * and Notifier posts a message notification only when that visibility list is empty. On a
 * disconnect caused by a login conflict, removal, ban or password change, the listener switches to
 * the main thread and restarts MainActivity with an extra naming the reason. activityList is the
 * shared state and is guarded by its own monitor, because the chat thread reads it while
 * activities change it.
 */
package com.welledex;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.welledex.activity.main.MainActivity;
import com.welledex.feiqu.R;
import com.welledex.util.DbOpenHelper;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 环信的全局处理：连接异常时通知主页面，退出登录，记录在前台的页面，应用在后台时发新消息通知
 */
public class EaseHelper {
    /**
     * Created eagerly during static initialisation, so getInstance never returns null.
     */
    private static final EaseHelper instance = new EaseHelper();
    private static final String CHANNEL_ID = "chat_message";
    /**
     * One fixed id means each new message notification replaces the previous one instead of
     * stacking.
     */
    private static final int NOTIFICATION_ID = 1001;

    private Context appContext;
    /** 在前台的页面（onResume时push，onStop时pop） */
    private final List<Activity> activityList = new ArrayList<>();
    private final Notifier notifier = new Notifier();
    /**
     * Keeps the listener from being added a second time if init runs again.
     */
    private boolean connectionListenerAdded;

    public static EaseHelper getInstance() {
        return instance;
    }

    /** Application.onCreate中调用 */
    public synchronized void init(Context context) {
        appContext = context.getApplicationContext();
        synchronized (activityList) {
            // Stale entries are dropped, so onNewMsg starts out treating the app as having no page
            // in the foreground.
            activityList.clear();
        }
        if (!connectionListenerAdded) {
            connectionListenerAdded = true;
            EMClient.getInstance().addConnectionListener(connectionListener);
        }
    }

    /** 退出环信登录，callback可以为null */
    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        EMClient.getInstance().logout(unbindDeviceToken, callback);
    }

    public void pushActivity(Activity activity) {
        synchronized (activityList) {
            // Duplicate pushes are ignored, and the newest activity goes to index 0.
            if (!activityList.contains(activity)) {
                activityList.add(0, activity);
            }
        }
    }

    public void popActivity(Activity activity) {
        synchronized (activityList) {
            // Removing an activity that is not in the list does nothing.
            activityList.remove(activity);
        }
    }

    public Notifier getNotifier() {
        return notifier;
    }

    /** 在聊天线程上回调；账号异常时让主页面弹框（MainActivity为singleTask，收到onNewIntent） */
    private final EMConnectionListener connectionListener = new EMConnectionListener() {
        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected(int error) {
            String exception;
            // Only these four errors open the main page; any other disconnect code returns without
            // action. The chosen string becomes a boolean extra key, so USER_REMOVED puts
            // "account_removed" = true.
            if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                exception = "conflict";
            } else if (error == EMError.USER_REMOVED) {
                exception = "account_removed";
            } else if (error == EMError.USER_FORBIDDEN) {
                exception = "user_forbidden";
            } else if (error == EMError.USER_KICKED_BY_CHANGE_PASSWORD) {
                exception = "kicked_by_change_password";
            } else {
                return;
            }
            final Context context = appContext;
            final Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra(exception, true);
            // NEW_TASK is needed because the start comes from the application context, and
            // CLEAR_TOP brings an existing MainActivity forward.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The listener runs on the chat thread, so startActivity is posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(intent);
                }
            });
        }
    };

    /** 新消息通知 */
    public class Notifier {
        /** 应用没有页面在前台时，为新消息发一条通知，点击打开主页面 */
        public void onNewMsg(EMMessage message) {
            Context context = appContext;
            synchronized (activityList) {
                // A null context means init has not run. A non-empty list means some page is in
                // the foreground, so no notification is posted.
                if (context == null || !activityList.isEmpty()) {
                    return;
                }
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification channels exist from Android O on; this check creates the channel only
            // for the first notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.ease_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
            }
            String name = DbOpenHelper.getInstance(context).getName(message.getFrom());
            if (TextUtils.isEmpty(name)) {
                // Falls back to the message's nickname attribute, and to the sender id when that
                // attribute is absent.
                name = message.getStringAttribute("nickname", message.getFrom());
            }
            // Non-text bodies, such as images, give an empty content text.
            String text = message.getBody() instanceof EMTextMessageBody ? ((EMTextMessageBody) message.getBody()).getMessage() : "";
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent. FLAG_IMMUTABLE is
            // added from Android M on, because newer platforms require an explicit mutability
            // flag.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
            Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle(name)
                    .setContentText(text)
                    .setWhen(message.getMsgTime())
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, 0, intent, flags))
                    .build();
            manager.notify(NOTIFICATION_ID, notification);
        }
    }
}
