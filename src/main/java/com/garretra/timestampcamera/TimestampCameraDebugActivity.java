/*
 * Turns on CameraConfig.debug before delegating to the camera activity's onCreate, so the flag is
 * already set when the inherited setup runs.
 */
package com.garretra.timestampcamera;

import android.os.Bundle;

import com.garretra.camera.AACameraActivity;
import com.garretra.camera.common.CameraConfig;

public class TimestampCameraDebugActivity extends AACameraActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		CameraConfig.debug = true;
		super.onCreate(savedInstanceState);
	}
}
