/*
 * Drives Google sign-in for one activity and coordinates it with a background sign-out. startLogin
 * either runs a resolution check with request code 2212 or calls startSignIn. startSignIn builds
 * the GoogleSignInClient once, shows a progress dialog, waits up to about 3 s for a running
 * sign-out, then launches the sign-in intent with request code 10086. onActivityResult routes that
 * result to login mode, which calls loginByChannel, or token mode, which calls bindTourist.
 * signOut and GoogleWaitThread share the volatile waiting and pendingWait flags with the sign-in
 * path.
 */
package com.valrelia.android.login.loginImp;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.valrelia.android.DynamicLoader;
import com.valrelia.android.login.LoginFacade;
import com.valrelia.android.model.TokenStore;
import com.valrelia.android.utils.DefaultUtils;
import com.valrelia.android.utils.ProgressDialogUtils;
import com.valrelia.android.utils.ResourceIds;
import com.valrelia.android.utils.ToastUtils;

public class GoogleLogin {

    private final int loginType = 1;
    /**
     * GoogleWaitThread sets this false while it waits for a client and true once signOut was
     * issued; a successful sign-in result also sets it false.
     */
    volatile boolean waiting = true;
    private boolean initialized = false;
    /**
     * True from signOut until GoogleWaitThread has issued the sign-out; startSignIn polls it
     * before launching the intent, and a successful result clears it.
     */
    volatile boolean pendingWait = false;
    FragmentActivity activity;
    GoogleSignInClient signInClient;
    LoginFacade.LoginListener listener;

    public GoogleLogin(FragmentActivity activity, LoginFacade.LoginListener listener) {
        this.listener = listener;
        this.activity = activity;
    }

