/*
 * Keeps one non-negative counter in the default SharedPreferences file. The value is stored as the
 * device android_id followed by the count, run through DesCipher with the android_id as key.
 * readCount returns 0 when the entry is absent, decrypts to empty or holds no parsable number.
 * addCount and subtractCount read the count, adjust it, clamp it at zero and write it back.
 */
package com.garretra.camera.core;

import android.content.Context;
import android.provider.Settings;

import com.garretra.middletier.utility.DesCipher;
import com.garretra.middletier.utility.SharedPrefs;

public class UsageCounter {
    private static String storageKey = "ghdt57bTgdhs4a";

    public static int readCount(Context context) {
        int counter;
        String prefName = SharedPrefs.getSharedPrefsName();

        // Switches to the default preferences name only for this access and then restores the
        // caller's name, so other code keeps using its own file.
        SharedPrefs.resetSharedPrefsName();
        String val = SharedPrefs.getStringOrDefault(context, storageKey, "");
        SharedPrefs.setSharedPrefsName(prefName);
        String android_id = Settings.Secure.getString(context.getContentResolver(), "android_id");

        if (!val.equals("")) {
            String countStr = "";
            val = DesCipher.decrypt(val, android_id);

            if (val.equals("")) {
                counter = 0;
            } else {
                countStr = val.substring(android_id.length());

                try {
                    counter = Integer.parseInt(countStr);
                } catch (Exception e) {
                    counter = 0;
                }
            }
        } else {
            counter = 0;
        }

        return counter;
    }

    public static int subtractCount(Context context, int count) {
        return addCount(context, -count);
    }

    public static int addCount(Context context, int count) {
        String android_id = Settings.Secure.getString(context.getContentResolver(), "android_id");
        int counter = readCount(context) + count;
        // For example, a stored 3 with subtractCount(5) gives -2, which is clamped to 0.
        counter = Math.max(counter, 0);
        String val = DesCipher.encrypt(android_id + counter, android_id);

        String prefName = SharedPrefs.getSharedPrefsName();
        SharedPrefs.resetSharedPrefsName();
        SharedPrefs.putString(context, storageKey, val);
        SharedPrefs.setSharedPrefsName(prefName);

        return counter;
    }
}
