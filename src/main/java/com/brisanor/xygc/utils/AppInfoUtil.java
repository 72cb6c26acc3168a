/*
 * Reads the version code that the package manager reports for an installed package, chosen by
 * name, and returns 0 when no package by that name is found.
 */
package com.brisanor.xygc.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfoUtil {
    //获取app中声明的版本号
    public static int getAppVersionCode(Context context, String packageName)
    {
        // Stays 0 when the lookup throws, so a caller sees a missing package the same way as a
        // real version code of 0.
        int versionCode = 0;
        try
        {
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;


        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return versionCode;
    }
}
