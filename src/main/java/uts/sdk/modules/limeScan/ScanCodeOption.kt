/*
 * Holds the typed scan options and callbacks that LScanManager.scanCode reads; every field
 * defaults to null, and scanCode skips any null callback.
 */
package uts.sdk.modules.limeScan

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class ScanCodeOption(
    open var complete: ((res: GeneralCallbackResult) -> Unit)? = null,
    open var fail: ((res: GeneralCallbackResult) -> Unit)? = null,
    open var onlyFromCamera: Boolean? = null,
    open var scanType: UTSArray<String>? = null,
    open var success: ((res: ScanCodeSuccessCallbackResult) -> Unit)? = null,
    open var scanMode: String? = null
):UTSObject()
