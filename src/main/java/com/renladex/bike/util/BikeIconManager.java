package com.renladex.bike.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.bratarel.loginlib.util.DebugLog;
import com.renladex.bike.MainApplication;
import com.renladex.bike.event.LoadBikeIconFinishEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import de.greenrobot.event.EventBus;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Downloads the bike marker icons (one per icon address, once) and keeps them. When one has
 * arrived, LoadBikeIconFinishEvent is posted on EventBus.getDefault() so the map redraws its bikes.
 */
public class BikeIconManager {

    private static BikeIconManager sIns;

    private final OkHttpClient client = new OkHttpClient();
    /**
     * Icon addresses already asked for, so each is downloaded once.
     */
    private final Set<String> downloadRecords = Collections.synchronizedSet(new HashSet<>());
    private final Map<String, Bitmap> icons = new ConcurrentHashMap<>();

    public static synchronized BikeIconManager getIns() {
        if (sIns == null) {
            sIns = new BikeIconManager();
        }
        return sIns;
    }

    /**
     * Starts the download of the icon unless it was already asked for.
     */
    public void loadIcon(String url) {
        if (TextUtils.isEmpty(url) || !downloadRecords.add(url)) {
            return;
        }
        Observable.fromCallable(() -> download(url))
                .subscribeOn(Schedulers.io())
                .subscribe(bitmap -> {
                    if (bitmap != null) {
                        icons.put(url, bitmap);
                        EventBus.getDefault().post(new LoadBikeIconFinishEvent());
                    }
                }, throwable -> {
                    downloadRecords.remove(url);
                    DebugLog.w("bike icon failed: " + url + " " + throwable.getMessage());
                });
    }

    /**
     * The downloaded icon, or null while it is not there.
     */
    public Bitmap getIcon(String url) {
        return TextUtils.isEmpty(url) ? null : icons.get(url);
    }

    /**
     * Forgets what was downloaded, so every icon is fetched again when next needed.
     */
    public void clearDownloadRecords() {
        downloadRecords.clear();
        icons.clear();
    }

    private Bitmap download(String url) throws IOException {
        File file = new File(DiskCacheUtil.getBikeIconDir(MainApplication.getApplication()),
                String.valueOf(url.hashCode()));
        if (!file.exists()) {
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("HTTP " + response.code());
                }
                try (InputStream in = response.body().byteStream();
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
        return BitmapFactory.decodeFile(file.getPath());
    }
}
