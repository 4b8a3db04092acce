/*
 * Builds a file URI under the app's folder on external storage, emptying that folder first so no
 * earlier files remain.
 */
package com.zenratec.loom.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class FileUtils {

    public static void clearDirectory(File file) {
        if (file.isDirectory()) {
            // Only direct children are deleted; a non-empty subdirectory stays.
            for (String child : file.list())
                new File(file, child).delete();
        }
    }

    public static Uri getExternalFileUri(Context context, String folder, String fileName, String extension) {

        // folder is appended without a separator, so it needs a leading slash.
        File mediaFile = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + folder);

        clearDirectory(mediaFile);

        if (!mediaFile.exists()) {
            mediaFile.mkdirs();
        }

        return Uri.fromFile(new File(mediaFile, fileName + extension));
    }
}
