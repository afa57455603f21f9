/*
 * Robolectric tests that the two wxapi callback activities, started with a command-type extra,
 * finish during onCreate. They also check that the pay activity reports a cancelled result marked
 * unpaid.
 */
package zenraLio.SZT.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXCallbackTest {
    private static Intent callback(Class<?> activity) {
        // An intent to the given activity carrying _wxapi_command_type 1, the only input either
        // test supplies.
        return new Intent(RuntimeEnvironment.getApplication(), activity).putExtra("_wxapi_command_type", 1);
    }

    @Test
    public void signInCallbackStartsAndFinishes() {
        Activity a = Robolectric.buildActivity(WXEntryActivity.class, callback(WXEntryActivity.class)).create().get();
        assertTrue(a.isFinishing());
    }

    @Test
    public void payCallbackAnswersUnpaidAndFinishes() {
        Activity a = Robolectric.buildActivity(WXPayEntryActivity.class, callback(WXPayEntryActivity.class)).create().get();
        assertTrue(a.isFinishing());
        // Only create() is driven, so the result code and the payResult extra must already be set
        // by then.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals("unpaid", shadowOf(a).getResultIntent().getStringExtra("payResult"));
    }
}
