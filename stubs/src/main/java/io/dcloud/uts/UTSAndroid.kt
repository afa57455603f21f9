// A stand-in for the UTS runtime's Android bridge (io.dcloud.uts.UTSAndroid), not the real one.
// The host sets its Activity and hands that Activity's results to dispatchActivityResult.
package io.dcloud.uts

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

object UTSAndroid {
    private const val PERMISSION_REQUEST = 0x5554
    private var activity: Activity? = null
    private val resultListeners = CopyOnWriteArrayList<(Int, Int, Intent?) -> Unit>()

    /** Host: the Activity the plug-ins run in. */
    @JvmStatic
    fun setUniActivity(activity: Activity?) {
        this.activity = activity
    }

    @JvmStatic
    fun getUniActivity(): Activity? = activity

    fun onAppActivityResult(listener: (requestCode: Int, resultCode: Int, data: Intent?) -> Unit) {
        resultListeners.add(listener)
    }

    fun offAppActivityResult() {
        resultListeners.clear()
    }

    /** Host: hands one activity result of its Activity to every registered listener. */
    @JvmStatic
    fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        for (listener in resultListeners) listener(requestCode, resultCode, data)
    }

    /**
     * Asks Android for the permissions not yet held, then answers on the main looper with what is
     * granted by then: success(allGranted, granted) when any is granted, else fail(false, []).
     */
    fun requestSystemPermission(
        context: Activity,
        requestPermission: UTSArray<String>,
        success: (allRight: Boolean, grantedList: UTSArray<String>) -> Unit,
        fail: (doNotAskAgain: Boolean, grantedList: UTSArray<String>) -> Unit
    ) {
        val missing = requestPermission.filter { context.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isNotEmpty()) context.requestPermissions(missing.toTypedArray(), PERMISSION_REQUEST)
        Handler(Looper.getMainLooper()).post {
            val granted = UTSArray<String>()
            requestPermission.filterTo(granted) { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
            if (granted.isEmpty()) fail(false, granted) else success(granted.size == requestPermission.size, granted)
        }
    }
}
