package com.zenratec.loom.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

/**
 * Robolectric's stand-in for the device and the installed package: Android signs every installed app,
 * Robolectric's package has no signature, so one is given before the real application starts; the
 * device has no Google Play services, so binding to them fails as it does on such a device.
 */
public class TestLoomApplication extends LoomApplication {
    @Override
    public void onCreate() {
        PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        info.signatures = new Signature[]{new Signature("0123456789abcdef")};
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
