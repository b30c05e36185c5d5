/*
 * Reads the app's own version name and version code from the package manager into a small holder
 * with getters only.
 */
package uk.co.syrodex.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class ConfigUtils {

	private static final String TAG = "ConfigUtils";
	
    /**
     * Logs and returns null if the package manager cannot find this app's own package; otherwise
     * both fields are filled.
     */
    public static ConfigUtils.VersionInfo getReadableVersionString(Context context) {
        VersionInfo version = new VersionInfo();

        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version.version = packageInfo.versionName;
            version.versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "App version cannot be found!");
            return null;
        }

        return version;
    }

    /**
     * Fields stay null unless the enclosing class fills them, since nothing outside it can set
     * them.
     */
    public static class VersionInfo {

        private String version = null;
        private Integer versionCode = null;

        public String getVersion() {
            return version;
        }

        public Integer getVersionCode() {
            return versionCode;
        }
    }
}
