/*
 * Exit confirmation screen for a calling game. onCreate reads the caller's process id and, for the
 * "gameout" intent, wires the confirm and cancel buttons. Every way out goes through
 * finishWithResult. That method can store a JSON result in LoginHelper.resultMap under the
 * caller's id. It then wakes whatever waits on the matching lock in LoginHelper.lockMap and closes
 * the screen. Confirm and the back key store a result of 1; cancel stores nothing.
 */
package com.valrelia.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrelia.android.ValreLia;
import com.valrelia.android.helper.LoginHelper;
import com.valrelia.android.utils.LogUtils;
import com.valrelia.android.utils.ResourceIds;
import com.valrelia.android.widget.RoundImageViewByXfermode;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends BaseActivity {
    private Context context;
    private View rootView;
    private RoundImageViewByXfermode roundImage;
    private TextView messageView;
    private Button confirmButton, cancelButton;
    private Bundle extras;
    private int callingPid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a ValreLia instance the screen closes before any layout is set.
        if (ValreLia.getInstance() == null) {
            finish();
            return;
        }
        setContentView(ResourceIds.LayoutIds.activity_exit);
        context = this;
        rootView = findViewById(ResourceIds.LayoutIds.exit_content);
        messageView = (TextView) findViewById(ResourceIds.ViewIds.exit_message);

        extras = getIntent().getExtras();
        if (extras != null) {
            try {
                // Stays 0 if the key is missing or reading it fails; this value is then used as
                // the key into both LoginHelper maps.
                callingPid = extras
                        .getInt("CallingPid");
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
            String intentString = extras.getString("intent");
            // Only the "gameout" intent binds the buttons; any other value leaves the message and
            // buttons untouched.
            if (intentString.equals("gameout")) {
                messageView.setText(ResourceIds.StringIds.exit_game_prompt);
                roundImage = (RoundImageViewByXfermode) findViewById(ResourceIds.ViewIds.exit_image);
                confirmButton = (Button) findViewById(ResourceIds.ViewIds.exit_confirm);
                cancelButton = (Button) findViewById(ResourceIds.ViewIds.exit_cancel);
                confirmButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Result 1 with a user-exit message tells the caller that the player chose
                        // to leave.
                        final JSONObject result = new JSONObject();
                        try {
                            result.put("result", 1);
                            result.put("message", "用戶退出遊戲");
                        } catch (JSONException e) {
                            LogUtils.printExceptionStackTrace(e);
                        }
                        finishWithResult(result);
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No result: the waiting caller wakes and the game goes on.
                        finishWithResult(null);
                    }
                });
            }
        }

    }

    /**
     * The result must be in resultMap before notifyAll, so a woken waiter can read it. If lockMap
     * has no lock for callingPid, synchronizing on null throws NullPointerException. The catch
     * absorbs it, and the screen still finishes.
     */
    protected void finishWithResult(JSONObject json) {
        if (json != null) {
            LoginHelper.resultMap
                    .put(callingPid, json.toString());
        }
        Integer lock = LoginHelper.lockMap.get(callingPid);
        try {
            synchronized (lock) {
                lock.notifyAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * The back key counts as confirming the exit and stores the same result as the confirm button.
     */
    @Override
    public void onBackPressed() {
        final JSONObject result = new JSONObject();
        try {
            result.put("result", 1);
            result.put("message", "用戶退出遊戲");
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
        finishWithResult(result);
    }

}
