/*
 * Runs one HMS camera scan and reports the outcome through the option's callbacks. scanCode first
 * registers an activity-result listener and then asks for camera and storage permission. Once
 * permission is granted, it builds the type filter from scanType and starts the scan activity with
 * request code 100. The listener defers its handling by 50 ms, removes itself, and calls success
 * or fail before complete. A permission refusal or a synchronous throw also ends with fail and
 * then complete.
 */
package uts.sdk.modules.limeScan

import android.app.Activity
import android.content.Intent
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.clearTimeout
import io.dcloud.uts.setTimeout
import io.dcloud.uts.utsArrayOf

open class LScanManager : HMScanManager  {
    /**
     * Handle of the pending deferred result handler; it stays -1 until the first result arrives.
     */
    private var timer:Number = -1
    
    override fun scanCode(options : ScanCodeOption) {
        try {
            val onActivityResult = onActivityResult@{ requestCode : Int, resultCode : Int, data : Intent? ->
                // Only the scan's own request (code 100, as started below) is its result.
                if(requestCode != 100) return@onActivityResult
                // Cancelling the pending timer first means that several results arriving within 50
                // ms collapse into one run of the handler, for the last of them.
                clearTimeout(this.timer)
                this.timer = setTimeout({
                    UTSAndroid.offAppActivityResult()
                    if(resultCode == Activity.RESULT_OK && data != null){
                        // A missing extra reads as 0, which is treated the same as success.
                        val errorCode: Int = data.getIntExtra("SCAN_RESULT_CODE", 0)
                        if(errorCode == 0) {
                            val scanResult = data.getParcelableExtra<HmsScan>("SCAN_RESULT");
                            if (scanResult != null) { 
                                // The reported type is the CODE_TYPE_MAP name, or an empty string
                                // for a type not in the map; a null original value also becomes an
                                // empty string.
                                options.success?.invoke(
                                    ScanCodeSuccessCallbackResult("","","",scanResult.originalValue ?: "", (CODE_TYPE_MAP.get(scanResult.scanType) ?: ""), "ok")
                                ) 
                            } else {
                                options.fail?.invoke(GeneralCallbackResult("无效返回"));
                            }
                        }
                        // Only code 2 reaches fail. Other nonzero codes end with complete alone.
                        if(errorCode == 2) {
                            options.fail?.invoke(GeneralCallbackResult(errorCode.toString()));
                        }
                    }
                    // Every result ends with complete; a cancelled one or one without data with complete alone.
                    options.complete?.invoke(GeneralCallbackResult("complete"))
                }, 50)
            }
            // Registered before the permission request, so the listener already exists when the
            // scan activity returns its result.
            UTSAndroid.onAppActivityResult(onActivityResult)

            // Permission is requested on every call, and the scan starts only after the promise
            // resolves.
            this.checkSelfPermission().then({ ->
                val set: MutableSet<Any> = LinkedHashSet();
                val arr: UTSArray<Any> = UTSArray();
                options.scanType?.forEach { it ->
                    if(SCAN_TYPE_MAP.has(it)) {
                        set.add(SCAN_TYPE_MAP.get(it)!!)
                    }
                }
                set.forEach {
                    arr.push((it as Number).toInt())
                }

                if(options.scanMode == null || options.scanMode == "defaultMode") {
                    // A preset creator is reused, and its scan types and view type are overwritten
                    // here on each scan.
                    val option = this.creator ?: HmsScanAnalyzerOptions.Creator()
                    //根据类型创建option
                    if(arr.length == 1) {
                        option.setHmsScanTypes(arr[0] as Int)
                    } else if (arr.length == 2) {
                        option.setHmsScanTypes(arr[0] as Int, arr[1] as Int)
                    } else if (arr.length == 3) {
                        option.setHmsScanTypes(arr[0] as Int, arr[1] as Int, arr[2] as Int)
                    } else {
                        //全部码类型
                        option.setHmsScanTypes(8191)
                    }

                    // Must match the 100 that the result listener filters on.
                    val requestCode = 100
                    ScanUtil.startScan(
                        UTSAndroid.getUniActivity()!!, 
                        requestCode, 
                        option.setViewType(0).create(),
                    )
                } else if(options.scanMode == "multiProcessorMode") {
                    
                }
            }).catch({ errMsg: Any? ->
                UTSAndroid.offAppActivityResult()
                // The rejection value, here the granted permission list, is sent to fail as JSON
                // text; the listener is removed first because no scan will start.
                options.fail?.invoke(GeneralCallbackResult(JSON.stringify(errMsg)));
                options.complete?.invoke(GeneralCallbackResult("complete"));
            })
            
        } catch(e: Throwable) {
            // Reached by a throw before the promise handlers run, such as a null activity from
            // getUniActivity; the error is sent to fail as JSON text.
            options.fail?.invoke(GeneralCallbackResult(JSON.stringify(e)));
            options.complete?.invoke(GeneralCallbackResult("complete"));
        }
    }

    /**
     * Optional preset analyzer options builder; when it is null, a fresh Creator is made for each
     * scan.
     */
    open var creator : HmsScanAnalyzerOptions.Creator? = null;

    /**
     * Resolves true only when every requested permission is granted. Otherwise, or whenever the
     * second callback fires, it rejects with the list that the system passes as granted.
     */
    open fun checkSelfPermission(): UTSPromise<Boolean> {
        val permissions : UTSArray<String> = utsArrayOf("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE")
        return (UTSPromise<Boolean>(fun(resolve : (res : Boolean) -> Unit, reject : (res : Any?) -> Unit) {
            UTSAndroid.requestSystemPermission(UTSAndroid.getUniActivity()!!, permissions, 
                { allRight : Boolean, grantedList : UTSArray<String> ->
                    if(allRight) {
                        resolve(true)
                    } else {
                        reject(grantedList)
                    }
                },
                { _ : Boolean, grantedList : UTSArray<String> ->
                    reject(grantedList)
                }
            )
        }))
    }
}
