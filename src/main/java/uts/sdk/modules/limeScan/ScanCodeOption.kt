package uts.sdk.modules.limeScan

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * Typed scan options. Every field may be null, and a missing callback is simply not called.
 */
open class ScanCodeOption(
    open var complete: ((p1: GeneralCallbackResult) -> Unit)? = null,
    open var fail: ((p1: GeneralCallbackResult) -> Unit)? = null,
    open var onlyFromCamera: Boolean? = null,
    open var scanType: UTSArray<String>? = null,
    open var success: ((p1: ScanCodeSuccessCallbackResult) -> Unit)? = null,
    open var scanMode: String? = null
):UTSObject()
