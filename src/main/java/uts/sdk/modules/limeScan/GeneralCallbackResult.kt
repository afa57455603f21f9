package uts.sdk.modules.limeScan

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * Passed to fail and complete callbacks; errMsg holds a message, an error code, JSON text or "complete".
 */
open class GeneralCallbackResult(
    @JsonNotNull open var errMsg: String
): UTSObject();
