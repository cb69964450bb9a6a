package compat;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageInfoHelper {

	/** The package's info, or null when the package is not installed. */
	public static PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags) {
		try {
			return pm.getPackageInfo(packageName, flags);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
