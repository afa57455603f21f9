// A stand-in for DCloud's WeChat payment callback activity, not the real one: payment is not rebuilt.
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Started by WeChat with a payment callback intent; it answers unpaid and finishes. */
public class AbsWXPayCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = new Intent(getIntent()).putExtra("payResult", "unpaid");
        setResult(RESULT_CANCELED, answer);
        finish();
    }
}
