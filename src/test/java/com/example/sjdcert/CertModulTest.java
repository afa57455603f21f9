/*
 * Drives the certificate jobs through Host.call with JSON argument strings and checks both the
 * JSON answers and what the portal recorded as installed. Each test gets a fresh Host that has
 * already answered init, and a test queues dialog PINs with host.pin before any job that needs
 * one. installed() ties the two sides together: the newest portal install record must name the
 * expected order and carry the serial that the token now reports. Request JSON is built by string
 * concatenation, so order ids and PINs must not contain quotes.
 */
package com.example.sjdcert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.telephony.TelephonyManager;
import android.util.Base64;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import host.Host;
import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CertModul's certificate lifecycle jobs as the uni-app host calls them, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CertModulTest {
    /**
     * JSON fragment without braces so it can be spliced into larger objects. A test swaps the
     * container by replacing every quoted "0" with "1", which works only while uiKeyIndex is the
     * sole value equal to "0".
     */
    private static final String APP = "\"szAppID\":\"demo\",\"appId\":\"demo-app\",\"secret\":\"demo-secret\",\"uiKeyIndex\":\"0\"";
    private Host host;

    @Before
    public void init() throws Exception {
        host = new Host();
        // assertAnswer compares whole objects, so any extra key in the init answer fails every
        // test here before it runs.
        assertAnswer("{\"code\":\"0\"}", host.call("init", "{\"weburl\":\"${portal}\"}"));
    }

    @After
    public void close() {
        host.close();
    }

    /** Calls an order job with the app's credentials, the order id and the PIN under {@code pinKey}. */
    private JSONObject order(String method, String orderid, String pinKey, String pin) throws Exception {
        // resetPassword reads its PIN under "pin" and the other order jobs read it under
        // "szPassword". For example, order("resetPassword", "P1001", "pin", "654321") sends
        // {...,"orderid":"P1001","pin":"654321"}.
        return host.call(method, "{" + APP + ",\"orderid\":\"" + orderid + "\",\"" + pinKey + "\":\"" + pin + "\"}");
    }

    /**
     * Queues the same PIN it sends. extra is a raw fragment that must begin with a comma, as in
     * ",\"testOne\":\"1\"".
     */
    private JSONObject down(String orderid, String extra) throws Exception {
        host.pin("123456");
        return host.call("downCert", "{" + APP + ",\"orderid\":\"" + orderid + "\",\"szPassword\":\"123456\"" + extra + "}");
    }

    private JSONObject read(String method, int type) throws Exception {
        return read(method, 0, type);
    }

    private JSONObject read(String method, int index, int type) throws Exception {
        // Index and type travel as JSON strings, not numbers.
        return host.call(method, "{\"uiKeyIndex\":\"" + index + "\",\"uiKeyType\":\"" + type + "\"}");
    }

    /**
     * The answer keys are spelled "starTime" and "endTime". MONTHS.between counts only whole
     * months: an end exactly one year after the start gives 12, and one second less gives 11.
     */
    private static long months(JSONObject info) {
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        return ChronoUnit.MONTHS.between(LocalDateTime.parse(info.getString("starTime"), f), LocalDateTime.parse(info.getString("endTime"), f));
    }

    private static void assertAnswer(String expected, JSONObject answer) {
        // JSONObject equality is map equality, so key order is irrelevant but every key and value
        // must match.
        assertEquals(JSON.parseObject(expected), answer);
    }

    private void assertFail(String msg, JSONObject answer) {
        // The whole answer is the assertion message, to help diagnosis. Keys other than code and
        // msg, such as msg1, are not checked.
        assertEquals(answer.toJSONString(), "1", answer.getString("code"));
        assertEquals(msg, answer.getString("msg"));
    }

    /** The certificate the portal was told of last; its serial must be the one now on the token. */
    private JSONObject installed(String orderid) throws Exception {
        return installed(orderid, 0);
    }

    /** As installed(orderid), for the certificate in key container index. */
    private JSONObject installed(String orderid, int index) throws Exception {
        // Uses the newest record, so call this straight after the job whose install it checks. It
        // throws if nothing has been recorded yet.
        JSONObject last = host.portal.installed.get(host.portal.installed.size() - 1);
        assertEquals(orderid, last.getString("orderid"));
        // Type 1 read of the chosen container; its serialNumber must match the portal record
        // exactly.
        JSONObject info = read("readCert", index, 1).getJSONObject("data");
        assertEquals(last.getString("serialNo"), info.getString("serialNumber"));
        return info;
    }

    @Test
    public void setupAndDevicePermissions() throws Exception {
        // requested() sees only the most recent permission request, so each job's request is
        // checked before the next job runs.
        assertEquals("0", host.call("getCamera", "{}").getString("code"));
        assertEquals(List.of(Manifest.permission.CAMERA), requested());
        // Only the permissions that getStorage requests are checked, not its answer.
        host.call("getStorage", "{}");
        assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE), requested());
        assertEquals("0", host.call("getPhone", "{}").getString("code"));
        assertEquals(List.of(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS), requested());
        // Before a line number is set on the telephony shadow, getPhoneNumber must fail. After it
        // is set, the same number must come back.
        assertFail("获取手机号失败", host.call("getPhoneNumber", "{}"));
        shadowOf(host.activity.getSystemService(TelephonyManager.class)).setLine1Number("13912345678");
        assertEquals("13912345678", host.call("getPhoneNumber", "{}").getJSONObject("data").getString("phoneNumber"));
        // init still succeeds when the extra "active" key is present.
        assertEquals("0", host.call("init", "{\"weburl\":\"${portal}\",\"active\":\"dev\"}").getString("code"));
    }

    private List<String> requested() {
        // The Robolectric activity shadow records the last requestPermissions call.
        return Arrays.asList(shadowOf(host.activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void downCertOnBothCaPaths() throws Exception {
        // The msg code differs by order: P1001 answers 010001 and C2001 answers 020001, and
        // C2001's issuer must contain its code.
        assertAnswer("{\"msg\":\"010001\",\"code\":\"0\"}", down("P1001", ""));
        JSONObject info = installed("P1001");
        assertTrue(info.getString("name"), info.getString("name").contains("CN=张三"));
        assertEquals(12, months(info));
        assertEquals("020001", down("C2001", "").getString("msg"));
        assertTrue(installed("C2001").getString("issuser").contains("020001"));
        // After the C2001 download, a type 2 read of container 0 also succeeds.
        assertEquals("0", read("readCert", 2).getString("code"));
        // With testOne set, the validity shrinks from 12 months to 1.
        assertEquals("010001", down("P1001", ",\"testOne\":\"1\"").getString("msg"));
        assertEquals(1, months(installed("P1001")));
    }

    @Test
    public void resetAndDownOnBothCaPaths() throws Exception {
        down("P1001", "");
        // The serial from the first download; resetAndDown must install a different one.
        String first = installed("P1001").getString("serialNumber");
        host.pin("123456");
        assertAnswer("{\"code\":\"0\"}", order("resetAndDown", "P1001", "szPassword", "123456"));
        assertNotEquals(first, installed("P1001").getString("serialNumber"));
        host.pin("123456");
        assertEquals("0", order("resetAndDown", "C2001", "szPassword", "123456").getString("code"));
        assertTrue(installed("C2001").getString("issuser").contains("020001"));
    }

    @Test
    public void certificateIssuedIntoAnotherContainerIsTheOneReported() throws Exception {
        // All order jobs in this test target container 1, and every check reads container 1.
        String app = APP.replace("\"0\"", "\"1\"");
        host.pin("123456");
        assertEquals("0", host.call("downCert", "{" + app + ",\"orderid\":\"P1001\",\"szPassword\":\"123456\"}").getString("code"));
        String first = installed("P1001", 1).getString("serialNumber");
        host.pin("123456");
        assertEquals("0", host.call("resetAndDown", "{" + app + ",\"orderid\":\"P1001\",\"szPassword\":\"123456\"}").getString("code"));
        assertNotEquals(first, installed("P1001", 1).getString("serialNumber"));
        // No PIN is queued before this updateCert, and it still succeeds.
        assertEquals("0", host.call("updateCert", "{" + app + ",\"orderid\":\"P1002\",\"szPassword\":\"123456\"}").getString("code"));
        assertTrue(installed("P1002", 1).getString("name").contains("CN=李四"));
        host.pin("123456");
        assertEquals("0", host.call("resetPassword", "{" + app + ",\"orderid\":\"P1001\",\"pin\":\"123456\"}").getString("code"));
        // Only checks that the portal record and the container's serial agree after the PIN reset.
        installed("P1001", 1);
    }

    @Test
    public void updateCertByOrderType() throws Exception {
        down("P1001", "");
        host.pin("123456");
        assertAnswer("{\"code\":\"0\"}", order("updateCert", "P1001", "szPassword", "123456"));
        installed("P1001");
        // No PIN is queued here; the one queued above was for the first update.
        assertEquals("0", order("updateCert", "P1002", "szPassword", "123456").getString("code"));
        assertTrue(installed("P1002").getString("name").contains("CN=李四"));
        assertEquals("0", order("updateCert", "C2002", "szPassword", "123456").getString("code"));
        assertTrue(installed("C2002").getString("name").contains("O=样例科技公司"));
        host.pin("123456");
        assertEquals("0", order("updateCert", "C2003", "szPassword", "123456").getString("code"));
        assertEquals(12, months(installed("C2003")));
        assertEquals("0", order("updateCert", "C2001", "szPassword", "123456").getString("code"));
        assertTrue(installed("C2001").getString("issuser").contains("020001"));
        // P1003 is refused for its order type and records no install.
        assertFail("订单类型错误", order("updateCert", "P1003", "szPassword", "123456"));
        // Six installs: the download plus the P1001, P1002, C2002, C2003 and C2001 updates.
        assertEquals(6, host.portal.installed.size());
    }

    @Test
    public void resetPasswordReissuesUnderTheNewPin() throws Exception {
        // The token first holds C2001 under PIN 123456; the reset then reissues P1001 under
        // 654321.
        down("C2001", "");
        host.pin("654321");
        assertAnswer("{\"code\":\"0\"}", order("resetPassword", "P1001", "pin", "654321"));
        installed("P1001");
        // The new PIN must now pass verification.
        assertEquals("0", host.call("verifyPassword", "{\"szPassword\":\"654321\"}").getString("code"));
        assertEquals("示例有限公司", host.call("getInfo", "{}").getJSONObject("data").getString("userName"));
    }

    @Test
    public void verifyAndChangePassword() throws Exception {
        down("P1001", "");
        assertAnswer("{\"code\":\"0\"}", host.call("verifyPassword", "{\"szPassword\":\"123456\"}"));
        assertFail("PIN码错误！", host.call("verifyPassword", "{\"szPassword\":\"000000\"}"));
        // A wrong old PIN fails, and the message reports the remaining tries.
        assertFail("修改失败，剩余次数4次", host.call("changePassword", "{\"szOldPassword\":\"000000\",\"szNewPassword\":\"654321\"}"));
        assertEquals("0", host.call("changePassword", "{\"szOldPassword\":\"123456\",\"szNewPassword\":\"654321\"}").getString("code"));
        host.pin("123456"); // the old PIN is refused at the gate, the new one is taken
        host.pin("654321");
        // The argument PIN is a dash, so success depends on the queued dialog PINs.
        assertEquals("0", order("updateCert", "P1002", "szPassword", "-").getString("code"));
        assertEquals("0", host.call("verifyPassword", "{\"szPassword\":\"654321\"}").getString("code"));
        assertFail("PIN码错误！", host.call("verifyPassword", "{\"szPassword\":\"123456\"}"));
    }

    @Test
    public void resetAndGetInfo() throws Exception {
        down("P1001", "");
        assertAnswer("{\"code\":\"0\",\"data\":{\"mobileNum\":\"13800000001\",\"userName\":\"张三\"}}", host.call("getInfo", "{}"));
        assertAnswer("{\"code\":\"0\"}", host.call("reset", "{}"));
        // After reset, getInfo still answers, but with an empty userName, and reading the
        // certificate fails with an error code.
        assertEquals("", host.call("getInfo", "{}").getJSONObject("data").getString("userName"));
        assertEquals("读取信息失败,错误码：983052", read("readCert", 1).getString("msg"));
    }

    @Test
    public void readCertificate() throws Exception {
        // Before any download, reading the certificate fails.
        assertFail("获取失败:f000c", read("getCertBase64", 1));
        down("P1001", "");
        JSONObject info = installed("P1001");
        for (String method : new String[] {"getCertBase64", "getCertInfo"}) {
            JSONObject data = read(method, 1).getJSONObject("data");
            assertEquals(info, data.getJSONObject("certinfo"));
            // The certificate comes as Base64 without line breaks. BigInteger.toString(16) gives
            // lowercase hex without leading zeros, so serialNumber must use that same form.
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(Base64.decode(data.getString("cert"), Base64.NO_WRAP)));
            assertEquals(info.getString("serialNumber"), cert.getSerialNumber().toString(16));
        }
    }

    @Test
    public void orderNotReadyIsRefused() throws Exception {
        // An order that is not ready fails every job, and no install is reported.
        assertAnswer("{\"msg\":\"下载失败，订单状态异常\",\"code\":\"1\",\"msg1\":\"000000\"}", order("downCert", "P1009", "szPassword", "123456"));
        assertFail("补发失败，订单状态异常", order("resetAndDown", "P1009", "szPassword", "123456"));
        assertFail("订单状态错误", order("updateCert", "P1009", "szPassword", "123456"));
        assertTrue(host.portal.installed.isEmpty());
    }

    @Test
    public void badSignatureIsRefusedByThePortal() throws Exception {
        // Only the secret is wrong. The portal refuses the download and the token stays empty.
        JSONObject answer = host.call("downCert", "{" + APP.replace("demo-secret", "wrong")
                + ",\"orderid\":\"P1001\",\"szPassword\":\"123456\"}");
        assertAnswer("{\"msg\":\"下载失败\",\"code\":\"1\",\"msg1\":\"000000\"}", answer);
        assertFail("获取失败:f000c", read("getCertBase64", 1));
    }

    @Test
    public void failedUserInfoUpdateStopsTheUpdate() throws Exception {
        down("P1001", "");
        // Six wrong verifications come before the update, which then fails.
        for (int i = 0; i < 6; i++) host.call("verifyPassword", "{\"szPassword\":\"000000\"}");
        int answers = host.answers.size();
        assertFail("更新失败，错误码：1048584", order("updateCert", "P1002", "szPassword", "123456"));
        // The job produces exactly one answer, its failure, and the portal still holds only the
        // first download's install.
        assertEquals(answers + 1, host.answers.size());
        assertEquals(1, host.portal.installed.size());
    }

    @Test
    public void refusedInstallReportFailsTheJob() throws Exception {
        // P1004 downloads fail even though msg1 carries the order's code. None of the four jobs
        // may leave an install record.
        assertAnswer("{\"msg\":\"下载失败\",\"code\":\"1\",\"msg1\":\"010001\"}", down("P1004", ""));
        host.pin("123456");
        assertFail("补发失败", order("resetAndDown", "P1004", "szPassword", "123456"));
        host.pin("123456");
        assertFail("更新失败", order("updateCert", "P1004", "szPassword", "123456"));
        host.pin("123456");
        assertFail("重置失败", order("resetPassword", "P1004", "pin", "123456"));
        assertTrue(host.portal.installed.isEmpty());
    }

    @Test
    public void cancelledPinDialogFailsTheDownload() throws Exception {
        // "cancel" is queued as the dialog's answer instead of a PIN.
        host.pin("cancel");
        JSONObject answer = order("downCert", "P1001", "szPassword", "123456");
        assertAnswer("{\"msg\":\"下载失败，错误码:983056\",\"code\":\"1\",\"msg1\":\"010001\"}", answer);
        assertTrue(host.portal.installed.isEmpty());
    }
}
