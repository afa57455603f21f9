// Stands in for the uni-app runtime's host side (the app that loads the native modules into its Activity and
// calls their @UniJSMethods from JavaScript) and for the user at the screen, who answers the PIN dialog and the
// fingerprint prompt (the static methods below, which the tests use too).
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;
import com.belrelor.xtkey.wrapper.R;
import com.example.sjdcert.CertModul;
import com.huawei.hms.hmsscankit.ScanUtil;
import host.portal.Portal;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.ModuleInstance;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.uts.UTSAndroid;
import io.dcloud.uts.UTSCallback;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;
import uts.sdk.modules.limeScan.IndexKt;
import uts.sdk.modules.limeScan.ScanCodeOptionJSONObject;

/**
 * Runs script steps against the modules, one a line: {@code call <method> <json options>},
 * {@code pin <digits>|cancel} (the answer to the next PIN dialog), {@code phone <number>} (the device's own number), {@code peer <name> hex|pc|p7
 * <cert Base64> <text>} (text encrypted to a certificate by {@link Peer}, kept as {@code ${name}}),
 * {@code scan <json options>} (the limeScan plug-in's scanCodeByJs), {@code camera <image file>} (what the scan
 * camera sees), {@code permission grant|deny <permission...>} ("camera" stands for android.permission.CAMERA);
 * {@code #} starts a comment line. A new step is one more entry in {@link #steps}.
 * Must be used on the Robolectric main thread.
 */
public class Host implements AutoCloseable {
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final Portal portal = new Portal();
    private final List<UniModule> modules = List.of(new CertModul());
    /** Every callback's JSON, in the order they arrived. */
    public final List<JSONObject> answers = new CopyOnWriteArrayList<>();
    private final Map<String, Step> steps = new HashMap<>();
    /** Values for "${name}" or "${name.path}" in call options: the last answer of each method, peer texts. */
    private final Map<String, Object> vars = new HashMap<>();
    private final Deque<String> pins = new ArrayDeque<>();
    private final long limitMs = Long.getLong("host.timeout", 60_000L);
    private boolean failed;

    interface Step {
        void run(String args) throws Exception;
    }

    public Host() throws IOException {
        for (UniModule m : modules) m.mWXSDKInstance = new ModuleInstance(activity);
        steps.put("call", args -> {
            String[] p = args.split("\\s+", 2);
            call(p[0], p.length > 1 ? p[1] : "{}");
        });
        steps.put("pin", pins::add);
        steps.put("phone", n -> shadowOf(activity.getSystemService(TelephonyManager.class)).setLine1Number(n));
        steps.put("peer", args -> {
            String[] p = expand(args).split("\\s+", 4);
            vars.put(p[0], Peer.encrypt(p[1], p[2], p[3]));
        });
        UTSAndroid.setUniActivity(activity);
        steps.put("scan", this::scan);
        steps.put("camera", f -> System.setProperty(ScanUtil.CAMERA_IMAGE, Path.of(f).toAbsolutePath().toString()));
        steps.put("permission", args -> {
            String[] p = args.split("\\s+");
            String[] names = new String[p.length - 1];
            for (int i = 1; i < p.length; i++) names[i - 1] = p[i].contains(".") ? p[i] : "android.permission." + p[i].toUpperCase();
            switch (p[0]) {
                case "grant" -> shadowOf(activity.getApplication()).grantPermissions(names);
                case "deny" -> shadowOf(activity.getApplication()).denyPermissions(names);
                default -> throw new IllegalArgumentException("permission " + p[0]);
            }
        });
    }

    /** Runs a script file; true when every step ran and every call was answered in time. */
    public boolean run(Path script) throws Exception {
        System.out.println("portal stand-in at " + portal.url());
        for (String line : Files.readAllLines(script)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String[] p = line.split("\\s+", 2);
            Step step = steps.get(p[0]);
            if (step == null) {
                System.out.println("unknown step: " + p[0]);
                failed = true;
            } else {
                step.run(p.length > 1 ? p[1] : "");
            }
        }
        return !failed;
    }

    /** Queues the answer ("123456" or "cancel") to the next PIN dialog. */
    public void pin(String answer) {
        pins.add(answer);
    }

