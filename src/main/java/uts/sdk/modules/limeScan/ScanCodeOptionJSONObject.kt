/*
 * JSON-style option object for JS callers; scanCodeByJs copies its fields into ScanCodeOption and
 * invokes each callback only if it is set.
 */
package uts.sdk.modules.limeScan

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class ScanCodeOptionJSONObject : UTSJSONObject() {
    open var complete: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var onlyFromCamera: Boolean? = null
    open var scanType: UTSArray<String>? = null
    open var success: UTSCallback? = null
    open var scanMode: String? = null
}
