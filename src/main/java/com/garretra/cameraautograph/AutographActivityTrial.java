/*
 * Sets the shared AppConfig.trial flag before the inherited onCreate runs, so onCreate starts the
 * trial loader.
 */
package com.garretra.cameraautograph;

import android.os.Bundle;

import com.garretra.cameraautograph.common.AppConfig;

public class AutographActivityTrial extends AutographActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		AppConfig.trial = true;
		super.onCreate(savedInstanceState);
	}
}
