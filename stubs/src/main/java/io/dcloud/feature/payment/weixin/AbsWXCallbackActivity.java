// A stand-in for DCloud's WeChat sign-in/share callback activity, not the real one: sign-in is not rebuilt.
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

/** Started by WeChat with a callback intent; it takes the intent in and finishes. */
public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }
}
