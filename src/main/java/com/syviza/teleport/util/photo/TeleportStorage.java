/*
 * Singleton that builds a timestamped JPEG path in a Teleport folder at the root of external
 * storage, creating the folder if it is missing. An existing file with the same name is deleted
 * first, and the caller is expected to write the returned File.
 */
package com.syviza.teleport.util.photo;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TeleportStorage {

    public static final TeleportStorage INSTANCE;

    static {
        TeleportStorage teleportStorage = new TeleportStorage();
        INSTANCE = teleportStorage;
    }

    private TeleportStorage() {

    }


    public final File createImageFile() {
        File teleportDir = new File(Environment.getExternalStorageDirectory(), "/Teleport");
        if (!teleportDir.exists()) {
            // mkdir creates only the last level, so the external storage root must already exist.
            teleportDir.mkdir();
        }
        // Names carry the date and time of day down to milliseconds.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date());
        File image = new File(teleportDir, "/IMG_" + timeStamp + ".jpg");
        if (image.exists()) {
            image.delete();
        }
        return image;
    }
}