    /**
     * Calls a module's JS method as the runtime does (options in JSON; "${portal}" stands for the portal's
     * base URL, "${method.data.key}" for a value of that method's last answer) and waits for its first
     * callback, answering PIN dialogs meanwhile; then waits until the job's own threads end, so later
     * callbacks are printed under this call (all within host.timeout ms). Returns the first callback's
     * JSON, or null when none came.
     */
    public JSONObject call(String name, String json) throws Exception {
        JSONObject options = JSON.parseObject(expand(json));
        UniModule module = null;
        Method method = null;
        for (UniModule m : modules) {
            for (Method x : m.getClass().getMethods()) {
                if (x.getName().equals(name) && x.isAnnotationPresent(UniJSMethod.class)) {
                    module = m;
                    method = x;
                }
            }
        }
        if (method == null) {
            System.out.println(name + ": no such method");
            failed = true;
            return null;
        }
        Callback cb = new Callback(name, answers);
        UniModule target = module;
        Method js = method;
        Thread jsThread = null;
        if (js.getAnnotation(UniJSMethod.class).uiThread()) {
            invoke(target, js, options, cb);
        } else {
            jsThread = new Thread(() -> invoke(target, js, options, cb), "JSThread");
            jsThread.start();
        }
        long end = System.currentTimeMillis() + limitMs;
        String jobThread = target.getClass().getName() + "$";
        while (true) {
            idle();
            answerPinDialog(activity, () -> said("PIN dialog", pins.poll()));
            boolean busy = (jsThread != null && jsThread.isAlive()) || running(jobThread)
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            if (!busy) {
                if (cb.first == null && !cb.threw) System.out.println(name + ": ended without a callback");
                break;
            }
            if (System.currentTimeMillis() > end) {
                String what = cb.first == null ? ": no callback" : ": job still running";
                System.out.println(name + what + " after " + limitMs / 1000 + " s");
                break;
            }
            Thread.sleep(5);
        }
        if (cb.first != null) vars.put(name, cb.first);
        failed |= cb.first == null || System.currentTimeMillis() > end;
        return cb.first;
    }

    /**
     * Calls the scan plug-in's scanCodeByJs as the runtime does (JSON options, JS callbacks that print each answer)
     * and turns the main looper, moving the clock, until a callback arrives or 5 s of device time pass.
     */
    private void scan(String json) {
        ScanCodeOptionJSONObject options = JSON.parseObject(json.isEmpty() ? "{}" : json, ScanCodeOptionJSONObject.class);
        int before = answers.size();
        options.setSuccess(printer("scan success"));
        options.setFail(printer("scan fail"));
        options.setComplete(printer("scan complete"));
        IndexKt.scanCodeByJs(options);
        for (int ms = 0; answers.size() == before && ms < 5_000; ms += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        idle();
        if (answers.size() == before) System.out.println("scan: no callback");
    }

    private UTSCallback printer(String name) {
        return res -> {
            JSONObject answer = (JSONObject) JSON.toJSON(res);
            System.out.println(name + " -> " + JSON.toJSONString(answer));
            answers.add(answer);
        };
    }

    private String expand(String text) {
        Matcher m = Pattern.compile("\\$\\{([^.}]+)\\.?([^}]*)}").matcher(text.replace("${portal}", portal.url()));
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            Object v = vars.get(m.group(1));
            if (v != null && !m.group(2).isEmpty()) v = JSONPath.eval(v, "$." + m.group(2));
            m.appendReplacement(out, Matcher.quoteReplacement(String.valueOf(v)));
        }
        return m.appendTail(out).toString();
    }

    private static void invoke(UniModule module, Method method, JSONObject options, Callback cb) {
        try {
            method.invoke(module, options, cb);
        } catch (InvocationTargetException e) {
            System.out.println(cb.name + " threw " + e.getCause());
            cb.threw = true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean running(String classPrefix) {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getClass().getName().startsWith(classPrefix)) return true;
        }
        return false;
    }

    /** Prints the user's answer at where (null: none waiting, so the user cancels). */
    private static String said(String where, String answer) {
        System.out.println("  [" + where + "] " + (answer == null ? "no answer waiting: cancel" : answer));
        return answer;
    }

