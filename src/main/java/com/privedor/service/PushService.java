/*
 * Runs three polling threads while the service lives. One fetches the announcement list into
 * announcementSet, waiting 5 minutes after a result and 1 minute after null. Another wakes every 5
 * seconds, posts a notification for each announcement whose time has passed, and keeps only the
 * future ones. The third fetches host push items and posts one notification per item. Each thread
 * uses its own counter for notification ids and request codes. onDestroy stops the threads with a
 * flag and an interrupt, then starts the service again.
 */
package com.privedor.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.privedor.R;
import com.privedor.activity.FirstActivity;
import com.privedor.bean.Announcement;
import com.privedor.bean.AnnouncementSet;
import com.privedor.bean.HostPushInfo;
import com.privedor.bean.HostPushInfoSet;
import com.privedor.event.Push;
import com.privedor.util.CyxUtils;
import com.privedor.util.ImageUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PushService extends Service {
    /**
     * Swapped in by the fetch thread and trimmed by the check thread, both under lock. The check
     * thread's null test just below runs outside the lock.
     */
    private AnnouncementSet announcementSet;
    /**
     * Used only as a monitor, to keep the swap and the trimming pass from overlapping.
     */
    private byte[] lock = new byte[1024];
    /**
     * Used only by the host-push thread, and countGG only by the announcement thread. The
     * 1,000,000 gap keeps their ids apart until countTS has posted about a million more
     * notifications than countGG.
     */
    private int countTS = 0;
    private int countGG = 0;
    // Set in onDestroy; the polling threads, listed here, end when they see it.
    private volatile boolean destroyed = false;
    private final List<Thread> threads = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Both counters start at a random offset. For example, a draw of 42 gives countTS 42 and
        // countGG 1,000,042.
        countTS = CyxUtils.random.nextInt(100000000) + 0;
        countGG = countTS + 1000000;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Registering lets onDestroy interrupt this thread. A thread that registers after
                // onDestroy has run still exits when its loop sees destroyed.
                synchronized (threads) {
                    threads.add(Thread.currentThread());
                }
                while (true) {
                    if (destroyed)
                        break;
                    try {
                        // The sleep comes first, so the first check runs 5 seconds after start. An
                        // interrupt from onDestroy throws here, is caught below, and the next loop
                        // check ends the thread.
                        Thread.sleep(5000);
                        if (announcementSet == null || announcementSet.getAnnouncementList() == null)
                            continue;
                        Date currentDate = new Date();
                        List<Announcement> announcementList = new ArrayList<>();
                        synchronized (lock) {
                            for (Announcement announcement : announcementSet.getAnnouncementList()) {
                                // noticeTime must be an epoch-ms number string. A non-numeric
                                // value throws and aborts the whole pass before the list is
                                // replaced, so the same failure repeats every 5 seconds.
                                Date aDate = new Date(Long.parseLong(announcement.getNoticeTime()));
                                if (aDate.before(currentDate)) {
                                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    Intent intent = new Intent();
                                    intent.setClass(PushService.this, FirstActivity.class);
                                    // Each announcement notification gets its own request code
                                    // from countGG, so its PendingIntent is separate from the
                                    // others.
                                    PendingIntent pendingIntent = PendingIntent.getActivity(PushService.this, countGG, intent, 0);//用户点击了通知之后，就会跳转到该意图中
                                    Notification.Builder notify = new Notification.Builder(PushService.this);
                                    Resources res = getResources();
                                    notify.setSmallIcon(R.drawable.notify_icon).setLargeIcon(ImageUtil.decodeResources(PushService.this, R.drawable.icon))
                                            .setTicker(announcement.getContent()).setWhen(System.currentTimeMillis())
                                            .setContentTitle(res.getString(R.string.app_name)).setContentText(announcement.getContent()).setAutoCancel(true)
                                            .setContentIntent(pendingIntent);
                                    Notification notification = notify.build();
                                    notification.defaults |= Notification.DEFAULT_SOUND;
                                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                                    // The post-increment gives each notification a new id, so
                                    // later ones do not replace earlier ones.
                                    manager.notify(countGG++, notification);
                                } else
                                    announcementList.add(announcement);
                            }
                            // Keeping only future items means each announcement notifies once per
                            // fetched list. The next fetch replaces the set, and any past items it
                            // still contains are posted again.
                            announcementSet.setAnnouncementList(announcementList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (threads) {
                    threads.add(Thread.currentThread());
                }
                while (true) {
                    if (destroyed)
                        break;
                    // The network call runs outside the lock; only the swap is locked, so the
                    // check pass never works on a set that is being replaced.
                    AnnouncementSet announcements = Push.getNoticeList();
                    if (announcements != null) {
                        synchronized (lock) {
                            announcementSet = announcements;
                        }
                        try {
                            // After a successful fetch it waits 5 minutes; the branch below waits
                            // 1 minute after a null result.
                            Thread.sleep(300000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else
                        try {
                            Thread.sleep(60000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (threads) {
                    threads.add(Thread.currentThread());
                }
                while (true) {
                    if (destroyed)
                        break;
                    // Items carry no time check, so every item returned by a poll is posted at
                    // once.
                    HostPushInfoSet hostPushInfoSet = Push.getTuisongList(PushService.this);
                    if (hostPushInfoSet != null && hostPushInfoSet.getHostPushInfoList() != null) {
                        try {
                            for (HostPushInfo hostPushInfo : hostPushInfoSet.getHostPushInfoList()) {
                                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                Intent intent = new Intent();
                                intent.setClass(PushService.this, FirstActivity.class);
                                // The roomId extra is added only for a non-zero room, so a 0 means
                                // the intent carries no roomId.
                                if (hostPushInfo.getRoomid() != 0)
                                    intent.putExtra("roomId", hostPushInfo.getRoomid());
                                PendingIntent pendingIntent = PendingIntent.getActivity(PushService.this, countTS, intent, 0);//用户点击了通知之后，就会跳转到该意图中
                                Notification.Builder notify = new Notification.Builder(PushService.this);
                                Resources res = getResources();
                                notify.setSmallIcon(R.drawable.notify_icon).setLargeIcon(ImageUtil.decodeResources(PushService.this, R.drawable.icon))
                                        .setTicker(hostPushInfo.getDesc()).setWhen(System.currentTimeMillis())
                                        .setContentTitle(res.getString(R.string.app_name)).setContentText(hostPushInfo.getDesc()).setAutoCancel(true)
                                        .setContentIntent(pendingIntent);
                                Notification notification = notify.build();
                                notification.defaults |= Notification.DEFAULT_SOUND;
                                notification.defaults |= Notification.DEFAULT_VIBRATE;
                                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                                // Each push notification takes a new id from countTS.
                                manager.notify(countTS++, notification);
                            }
                            // This sleep sits inside the try. An exception while posting skips it,
                            // so the loop polls again straight away.
                            Thread.sleep(300000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else
                        try {
                            Thread.sleep(60000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
            }
        }).start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is set before the interrupts, so an interrupted thread sees it when it next
        // loops.
        destroyed = true;
        synchronized (threads) {
            for (Thread thread : threads) {
                thread.interrupt();
            }
        }
        Intent localIntent = new Intent();
        localIntent.setClass(this, PushService.class); //销毁时重新启动Service
        // Starting the service again creates a new instance. Its onCreate starts three fresh
        // threads with new random counters.
        this.startService(localIntent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns null, so the service is only started, never bound.
        return null;
    }
}
