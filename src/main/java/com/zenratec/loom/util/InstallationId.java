/*
 * Provides one identifier per install: a random UUID written to an INSTALLATION file in the app's
 * files directory on first use and read back on later calls. The value is cached in a static
 * field, and the synchronized getter keeps concurrent first calls from creating the file twice.
 */
package com.zenratec.loom.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallationId {

    private static String installationId = null;

    public synchronized static String getInstallationId(Context context) {

        if (installationId == null) {

            File installationFile = new File(context.getFilesDir(), "INSTALLATION");

            try {
                if (!installationFile.exists()){
                    createInstallationFile(installationFile);
                }

                String s = readInstallationFile(installationFile);

                installationId = s;

            }
            catch (Exception e) {
                // Any I/O failure surfaces as an unchecked exception instead of a null id.
                throw new RuntimeException(e);
            }
        }

        return installationId;
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();

        // Decodes with the platform default charset, matching getBytes() in
        // createInstallationFile.
        return new String(bytes);
    }

    private static void createInstallationFile(File installation) throws IOException {

        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        try {
            out.write(id.getBytes());
        } finally {
            out.close();
        }
    }
}
