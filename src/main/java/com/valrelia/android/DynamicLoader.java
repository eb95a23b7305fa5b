/*
 * Holds the SDK's replaceable implementations in static fields that the request threads read, and
 * fills them in loadDynamic. The built-in versions are installed first, so every field is set even
 * when the bundled jar cannot be used. The jar is then copied from the app's assets into private
 * storage and loaded with a DexClassLoader whose parent is the app's class loader, and classes
 * from it replace constant, utils and authApi. taskLauncher and contextHelper keep the singletons
 * bound to the given activity; loadDynamic must run before any thread reads these fields.
 */
package com.valrelia.android;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.valrelia.android.api.AuthApi;
import com.valrelia.android.api.SdkApiClient;
import com.valrelia.android.dynamic.IConstant;
import com.valrelia.android.dynamic.IUtils;
import com.valrelia.android.helper.ContextHelper;
import com.valrelia.android.helper.SdkTaskLauncher;
import com.valrelia.android.utils.DefaultUtils;
import com.valrelia.android.utils.LogUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DynamicLoader {
    public static IConstant constant = null;
    public static IUtils utils = null;
    public static AuthApi authApi = null;
    public static SdkTaskLauncher taskLauncher = null;
    public static ContextHelper contextHelper = null;
    // Installs the built-in implementations, then replaces them with those from the bundled DExt.jar if it can be loaded
    @SuppressLint("NewApi")public static void loadDynamic(Activity context) {
        constant = new SdkConstant();
        utils = new DefaultUtils();
        authApi = new SdkApiClient();
        contextHelper = ContextHelper.getInstance().setContext(context);
        taskLauncher = SdkTaskLauncher.getInstance().setContext(context);
        // The copy goes under the app's files directory at jars/<package name>/DExt.jar and is
        // rewritten on every call, because any existing file is deleted first.
        String dexPath = context.getFilesDir().getAbsolutePath() + "/jars/" + context.getPackageName() + "/DExt.jar";
        try {
            File jarFile = new File(dexPath);
            // The asset is opened before the old copy is deleted. A missing DExt.jar therefore
            // throws IOException here, and the method returns with only the built-ins installed.
            InputStream inputStream = context.getResources().getAssets().open("DExt.jar");
            if (jarFile.exists()) jarFile.delete();
            if (!jarFile.getParentFile().exists()) jarFile.getParentFile().mkdirs();
            if (jarFile.createNewFile()) {
                byte[] buffer = new byte[1024];
                FileOutputStream fileOutputStream = new FileOutputStream(jarFile);
                int len = 0;
                // Copies in 1024-byte chunks until read returns -1. Only len bytes are written
                // each pass, so a short final read of, say, 300 bytes adds exactly 300.
                while (true) {
                    len = inputStream.read(buffer);
                    if (len == -1) break;
                    else {
                        fileOutputStream.write(buffer, 0, len);
                    }
                }
                fileOutputStream.close();
            }
            inputStream.close();
        } catch (IOException e) {
            LogUtils.d("load dynamic fail, jar file not exist or other io exception");
            // Returning here skips class loading entirely, so the built-in implementations stay in
            // place.
            return;
        }
        String optimizedDirectory = context.getCacheDir().getAbsolutePath() + "/sdkCache";
        File optimizedDirFile = new File(optimizedDirectory);
        if (optimizedDirFile.exists()) optimizedDirFile.delete();
        optimizedDirFile.mkdirs();
        DexClassLoader classLoader = new DexClassLoader(dexPath, optimizedDirectory, null, context.getClassLoader());
        // The classes are loaded and cast in turn. If one fails, the fields assigned before it
        // keep the loaded versions and the rest keep the built-ins, and nothing is logged.
        try {
            constant = (IConstant) (classLoader.loadClass("com.valrelia.android.DConstant").newInstance());
            utils = (IUtils) (classLoader.loadClass("com.valrelia.android.utils.DUtils").newInstance());
            authApi = (AuthApi) (classLoader.loadClass("com.valrelia.android.api.DBSGameSdkAuthApi").newInstance());
        } catch (ClassNotFoundException e) {
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }
    }
}
