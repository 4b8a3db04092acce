package com.zenratec.loom.util.analytics;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Makes a font from the app's assets the typeface of every text that sets none.
 */
public class FontHelper {

    private static final String LOG_TAG = FontHelper.class.getName();

    /**
     * @param defaultFontAsset asset path of the default typeface (e.g. "font/Roboto-Regular.ttf")
     * @param sansSerifFontAsset asset path of the typeface used for the "sans-serif" family
     */
    public static void apply(Context context, String defaultFontAsset, String sansSerifFontAsset) {
        try {
            Typeface defaultTypeface = Typeface.createFromAsset(context.getAssets(), defaultFontAsset);
            Method setDefault = Typeface.class.getDeclaredMethod("setDefault", Typeface.class);
            setDefault.setAccessible(true);
            setDefault.invoke(null, defaultTypeface);
        } catch (Exception e) {
            Log.e(LOG_TAG, "default typeface not set: " + e);
        }
        try {
            Typeface sansSerif = Typeface.createFromAsset(context.getAssets(), sansSerifFontAsset);
            Field systemFontMap = Typeface.class.getDeclaredField("sSystemFontMap");
            systemFontMap.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<String, Typeface> fonts = (Map<String, Typeface>) systemFontMap.get(null);
            fonts.put("sans-serif", sansSerif);
        } catch (Exception e) {
            Log.e(LOG_TAG, "sans-serif typeface not set: " + e);
        }
    }
}
