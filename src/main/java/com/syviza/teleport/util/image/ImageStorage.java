/*
 * Maps a numeric index to a storage folder and builds timestamped JPEG file names there. Indexes 0
 * to 4 get an imgs/<index> subfolder of the app's internal files directory, falling back to the
 * external cache directory when getFilesDir gives null. Index 5 uses a Teleport folder in the
 * public Pictures directory, and any other index an imgs/<index> subfolder of that folder.
 * Implementers supply the Context through a WeakReference; clearOldImages empties the folders for
 * indexes 0 to 4.
 */
package com.syviza.teleport.util.image;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.internal.DefaultConstructorMarker;

public interface ImageStorage {

    final class ImageStorageCompanion {
        private ImageStorageCompanion() {

        }

        public ImageStorageCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final class ImageStorageUtils {


        private static File getPicturesDirectory(ImageStorage imageStorage) {
            return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Teleport");
        }

        private static File getFilesDirectory(ImageStorage imageStorage) {
            Context context = imageStorage.getContextRef().get();
            return context != null ? context.getFilesDir() : null;
        }

        private static File getCacheDirectory(ImageStorage imageStorage) {
            Context context = imageStorage.getContextRef().get();
            return context != null ? context.getExternalCacheDir() : null;
        }

        // Indexes 0 to 4 live in internal storage, anything else in the public pictures folder
        private static File getBaseDirectory(ImageStorage imageStorage, long index) {
            File appDir;
            if (index == 2 || index == 1 || index == 0 || index == 3 || index == 4) {
                appDir = getFilesDirectory(imageStorage);
                if (appDir == null) {
                    return getCacheDirectory(imageStorage);
                }
                return appDir;
            }
            return getPicturesDirectory(imageStorage);
        }

        private static File getDirectory(ImageStorage imageStorage, long index) {
            File imgsDirectory = null;
            // Index 5 uses the base folder itself with no imgs subfolder, and a null base leaves
            // the result null.
            if (index == 5) {

                File directory = getBaseDirectory(imageStorage, 5);
                if (directory != null) {
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }
                    imgsDirectory = directory;
                }
            }
            else {
                File directory = new File(getBaseDirectory(imageStorage, index), "/imgs/" + index);
                imgsDirectory = directory;
                if (!imgsDirectory.exists()) {
                    imgsDirectory.mkdirs();
                }
            }
            return imgsDirectory;
        }

        public static File getImageFile(ImageStorage imageStorage, long index) {
            // Names carry the date and time of day, so within one index folder they collide only if
            // two files are requested in the same millisecond.
            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date());
            // The leading slash in the child name does not make it absolute: File joins it under
            // the parent folder.
            return new File(getDirectory(imageStorage, index), "/img_" + timestamp + ".jpg");
        }

        public static void clearOldImages(ImageStorage imageStorage) {
            // Only indexes 0 to 4 are cleared; index 5 and other public folders keep their files.
            // Each pass goes through getDirectory, so a missing folder is created before it is
            // listed.
            for (long i = 0; i <= 4; i++) {
                File directory = getDirectory(imageStorage, i);
                if (directory != null && directory.isDirectory()) {
                    File[] files = directory.listFiles();
                    int length = files.length;
                    for (int fileIndex = 0; fileIndex < length; fileIndex++) {
                        // File.delete removes files and empty folders only, so a non-empty nested
                        // folder would stay.
                        files[fileIndex].delete();
                    }
                }

                if (i == 4) {
                    break;
                }
            }
        }
    }

    ImageStorageCompanion Companion = new ImageStorageCompanion(null);

    public File getImageFile(long index);

    /**
     * A weak reference does not keep the Context alive; once it is cleared, the files and cache
     * lookups return null.
     */
    public WeakReference<Context> getContextRef();
}
