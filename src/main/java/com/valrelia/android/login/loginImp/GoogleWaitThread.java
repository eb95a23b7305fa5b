/*
 * Background thread started by GoogleLogin.signOut: it makes sure the sign-in client exists, calls
 * signOut on it, then clears pendingWait so a waiting startSignIn can continue.
 */
package com.valrelia.android.login.loginImp;

import android.os.SystemClock;

class GoogleWaitThread extends Thread {

    final GoogleLogin googleLogin;

    GoogleWaitThread(GoogleLogin gl) {
        super();
        googleLogin = gl;
    }

    @Override
    public void run() {
        googleLogin.initClient(googleLogin.activity);
        googleLogin.waiting = false;
        // Loops until a client is available; since initClient has just run, the first pass
        // normally issues signOut and ends the loop.
        while (!googleLogin.waiting) {
            if (googleLogin.signInClient != null) {
                googleLogin.signInClient.signOut();
                googleLogin.waiting = true;
            }

            if (!googleLogin.waiting) {
                SystemClock.sleep(300L);
            }
        }
        // Cleared right after signOut is called, without waiting on the task it returns.
        googleLogin.pendingWait = false;
    }
}
