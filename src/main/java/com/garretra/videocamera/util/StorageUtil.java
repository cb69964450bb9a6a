/*
 * Finds directories for saving recordings: a fixed default path from AppConfig, and a
 * removable-storage directory found through the platform's per-app external directories. The
 * removable lookup returns null when no removable volume is found.
 */
package com.garretra.videocamera.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.garretra.camera.settings.AppConfig;

import java.io.File;

public class StorageUtil {
    public static String getDefaultPath () {
        return AppConfig.timestampDirectory;
    }

    public static String getRemovableStoragePath (Context context) {
        String removableStoragePath = null;

        // From Lollipop on, each media directory is tested with isExternalStorageRemovable, and
        // the first removable one is used. Entries can be null while a volume is unavailable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            File[] paths = context.getExternalMediaDirs();
            for (File file : paths) {
                if (file != null) {
                    if (Environment.isExternalStorageRemovable(file)) {
                        removableStoragePath = file.getAbsolutePath();
                        break;
                    }
                }
            }
        } else {
            // Earlier releases have no removability test here, so the second DCIM files directory
            // is taken, since index 0 is the primary external storage.
            File[] paths = ContextCompat.getExternalFilesDirs(context, Environment.DIRECTORY_DCIM);
            if (paths != null) {
                if (paths.length > 1) {
                    if (paths[1] != null) {
                        removableStoragePath = paths[1].getAbsolutePath();
                    }
                }
            }
        }

        return removableStoragePath;
    }
}