    /** A phone with a fingerprint sensor and one enrolled finger; returns the sensor's shadow. */
    public static ShadowFingerprintManager fingerprintSensor(Activity activity) {
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(activity.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        return sensor;
    }

    /**
     * The user at a PIN dialog waiting for input, if one shows: types next's answer on the secure keyboard (the
     * field cleared first) and confirms, or cancels when the answer is "cancel" or null.
     */
    public static void answerPinDialog(Activity activity, Supplier<String> next) {
        DialogFragment dialog = showing(activity, "VerifyPinDialogFragment");
        EditText field = dialog == null ? null : dialog.getView().findViewById(R.id.wtEtPin);
        if (field == null || !field.isEnabled()) return;
        String answer = next.get();
        if (answer == null || answer.equals("cancel")) {
            dialog.getView().findViewById(R.id.wtBtnCancel).performClick();
            return;
        }
        tap(field, field.getWidth() - 1, 1);
        KeyboardView keys = showing(activity, "SecurityKeyboardDialogFragment").getView().findViewById(R.id.keyboardView);
        while (field.length() > 0) press(keys, null);
        for (char c : answer.toCharArray()) press(keys, String.valueOf(c));
        dialog.getView().findViewById(R.id.wtBtnDetermine).performClick();
        idle();
    }

    /** The user closes the fingerprint lock-out notice, if it shows; true when it did. */
    public static boolean closeLockoutNotice(Activity activity) {
        DialogFragment notice = showing(activity, "VerifyFingerprintErrorDialogFragment");
        if (notice != null) notice.getDialog().findViewById(R.id.btnCancel).performClick();
        return notice != null;
    }

    /**
     * The user at the fingerprint prompt (Robolectric's BiometricPrompt shadow calls the code's callback), if one
     * shows: answers with next's answer (match, reject, lockout, error), or cancels for any other or null.
     */
    public static void answerFingerprint(Supplier<String> next) {
        if (ShadowBiometricPrompt.getCurrentPrompt() == null) return;
        String answer = next.get();
        switch (answer == null ? "cancel" : answer) {
            case "match" -> ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
            case "reject" -> ShadowBiometricPrompt.failCurrentSessionOnce();
            case "lockout" -> ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "locked out");
            case "error" -> ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_HW_UNAVAILABLE, "sensor error");
            default -> ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "cancelled");
        }
    }

    /** The fragment tagged tag while its dialog shows, else null. */
    public static DialogFragment showing(Activity activity, String tag) {
        DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return f != null && f.getDialog() != null && f.getDialog().isShowing() ? f : null;
    }

    /** Taps the key labelled {@code label} as currently shuffled, or the delete key for null. */
    private static void press(KeyboardView keys, String label) {
        for (Keyboard.Key k : keys.getKeyboard().getKeys()) {
            if (label == null ? k.codes[0] == Keyboard.KEYCODE_DELETE : label.equals(String.valueOf(k.label))) {
                tap(keys, k);
                return;
            }
        }
        throw new IllegalArgumentException("no key " + label + " on the keyboard");
    }

    /** Taps key k of the keyboard at its centre. */
    public static void tap(KeyboardView keys, Keyboard.Key k) {
        tap(keys, k.x + k.width / 2 + keys.getPaddingLeft(), k.y + k.height / 2 + keys.getPaddingTop());
    }

    /** A finger down and up at (x, y) of view; then the main looper is idled. */
    public static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Runs what is due on the main looper (dialogs show, clicks take effect). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void close() {
        portal.close();
    }

    /** The JS side of one call: prints each answer as it arrives. */
    private static final class Callback implements UniJSCallback {
        final String name;
        final List<JSONObject> answers;
        volatile JSONObject first;
        volatile boolean threw;
        private boolean released;

        Callback(String name, List<JSONObject> answers) {
            this.name = name;
            this.answers = answers;
        }

        @Override
        public synchronized void invoke(Object data) {
            JSONObject json = (JSONObject) JSON.toJSON(data);
            System.out.println(name + " -> " + JSON.toJSONString(json) + (released ? " (callback already released)" : ""));
            released = true;
            answers.add(json);
            if (first == null) first = json;
        }
    }
}
