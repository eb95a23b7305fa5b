/*
 * Copies an image file into the DCIM/ScreenShots folder on external storage for a Unity app and
 * asks the media scanner to index it. Unity's current Activity is found through reflection in
 * getActivity and then cached. SaveImage first sets the shared context, then checks storage
 * permissions, decodes the source file, writes it back as JPEG and reports the outcome with Toast
 * messages. getPrimission depends on getPackageName, which reads context, so context has to be
 * assigned before the permission check runs.
 */
package com.example.saveimagelibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

public class SaveImageActivity {
    private static SaveImageActivity sharedInstance = null;
    /**
     * Filled in lazily by getActivity and kept after that; the Toasts in SaveImage pass this field
     * directly, so getActivity must already have run.
     */
    private static Activity unityActivity;
    /**
     * Holds the application context. SaveImage and scanFile assign it first, and getPackageName
     * reads it.
     */
    public static Context context;

    public static void CheckFile(String path) {
        // 外部存储已挂载时才创建目录
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            File dir = new File(path);
            if (!dir.exists()) dir.mkdirs();
        }
    }

    /**
     * picPath is the image to read. filePath is only a file name, which is placed under
     * DCIM/ScreenShots. success and error are the Toast texts shown to the user.
     */
    public static void SaveImage(String picPath, String filePath, String success, String error) {
        context =  getActivity().getApplicationContext();

        // If the permission check fails, the method returns without showing any Toast.
        boolean isOK = getPrimission();

        if (!isOK){
            return;
        }

        String path = Environment.getExternalStorageDirectory()+"/DCIM/ScreenShots";
        CheckFile(path);
        // For example, a filePath of "a.jpg" becomes "<external storage>/DCIM/ScreenShots/a.jpg".
        // Any file with that name is overwritten.
        filePath = path + "/" + filePath;

        //读取本地图片
        Bitmap foreBitmap = BitmapFactory.decodeFile(picPath);
        // decodeFile returns null when the source is missing or cannot be decoded.
        if (foreBitmap == null) {
            Toast.makeText(unityActivity, error, Toast.LENGTH_SHORT).show();
            return;
        }
        // 保存图片
        File f = new File(filePath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            Log.w("cat",e.toString());
            Toast.makeText(unityActivity, error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The image is always re-encoded as JPEG at the highest quality, 100, whatever format the
        // source had.
        foreBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

        try {
            fos.flush();
        } catch (IOException e) {
            Log.w("cat",e.toString());
            Toast.makeText(unityActivity, error, Toast.LENGTH_SHORT).show();
        }

        try {
            // If close fails, the method returns before recycling the bitmap and before the scan
            // broadcast.
            fos.close();
        } catch (IOException e) {
            Log.w("cat",e.toString());
            Toast.makeText(unityActivity, error, Toast.LENGTH_SHORT).show();
            return;
        }
        //释放内存
        foreBitmap.recycle();

        //提醒用户图片保存成功
        Toast.makeText(unityActivity, success, Toast.LENGTH_SHORT).show();

        //刷新系统相册
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));

    }

    // 通知媒体库扫描文件
    public static void scanFile(String path) {
        // Shows a fixed Toast text. The success and error texts that SaveImage takes are not used
        // here.
        context =  getActivity().getApplicationContext();

        // 提示用户保存成功
        Toast.makeText(context, "保存到相册", Toast.LENGTH_SHORT).show();

        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(path));
        intent.setData(uri);
        getActivity().sendBroadcast(intent);
    }

    //获取unity当前的Activity实例
    private static Activity getActivity() {
        try {
            if(unityActivity == null) {
                // Reads the static field currentActivity of Unity's UnityPlayer class. Because the
                // field is static, the object passed to get is ignored. Lookup errors are
                // swallowed, so the method returns null.
                Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
                Field activityField = unityPlayerClass.getDeclaredField("currentActivity");
                unityActivity = (Activity) activityField.get(unityPlayerClass);
            }
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {
        }
        return unityActivity;
    }

    /** 获取包名*/
    public static String getPackageName() {
        try {
            // Uses context, so it depends on a caller having set it. Any exception is logged and
            // gives null.
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (Exception e) {
            Log.e("Unity", "------------ getPackageName error");
        }
        return  null;
    }

    /** 检测读/写文件权限*/
    public static boolean getPrimission() {
        // Returns true right away when both read and write are granted. Otherwise, on API 23 and
        // up, it requests both with request code 15, then checks again and returns that result.
        String packageName = getPackageName();
        PackageManager pm = getActivity().getPackageManager();
        boolean canWrite = (PackageManager.PERMISSION_GRANTED ==
                pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", packageName));
        boolean canRead = (PackageManager.PERMISSION_GRANTED ==
                pm.checkPermission("android.permission.READ_EXTERNAL_STORAGE", packageName));
        if (canWrite && canRead) {
        } else {
            /** Android6.0 后请求动态创建读写文件权限*/
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //申请读写外部存储权限
                int REQUEST_EXTERNAL_STORAGE = 15;
                String[] PERMISSIONS_STORAGE = {
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE"
                };
                // requestPermissions does not wait for the user's answer, so the recheck below
                // sees the state at the moment of the call.
                getActivity().requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }
            boolean canWriteNow = (PackageManager.PERMISSION_GRANTED ==
                    pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", packageName));
            boolean canReadNow = (PackageManager.PERMISSION_GRANTED ==
                    pm.checkPermission("android.permission.READ_EXTERNAL_STORAGE", packageName));
            return canWriteNow && canReadNow;
        }
        return true;
    }

}
