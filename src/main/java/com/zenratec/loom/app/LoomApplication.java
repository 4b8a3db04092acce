/*
 * Sets up process-wide services when the app starts. onCreate builds the dependency component,
 * configures the shared image loader, starts crash reporting, analytics and fonts, logs the
 * signing certificate digests, and then reconfigures the image loader with rounded display. The
 * component and analytics tracker are kept for getters, which return null until onCreate has run.
 * Other methods let callers empty the cache directory and start the socket service with the stored
 * user token.
 */
package com.zenratec.loom.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Base64;
import android.util.Log;

import com.crittercism.app.Crittercism;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.zenratec.loom.R;
import com.zenratec.loom.new_chat.io.service.SocketService;
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.util.analytics.FontHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LoomApplication extends MultiDexApplication {

    private final static String LOG_TAG = LoomApplication.class.getName();
    private AppComponent appComponent;
    private Tracker tracker;

    @Override
    public void onCreate() {
        // super.onCreate must come first. initComponent runs before the rest so getAppComponent is
        // ready, and initRoundedImageLoader runs after initImageLoader, so the rounded
        // configuration is the one left in place.
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());

        initComponent();
        initImageLoader();
        initCrittercism();
        initStrictMode();
        initAnalytics();
        initFonts();
        logSignatures();
        initRoundedImageLoader();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install loads the secondary dex files here, before onCreate, so the classes
        // they contain are available once onCreate runs.
        MultiDex.install(base);
    }


    private void initStrictMode() {
        // Build type is fixed at compile time; only debug builds enable this
        if ("release".equals("debug")) {
            // With penaltyLog, detected violations such as disk or network access on the main
            // thread are only logged, not fatal.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
        }
    }

    private void initCrittercism() {
        if ("release".equals("release")) {
            Crittercism.initialize(getApplicationContext(), getString(R.string.crittercism_id));
            Log.i(LOG_TAG, getString(R.string.crittercizm_initialized));
        }
    }

    private void initImageLoader() {
        // One colour resource is shown while loading, on failure and for an empty URI, and images
        // are cached both in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.color.custom_blue)
                .showImageOnLoading(R.color.custom_blue)
                .showImageForEmptyUri(R.color.custom_blue)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build();

        ImageLoader.getInstance().init(config);
    }

    private void initAnalytics() {
        tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.ga_app_tracker);
    }

    public Tracker getTracker() {
        return tracker;
    }

    private void initFonts() {
        FontHelper.apply(this, "font/Roboto-Regular.ttf", "font/Roboto-Regular.ttf");
    }

    private void logSignatures() {
        try {
            // GET_SIGNATURES fills info.signatures. Each certificate is hashed with SHA and logged
            // in Base64, so the log shows one line per signing certificate.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.i(LOG_TAG, Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            // A missing package or digest algorithm is only logged, and startup continues.
            Log.e(LOG_TAG, e.toString());
        }
    }

    private void initRoundedImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(100))
                .cacheOnDisc(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build();

        // The loader ignores a second init, so the first configuration is dropped before this one.
        ImageLoader.getInstance().destroy();
        ImageLoader.getInstance().init(config);
    }

    private void initComponent() {
        appComponent = AppComponentImpl.builder()
                .appModule(new AppModule(this))
                .build();
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    /**
     * Drops the cached files that the signed-in user left on the device. The preferences are cleared
     * by the caller and the tables by AppUtils.resetDatabase (the database file stays: LoomProvider
     * keeps it open, and a deleted file would go on serving the old rows through it).
     */
    public void clearAppData() {
        deleteFiles(getCacheDir());
    }

    private static void deleteFiles(File dir) {
        // listFiles returns null when dir is not a directory or cannot be read, which ends that
        // branch of the recursion quietly.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Contents are deleted first because File.delete fails on a non-empty directory; the
            // cache directory itself is kept and only its contents go.
            if (file.isDirectory()) {
                deleteFiles(file);
            }
            file.delete();
        }
    }

    public void connectSocket() {
        // Both socket methods read the token at call time and differ only in the integer passed to
        // SocketService.
        SocketService.startSyncWithToken(this,
                AppPreferences.getInstance(this).getUserToken(),
                1);
    }

    public void disconnectSocket() {
        SocketService.startSyncWithToken(this,
                AppPreferences.getInstance(this).getUserToken(),
                2);
    }
}
