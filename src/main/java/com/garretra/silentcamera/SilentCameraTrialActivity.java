/*
 * Starts the shared camera activity as the trial edition, with ads, in silent mode, setting both
 * flags before the base onCreate runs.
 */
package com.garretra.silentcamera;

import android.os.Bundle;

import com.garretra.camera.AACameraActivity;
import com.garretra.camera.settings.AppConfig;

public class SilentCameraTrialActivity extends AACameraActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppConfig.trialVersion = true;
        silentMode = true;
        super.onCreate(savedInstanceState);
    }
}
