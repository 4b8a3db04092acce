package com.zenratec.loom.io.gcm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.zenratec.loom.io.service.LoomService;
import com.zenratec.loom.util.AppPreferences;

/**
 * Registers the device for push after sign-in: LoomService request type 4 gets a registration id
 * from GCM, stores it here and posts it to /api/notification/device/gcm/. The callback then gets
 * 105 on success or 203 on failure.
 */
public class GcmRegistrar {

    public static void register(Context context, Handler.Callback callback) {
        LoomService.startSimpleSync(context, callback, null, 4);
    }

    /**
     * Keeps the registration id together with the app version it was issued for.
     */
    public static void storeRegistrationId(Context context, String registrationId) {
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        appPreferences.setGcmRegId(registrationId);
        try {
            appPreferences.setAppVersion(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
