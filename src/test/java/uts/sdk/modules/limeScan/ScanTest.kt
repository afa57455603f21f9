/*
 * Robolectric tests for the limeScan scanCodeByJs entry point. Each test paints a QR or Code 128
 * image with ZXing and points the scanner's camera at that file through a system property. It then
 * compares the ordered callback texts with an expected list. setUp runs first to give UTSAndroid
 * an activity and to grant camera and storage permissions, which single tests then deny or narrow.
 */
package uts.sdk.modules.limeScan

import android.Manifest
import android.app.Activity
import android.os.Looper
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.huawei.hms.hmsscankit.ScanUtil
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.utsArrayOf
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScanTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // A fresh activity for each test, registered with UTSAndroid so the plug-in can reach it.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.setUniActivity(activity)
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /** Writes a code image the camera will see. */
    private fun codeImage(text: String, format: BarcodeFormat, w: Int, h: Int): File {
        // Each true bit of the matrix becomes a black pixel (0) and each false bit a white one
        // (0xFFFFFF).
        val matrix = MultiFormatWriter().encode(text, format, w, h)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until matrix.height) for (x in 0 until matrix.width)
            image.setRGB(x, y, if (matrix.get(x, y)) 0 else 0xFFFFFF)
        val file = File.createTempFile("code", ".png")
        ImageIO.write(image, "png", file)
        return file
    }

    /** Scans what the camera sees through scanCodeByJs and returns the callbacks that arrived. */
    private fun scan(image: File, vararg scanType: String): List<String> {
        val calls = ArrayList<String>()
        // The camera frame is read from the file named by this property, so the property is set
        // before scanCodeByJs runs.
        System.setProperty(ScanUtil.CAMERA_IMAGE, image.path)
        scanCodeByJs(ScanCodeOptionJSONObject().apply {
            success = UTSCallback { val r = it as ScanCodeSuccessCallbackResult; calls.add("success ${r.result} ${r.scanType}") }
            fail = UTSCallback { calls.add("fail " + (it as GeneralCallbackResult).errMsg) }
            complete = UTSCallback { calls.add((it as GeneralCallbackResult).errMsg) }
            if (scanType.isNotEmpty()) this.scanType = utsArrayOf(*scanType)
        })
        // Runs main-looper work due within 200 ms of device time, so callbacks posted there are in
        // the list before it is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        return calls
    }

    @Test
    fun scansQrCodeAndBarcode() {
        // The success text carries the decoded text and the format name, and complete follows it
        // in both cases.
        assertEquals(listOf("success hello QR_CODE", "complete"), scan(codeImage("hello", BarcodeFormat.QR_CODE, 200, 200)))
        assertEquals(listOf("success SZT-12345 CODE_128", "complete"), scan(codeImage("SZT-12345", BarcodeFormat.CODE_128, 300, 80)))
    }

    @Test
    fun deniedCameraFailsThroughCatch() {
        shadowOf(activity.application).denyPermissions(Manifest.permission.CAMERA)
        val calls = scan(codeImage("hello", BarcodeFormat.QR_CODE, 200, 200))
        // With CAMERA denied, the scan ends in fail and then complete, and the activity's last
        // permission request names CAMERA first.
        assertEquals(listOf("fail [\"android.permission.READ_EXTERNAL_STORAGE\"]", "complete"), calls)
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
    }

    @Test
    fun scanTypeLimitsWhatIsDecoded() {
        val code128 = codeImage("SZT-12345", BarcodeFormat.CODE_128, 300, 80)
        // Limited to qrCode, the Code 128 image gives neither success nor fail, only complete,
        // while the same file decodes once barCode is allowed.
        assertEquals(listOf("complete"), scan(code128, "qrCode"))
        assertEquals(listOf("success SZT-12345 CODE_128", "complete"), scan(code128, "barCode"))
    }

    @Test
    fun unreadableImageFailsWith2() {
        val file = File.createTempFile("broken", ".png")
        file.writeText("not an image")
        // Text that is not a PNG yields a fail whose errMsg is 2, still followed by complete.
        assertEquals(listOf("fail 2", "complete"), scan(file))
    }
}
