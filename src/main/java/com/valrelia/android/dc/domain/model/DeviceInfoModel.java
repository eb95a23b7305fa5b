/*
 * handerDevice reads the device id, model, brand, OS release, package name and app version; until
 * it is called, every field is null.
 */
package com.valrelia.android.dc.domain.model;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * The device and app fields sent with each upload; DcDataUtils.fillDevice copies them into the
 * DataUpModel fields of the same name.
 */
public class DeviceInfoModel {

    private String device_id;
    private String device_model;
    private String device_brand;
    private String os_version;
    private String package_name;
    private String app_version;

    public void handerDevice(Context context) {
        // Settings.Secure returns null when ANDROID_ID is unset, which leaves device_id null.
        device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        device_model = Build.MODEL;
        device_brand = Build.BRAND;
        os_version = Build.VERSION.RELEASE;
        package_name = context.getPackageName();
        try {
            // Any lookup failure, such as an unknown package name, is caught so the other fields
            // stay filled.
            app_version = context.getPackageManager().getPackageInfo(package_name, 0).versionName;
        } catch (Exception e) {
            // no version: the field is left out
        }
    }
}
