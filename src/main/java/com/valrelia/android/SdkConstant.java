/*
 * Supplies the built-in SDK identifiers through IConstant. DynamicLoader installs an instance
 * first and replaces it when the bundled jar provides its own class. Each getter returns one final
 * field, so the values never change at run time.
 */
package com.valrelia.android;

import com.valrelia.android.dynamic.IConstant;

public class SdkConstant implements IConstant {
    public final String sdkName = "ValreLia";
    public final boolean googleSdk = true;
    public final String sdkVersion = "1.7.0";
    public final String version = "v0.1";
    public final String platform = "3";
    public final String type = "1";
    @Override
    public String getSDK_NAME() { return sdkName; }
    @Override
    public boolean isGoogleSDK() { return googleSdk; }
    @Override
    public String getSDK_Version() { return sdkVersion; }
    @Override
    public String getVersion() { return version; }
    @Override
    public String getPLATFORM() { return platform; }
    @Override
    public String getTYPE() { return type; }
}
