/*
 * Checks whether the Twitter app is installed by asking the package manager for its package.
 */
package com.jp.kakisoft.tweet;

import android.app.Activity;
import android.content.pm.PackageManager;

public class TweetUtil {
    private static final String TWITTER_PACKAGE = "com.twitter.android";

    public static boolean appInstalledOrNot(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        boolean app_installed = false;
        try {
            // This throws when the package is absent, which the catch turns into false.
            pm.getPackageInfo(TWITTER_PACKAGE, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (Exception e) {
            app_installed = false;
        }
        return app_installed;
    }
}
