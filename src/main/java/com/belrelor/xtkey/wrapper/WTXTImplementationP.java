/*
 * Variant that logs in only after WTXTV0_VerifyPassword accepts the password.
 */
package com.belrelor.xtkey.wrapper;

import android.content.Context;

public class WTXTImplementationP extends WTXTImplementation {
    public WTXTImplementationP(Context context) {
        super(context);
    }


    @Override
    public void WTXT_VerifyPassword(final String password, int[] retries) throws WTXTException {

        WTXTUInt remainCount = new WTXTUInt();

        try{
            WTXTV0_VerifyPassword(password.getBytes(), remainCount);

            isLogin = true;
            storedPassword = password.getBytes();


        }catch(WTXTException e) {

            // On failure, the remaining tries go to retries[0] when the caller gave a non-empty
            // array, and then the same exception is rethrown, leaving isLogin unchanged.
            if(retries!= null && retries.length > 0)
                retries[0] = remainCount.value;


            throw e;
        }
    }


}
