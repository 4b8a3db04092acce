package com.zenratec.loom;

/**
 * Build constants, as the Android build would generate them; this build is the release one.
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
}
