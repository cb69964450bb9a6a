/*
 * Shows the app name for the current edition and the installed version name.
 */
package com.garretra.camera;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.garretra.camera.settings.AppConfig;
import com.garretra.timestampcamera.R;

/**
 * The About screen of both settings screens: the app's name and version.
 */
public class AboutUsActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);

		((TextView) findViewById(R.id.textViewAppName)).setText(AppConfig.getAppName(AppConfig.trialVersion));

		// Stays empty if the package lookup fails, so the screen then shows only the version
		// label.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.textViewVersion)).setText(getString(R.string.version) + " " + version);
	}
}
