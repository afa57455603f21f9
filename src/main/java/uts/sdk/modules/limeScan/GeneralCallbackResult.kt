package uts.sdk.modules.limeScan

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * Passed to fail callbacks; errMsg holds a message, an error code or JSON text.
 */
open class GeneralCallbackResult(
    @JsonNotNull open var errMsg: String
): UTSObject();