    private void handleResolution(int requestCode) {
        if (DefaultUtils.isUserResolvable(activity, requestCode)) {
            startSignIn();
        } else {
            DefaultUtils.showResolutionError(activity, requestCode);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> resultTask) {
        // Both flags are cleared on success, so a later waitForPending returns at once.
        if (resultTask.isSuccessful()) {
            waiting = false;
            pendingWait = false;
            try {
                // getResult rethrows a task failure as ApiException; it is only printed, so no
                // toast or listener call follows.
                GoogleSignInAccount acct = resultTask.getResult(ApiException.class);
                if (acct != null) {
                    // Sends the Google account id and, in the third slot, the server auth code
                    // requested in initClient; 1 is the Google platform number.
                    DynamicLoader.taskLauncher.loginByChannel(
                            acct.getId(),
                            "",
                            acct.getServerAuthCode(),
                            "",
                            1,
                            new GoogleAccountListener(this, activity)
                    );
                } else {
                    ToastUtils.showToast(activity, activity.getString(ResourceIds.string.sdk_Alert_Login_SignInFail_STR));
                }
            } catch (ApiException e) {
                e.printStackTrace();
            }
        } else {
            // The failure path dismisses the dialog shown by startSignIn and appends the task
            // exception's message to the toast.
            ProgressDialogUtils.dismiss();
            ToastUtils.showToast(activity, (activity.getString(ResourceIds.string.sdk_Alert_Login_SignInFail_STR) + "（" + resultTask.getException().getMessage() + "）"));
        }
    }

    final void startLogin() {
        int mode = DefaultUtils.getLoginMode(activity);
        // Mode 1 runs a resolution check with code 2212, whose result returns through
        // onActivityResult; mode 0 signs in directly; other modes do nothing.
        if (mode == 1) {
            handleResolution(2212);
        } else if (mode == 0) {
            startSignIn();
        }
    }

    /**
     * Same flow as handleSignInResult, but it sends the stored access_token with the account value
     * to bindTourist.
     */
    private void handleTokenResult(Task<GoogleSignInAccount> resultTask) {
        if (resultTask.isSuccessful()) {
            waiting = false;
            pendingWait = false;
            try {
                GoogleSignInAccount acct = resultTask.getResult(ApiException.class);
                if (acct != null) {
                    // The stored access_token is read when the result arrives and sent first, with
                    // the server auth code in the third slot.
                    TokenStore tokenStore = new TokenStore(activity);
                    String accessToken = tokenStore.load().access_token;
                    DynamicLoader.taskLauncher.bindTourist(
                            accessToken,
                            "",
                            acct.getServerAuthCode(),
                            "",
                            1,
                            new GoogleTokenListener(this, activity)
                    );
                } else {
                    ToastUtils.showToast(activity, activity.getString(ResourceIds.string.sdk_Alert_Login_SignInFail_STR));
                }
            } catch (ApiException e) {
                e.printStackTrace();
            }
        } else {
            ProgressDialogUtils.dismiss();
            ToastUtils.showToast(activity, (activity.getString(ResourceIds.string.sdk_Alert_Login_SignInFail_STR) + "（" + resultTask.getException().getMessage() + "）"));
        }
    }

    private void startSignIn() {
        int googlePlayStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        // Without Play Services the status code is shown in a toast and nothing else runs, so
        // doBeforeLogin is not called.
        if (googlePlayStatus == ConnectionResult.SUCCESS) {
            initClient(activity);
            listener.doBeforeLogin();
            // The dialog is posted to the UI thread, so it may appear only after this method has
            // continued.
            activity.runOnUiThread(new GoogleProgressRunnable(this));
            // Blocks the calling thread until a pending sign-out is issued or about 3 s pass, so
            // the intent is not launched while GoogleWaitThread is still signing out.
            waitForPending();
            Intent signInIntent = signInClient.getSignInIntent();
            activity.startActivityForResult(signInIntent, 10086);
        } else {
            ToastUtils.showToast(activity, (activity.getString(ResourceIds.string.sdk_google_error) + "（" + googlePlayStatus + "）"));
        }
    }

    private void waitForPending() {
        long t0 = System.currentTimeMillis();
        long t1 = 0L;
        // Example: with pendingWait stuck true the loop sleeps 200 ms at a time and exits once
        // 3000 ms have passed, after about 15 rounds; with it false it returns at once.
        while (pendingWait && t1 < 3000) {
            SystemClock.sleep(200L);
            t1 = System.currentTimeMillis() - t0;
        }
    }

    public void signOut() {
        // Set before the thread starts, so a sign-in begun right after this call already sees a
        // pending sign-out.
        pendingWait = true;
        Thread mThread = new GoogleWaitThread(this);
        mThread.start();
    }

    /**
     * synchronized plus the initialized flag yield one client per instance even when
     * GoogleWaitThread and startSignIn call this at the same time.
     */
    public synchronized void initClient(FragmentActivity aActivity) {
        if (!initialized) {
            String serverClientId = aActivity.getString(ResourceIds.string.google_server_client_id);
            GoogleSignInOptions.Builder gsob = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
            gsob.requestScopes(new Scope("email"), new Scope("profile"));
            // The server auth code requested here is what both result handlers send to the server.
            gsob.requestServerAuthCode(serverClientId);
            gsob.requestEmail();
            GoogleSignInOptions gso = gsob.build();
            // created but never registered anywhere
            new GoogleConnectionFailedListener(this);
            signInClient = GoogleSignIn.getClient(aActivity, gso);
            initialized = true;
        }
    }

    public void bindLoginButton(boolean needConfirm, View mAccessView) {
        mAccessView.setOnClickListener(new GoogleClickListener(this, needConfirm));
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data, boolean isLoginMode) {
        if (requestCode == 10086) {
            // Request 10086 is the intent launched by startSignIn; isLoginMode picks login or
            // token handling, and true is returned either way.
            Task<GoogleSignInAccount> result = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (isLoginMode) {
                handleSignInResult(result);
            } else {
                handleTokenResult(result);
            }
            return true;
        } else if (requestCode == 2212) {
            // Result of the 2212 resolution: 1202 retries startSignIn, 1203 shows a toast, and any
            // other code is still claimed with true.
            if (resultCode == 1202) {
                startSignIn();
            } else if (resultCode == 1203) {
                ToastUtils.showToast(activity, activity.getString(ResourceIds.string.sdk_Alert_Login_AppFail_STR));
            }
            return true;
        }
        return false;
    }
}
