/*
 * Hosts the Unity player view and forwards lifecycle, focus, configuration, memory and input
 * events to it. onCreate also publishes the activity in a static field that the permission code in
 * ValreLiaCenter and the dialog listeners use. Permission results for request code 100 are
 * inspected per permission but only logged.
 */
package com.calravik.callback;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer player;
    /**
     * Set at the end of onCreate and never cleared, so it is null until the first activity is
     * created; readers such as requestRuntimePermissions and the dialog listeners need onCreate to
     * have run.
     */
    public static Activity activity;

    // Setup activity layout
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this has to come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // The lifecycle and input overrides below all dereference player, so they rely on this
        // assignment having run.
        player = new UnityPlayer(this);
        setContentView(player);
        player.requestFocus();

        activity = this;
    }

    // Quit Unity
    @Override
    protected void onDestroy() {
        player.destroy();
        super.onDestroy();
    }

    // Pause Unity
    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
    }

    // Resume Unity
    @Override
    protected void onResume() {
        super.onResume();
        player.resume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d("onRequestPermissionsResult", "_____________"+requestCode);

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only code 100, the one requestRuntimePermissions uses, is handled; code 15 from the
        // dialog listeners falls through with no action.
        switch (requestCode) {
            case 100: {

                // permissions and grantResults run in parallel, and the length check guards
                // against an empty or shorter result array, such as when the request is cancelled.
                for(int i=0 ;i<permissions.length; i++){
                    if(Manifest.permission.READ_PHONE_STATE.equals(permissions[i])){
                        Log.d("READ_PHONE_STATE", "------------  permissions:" + permissions[i]);

                        // Neither outcome triggers any further action or reports anything back
                        // through ValreLiaCallBack.
                        if (grantResults.length > i && grantResults[i] == PackageManager.PERMISSION_GRANTED)
                        {
                            // 权限被授予
                        }
                        else
                        {
                            // 权限不被授予 || 系统弹出框
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayerActivity.this, permissions[i]);
                        }
                    }

                    if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])){
                        Log.d("WRITE_EXTERNAL_STORAGE", "------------  permissions:" + permissions[i]);

                        if (grantResults.length > i && grantResults[i] == PackageManager.PERMISSION_GRANTED)
                        {
                            // 权限被授予
                        }
                        else
                        {
                            // 权限不被授予 || 系统弹出框
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayerActivity.this, permissions[i]);
                        }
                    }

                    if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])){
                        Log.d("WRITE_EXTERNAL_STORAGE", "------------  permissions:" + permissions[i]);

                        if (grantResults.length > i && grantResults[i] == PackageManager.PERMISSION_GRANTED)
                        {
                            // 权限被授予
                        }
                        else
                        {
                            // 权限不被授予 || 系统弹出框
                            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayerActivity.this, permissions[i]);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        player.configurationChanged(newConfig);
    }

    // Notify Unity of the focus change.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        player.windowFocusChanged(hasFocus);
    }

    // Force event injection by overriding dispatchKeyEvent().
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE events go straight to the player; other key events take the normal
        // dispatch path and reach onKeyDown or onKeyUp, which inject them.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return player.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)     { return player.injectEvent(event); }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)   { return player.injectEvent(event); }
    /**
     * Touch events the view hierarchy leaves unhandled land here, and the player's return value
     * becomes the handled flag.
     */
    @Override public boolean onTouchEvent(MotionEvent event)          { return player.injectEvent(event); }
    /*API12*/ @Override public boolean onGenericMotionEvent(MotionEvent event)  { return player.injectEvent(event); }

    @Override protected void onStart() {
        super.onStart();
        player.start();
    }


    @Override protected void onStop() {
        super.onStop();
        player.stop();
    }


    @Override public void onLowMemory() {
        super.onLowMemory();
        player.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the running-critical level is forwarded as low memory; other trim levels are
        // ignored.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            player.lowMemory();
        }
    }

    /**
     * Without setIntent, getIntent would keep returning the intent that first started the
     * activity.
     */
    @Override protected void onNewIntent(Intent intent)
    {
        // Replace the stored intent with the newest one.
        setIntent(intent);
    }
}
