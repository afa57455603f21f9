/*
 * Variant with no user PIN check at login: activation passes a fixed value along with the user's
 * password, and authentication only sets the login state.
 */
package com.belrelor.xtkey.wrapper;

import android.content.Context;

public class WTXTImplementationNP extends WTXTImplementation {

    public WTXTImplementationNP(Context context) {
        super(context);
    }

    public void WTXT_ActivateUser(WTXTUserInfo userInfo, String password) throws WTXTException {
        isLogin = false;

        WTXTV0_ActivateUserWithPassword(userInfo, password.getBytes(), "88888888".getBytes());
        // Reached only if activation did not throw.
        WTXTV0_SetLocalPinMode(0);

    }


    @Override
    public void WTXT_UserAuthenticate() throws WTXTException {

        isLogin = true;
        storedPassword = "88888888".getBytes();
    }
}
