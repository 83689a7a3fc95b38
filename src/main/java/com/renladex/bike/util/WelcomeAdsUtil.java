package com.renladex.bike.util;

import android.text.TextUtils;

import com.bratarel.loginlib.util.DebugLog;
import com.renladex.bike.MainApplication;
import com.renladex.bike.model.AdsForSnappy;
import com.renladex.bike.model.WelcomeFlashInfo;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.settings.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.schedulers.Schedulers;

/**
 * The welcome screen's ads. Each start asks the server for the ads of the two welcome positions
 * ("Flashbanner": one image with a countdown; "AutoFlashbanner": a carousel), downloads their
 * images to local files and keeps the result in the object store. The welcome screen shows what is
 * stored, so an ad appears once its images are on the device.
 */
public class WelcomeAdsUtil {

    public static final String POSITION_FLASH = "Flashbanner";
    public static final String POSITION_AUTO_FLASH = "AutoFlashbanner";

    public enum EnmFlashBanner {
        /**
         * Nothing to show: go straight on.
         */
        NONE,
        /**
         * One image ad with a countdown.
         */
        FLASH,
        /**
         * A carousel of image ads.
         */
        AUTO_FLASH
    }

    private static WelcomeAdsUtil sIns;

    private final OkHttpClient client = new OkHttpClient();

    public static synchronized WelcomeAdsUtil getIns() {
        if (sIns == null) {
            sIns = new WelcomeAdsUtil();
        }
        return sIns;
    }

    /**
     * Asks for the current welcome ads and downloads their images in the background. Failures
     * leave the stored ads as they were.
     */
    public void requestWelcomeAds() {
        AppSettings.getInstance().requetAppSettings(false)
                .observeOn(Schedulers.io())
                .subscribe(response -> {
                    if (response == null || response.data == null) {
                        return;
                    }
                    List<Ads> flash = new ArrayList<>();
                    List<Ads> autoFlash = new ArrayList<>();
                    if (response.data.advertisements != null) {
                        for (Ads ad : response.data.advertisements) {
                            if (ad == null) continue;
                            if (POSITION_FLASH.equalsIgnoreCase(ad.position)) flash.add(ad);
                            if (POSITION_AUTO_FLASH.equalsIgnoreCase(ad.position)) autoFlash.add(ad);
                        }
                    }
                    store(POSITION_FLASH, flash);
                    store(POSITION_AUTO_FLASH, autoFlash);
                }, throwable -> DebugLog.w("welcome ads failed: " + throwable.getMessage()));
    }

    /**
     * FLASH when a single-image ad is stored, else AUTO_FLASH when carousel ads are stored, else
     * NONE.
     */
    public EnmFlashBanner whatToShow() {
        if (getFlashInfo() != null) {
            return EnmFlashBanner.FLASH;
        }
        if (getAutoFlashInfo() != null) {
            return EnmFlashBanner.AUTO_FLASH;
        }
        return EnmFlashBanner.NONE;
    }

    /**
     * The stored single-image ads, or null when none is ready.
     */
    public WelcomeFlashInfo getFlashInfo() {
        return readyInfo(POSITION_FLASH);
    }

    /**
     * The stored carousel ads, or null when none is ready.
     */
    public WelcomeFlashInfo getAutoFlashInfo() {
        return readyInfo(POSITION_AUTO_FLASH);
    }

    /**
     * Forgets the stored welcome ads of one position and deletes their images.
     */
    public void clear(String position) {
        WelcomeFlashInfo info = SnappyDBUtil.getWelcomeFlashInfo(position);
        if (info != null && info.localPath != null) {
            for (String path : info.localPath) {
                if (path != null) new File(path).delete();
            }
        }
        SnappyDBUtil.removeWelcomeFlashInfo(position);
    }

    /**
     * Forgets every stored welcome ad and its images (after the cache is cleaned).
     */
    public void reset() {
        clear(POSITION_FLASH);
        clear(POSITION_AUTO_FLASH);
        DiskCacheUtil.deleteContents(DiskCacheUtil.getWelcomeAdsDir(MainApplication.getApplication()));
    }

    private WelcomeFlashInfo readyInfo(String position) {
        WelcomeFlashInfo info = SnappyDBUtil.getWelcomeFlashInfo(position);
        if (info == null || info.ads == null || info.ads.isEmpty() || info.localPath == null
                || info.localPath.isEmpty()) {
            return null;
        }
        for (String path : info.localPath) {
            if (path == null || !new File(path).exists()) {
                return null;
            }
        }
        return info;
    }

    /**
     * Downloads the images of the ads (each once) and stores ads and paths pair by pair. An empty
     * list clears the position. The store is written only when every image is on disk.
     */
    private void store(String position, List<Ads> ads) {
        if (ads.isEmpty()) {
            clear(position);
            return;
        }
        WelcomeFlashInfo info = new WelcomeFlashInfo();
        File dir = DiskCacheUtil.getWelcomeAdsDir(MainApplication.getApplication());
        for (Ads ad : ads) {
            String url = !TextUtils.isEmpty(ad.image) ? ad.image : (ad.data != null ? ad.data.imageUrl : null);
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            File file = new File(dir, position + "_" + Integer.toHexString(url.hashCode()));
            try {
                if (!file.exists()) {
                    download(url, file);
                }
            } catch (IOException e) {
                DebugLog.w("welcome ad image failed: " + url + " " + e.getMessage());
                return;
            }
            info.ads.add(AdsForSnappy.fromAds(ad));
            info.localPath.add(file.getPath());
        }
        SnappyDBUtil.putWelcomeFlashInfo(position, info);
    }

    private void download(String url, File file) throws IOException {
        File part = new File(file.getPath() + ".part");
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            try (InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        }
        if (!part.renameTo(file)) {
            throw new IOException("cannot keep " + file);
        }
    }
}
