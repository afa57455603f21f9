/*
 * Exposes the scan entry points over one shared LScanManager, together with the two lookup tables
 * it uses. CODE_TYPE_MAP turns a decoded result's HMS scan type into the name reported to success.
 * SCAN_TYPE_MAP turns caller-chosen names into HMS type masks, and barCode combines nine
 * one-dimensional types into a single mask. scanCodeByJs adapts a JSON-style option object into
 * ScanCodeOption and passes it to scanCode.
 */
package uts.sdk.modules.limeScan

import com.huawei.hms.ml.scan.HmsScan
import io.dcloud.uts.Map
import io.dcloud.uts.utsArrayOf

/**
 * 码类型
 */
val CODE_TYPE_MAP = Map<Int, String>(utsArrayOf(
    //二维码
    utsArrayOf<Any?>(HmsScan.QRCODE_SCAN_TYPE, "QR_CODE"),
    //镜面码
    utsArrayOf<Any?>(HmsScan.AZTEC_SCAN_TYPE, "AZTEC"),
    //库德巴条形码
    utsArrayOf<Any?>(HmsScan.CODABAR_SCAN_TYPE, "CODABAR"),
    //39条形码
    utsArrayOf<Any?>(HmsScan.CODE39_SCAN_TYPE, "CODE_39"),
    //93条形码 
    utsArrayOf<Any?>(HmsScan.CODE93_SCAN_TYPE, "CODE_93"),
    //128条形码
    utsArrayOf<Any?>(HmsScan.CODE128_SCAN_TYPE, "CODE_128"),
    //矩阵码 
    utsArrayOf<Any?>(HmsScan.DATAMATRIX_SCAN_TYPE, "DATA_MATRIX"),
    //8位EAN
    utsArrayOf<Any?>(HmsScan.EAN8_SCAN_TYPE, "EAN_8"),
    //13位EAN
    utsArrayOf<Any?>(HmsScan.EAN13_SCAN_TYPE, "EAN_13"),
    //ITF码 
    utsArrayOf<Any?>(HmsScan.ITF14_SCAN_TYPE, "ITF"),
    //A类型UPC码 
    utsArrayOf<Any?>(HmsScan.UPCCODE_A_SCAN_TYPE, "UPC_A"),
    //E类型UPC码 
    utsArrayOf<Any?>(HmsScan.UPCCODE_E_SCAN_TYPE, "UPC_E"),
    //pdf417码
    utsArrayOf<Any?>(HmsScan.PDF417_SCAN_TYPE, "PDF_417"),
));

/**指定扫码类型 */
val SCAN_TYPE_MAP = Map<String, Int>(utsArrayOf(
    utsArrayOf<Any?>("barCode", HmsScan.CODABAR_SCAN_TYPE or HmsScan.CODE39_SCAN_TYPE or HmsScan.CODE93_SCAN_TYPE or HmsScan.CODE128_SCAN_TYPE
        or HmsScan.EAN8_SCAN_TYPE or HmsScan.EAN13_SCAN_TYPE or HmsScan.ITF14_SCAN_TYPE or HmsScan.UPCCODE_A_SCAN_TYPE or HmsScan.UPCCODE_E_SCAN_TYPE),
    utsArrayOf<Any?>("datamatrix", HmsScan.DATAMATRIX_SCAN_TYPE),
    utsArrayOf<Any?>("qrCode", HmsScan.QRCODE_SCAN_TYPE),
    utsArrayOf<Any?>("pdf417", HmsScan.PDF417_SCAN_TYPE),
))

/**
 * Every call from scanCode and scanCodeByJs goes through this one manager instance, so its timer
 * and creator are shared across scans.
 */
var globalManager : LScanManager = LScanManager();
fun scanCode(options : ScanCodeOption) {
    globalManager.scanCode(options)
}

//JS接口
fun scanCodeByJs(options : ScanCodeOptionJSONObject) {
    // ScanCodeOption takes its arguments by position in the order complete, fail, onlyFromCamera,
    // scanType, success, scanMode, so the lambdas here must keep that order. Each lambda reads the
    // JS callback when it runs and forwards the result only if that callback is set.
    scanCode(ScanCodeOption(
        { res: GeneralCallbackResult ->
            val complete = options.complete
            if(complete != null) {
                complete.invoke(res)
            }
        },
        { res: GeneralCallbackResult ->
            val fail = options.fail
            if(fail != null) {
                fail.invoke(res)
            }
        },
        options.onlyFromCamera, 
        options.scanType, 
        { res: ScanCodeSuccessCallbackResult ->
            val success = options.success
            if(success != null) {
                success.invoke(res)
            }
        }, 
        options.scanMode
    ))
}
