/*
 * Downloads advertised apps, shows a progress notification for each, and opens the system package
 * installer when a download finishes. Each start intent carries an AppAd under "app_ad".
 * onStartCommand rejects an app that is already downloading, then posts a start notification and
 * begins the HTTP download. The download callback uses state shared by the service's methods: the
 * pendingApps list and the notifications map keyed by the application link. Progress events redraw
 * the stored notification's RemoteViews. On success it gets a tappable install action and the
 * installer is launched.
 */
package me.myfont.show.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import me.myfont.show.R;
import me.myfont.show.model.AppAd;
import me.myfont.show.util.ToastUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DiscoveryDownloadService extends Service {
    /**
     * FileProvider.getUriForFile throws IllegalArgumentException unless a provider with this
     * authority is declared for the app.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "me.myfont.show.fileprovider";
    private NotificationManager notificationManager;
    /**
     * Apps whose downloads are in flight. Duplicate requests are matched by notify id, while
     * onFinished removes entries by application link.
     */
    private ArrayList<AppAd> pendingApps = new ArrayList<>();
    /**
     * Each entry is created by showStartNotification, updated in place by onLoading, and turned
     * into an install notification by showInstallNotification.
     */
    private HashMap<String, Notification> notifications = new HashMap<>();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (notificationManager == null)
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The system may restart the service with a null intent, so there is no AppAd to read and
        // no work to do.
        if (intent == null)
            return super.onStartCommand(intent, flags, startId);
        AppAd appAd = (AppAd) intent.getSerializableExtra("app_ad");
        boolean contains = false;
        for ( AppAd ipendingApp : pendingApps) {
            if (appAd.getNotifyId() == ipendingApp.getNotifyId()) {
                contains = true;
                break;
            }
        }
        if (!contains) {
            pendingApps.add(appAd);
            // The notification must be stored before the download starts, because onStarted
            // fetches it from the map and onLoading redraws it.
            showStartNotification(appAd);
            startDownload(appAd);
        } else {
            ToastUtils.show(this, "此应用已在下载中");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startDownload(final AppAd app) {
        RequestParams requestParams = new RequestParams(app.getApplicationLink());
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            // Set in onStarted and used by every later onLoading call.
            Notification notification;

            @Override
            public void onSuccess(File file) {
                showInstallNotification(app, file);
                installApk(file);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtils.show(DiscoveryDownloadService.this, app.getApplicationName() + "下载失败");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Removes every pending entry with this link, so a repeated app can be requested
                // again whether the download succeeded or failed.
                Iterator<AppAd> iterator = pendingApps.iterator();
                while (iterator.hasNext()) {
                    AppAd ipendingApp = iterator.next();
                    if (ipendingApp.getApplicationLink().equals(app.getApplicationLink())) {
                        iterator.remove();
                    }
                }
                // The notification is cancelled only if one was still stored under this link.
                Notification remove = notifications.remove(app.getApplicationLink());
                if (remove != null)
                    notificationManager.cancel(app.getNotifyId());
            }

            @Override
            public void onWaiting() {
                ToastUtils.show(DiscoveryDownloadService.this, app.getApplicationName() + "开始下载");
            }

            @Override
            public void onStarted() {
                notification = notifications.get(app.getApplicationLink());
            }

            @Override
            public void onLoading(long l, long l1, boolean b) {
                // l1 is divided by l as floats and scaled to percent. For example, l = 2000 and l1
                // = 500 give 0.25 * 100 = 25.
                int currentProgress = (int) ((float) l1 / l * 100);
                String content = app.getApplicationName();
                // Once the progress reaches 100, the text switches from a percentage to a prompt
                // to install.
                if (currentProgress < 100) {
                    content += "已下载" + currentProgress + "%";
                } else {
                    content += "下载完成,请安装！";
                }
                notification.contentView.setTextViewText(R.id.tv_progress, content);
                notification.contentView.setProgressBar(R.id.progressbar, 100, currentProgress, false);
                // Posting again under the same notify id replaces the shown notification rather
                // than adding one.
                notificationManager.notify(app.getNotifyId(), notification);
            }
        });
    }

    private void showStartNotification(AppAd ad) {
        Notification notification = new Notification(R.mipmap.ic_launcher, ad.getApplicationName() + "开始下载", System.currentTimeMillis());
        // The ongoing flag stops the user from swiping the notification away while the download
        // runs.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.discovery_apkdown_notifi);
        remoteViews.setTextViewText(R.id.tv_progress, ad.getApplicationName() + "正在下载...");
        notification.contentView = remoteViews;
        notificationManager.notify(ad.getNotifyId(), notification);
        notifications.put(ad.getApplicationLink(), notification);
    }

    private void showInstallNotification(final AppAd app, File file) {
        Notification notification = notifications.get(app.getApplicationLink());
        // The ongoing flag is replaced, so the notification can be dismissed and is cleared when
        // tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        Intent openfile = new Intent(Intent.ACTION_VIEW);
        // The read-URI grant lets the installer open the content URI that FileProvider makes for
        // the downloaded file.
        openfile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        openfile.setDataAndType(FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, file),
                "application/vnd.android.package-archive");
        // Tapping the notification fires the same install intent that installApk starts directly.
        notification.contentIntent = PendingIntent.getActivity(FeedbackAPI.mContext, 0, openfile, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationManager.notify(app.getNotifyId(), notification);
    }

    private void installApk(File file) {
        // A null or missing file is skipped silently, leaving only the install notification.
        if (file != null && file.exists()) {
            Intent openFile = new Intent(Intent.ACTION_VIEW);
            openFile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            openFile.setDataAndType(FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, file),
                    "application/vnd.android.package-archive");
            FeedbackAPI.mContext.startActivity(openFile);
        }
    }
}
