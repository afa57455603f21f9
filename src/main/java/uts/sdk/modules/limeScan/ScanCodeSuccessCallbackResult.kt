/*
 * Holds a scan-code success result as six string fields, each marked with JsonNotNull, on a
 * UTSObject.
 */
package uts.sdk.modules.limeScan

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * The class and all its properties are open, so subclasses can override any field.
 */
open class ScanCodeSuccessCallbackResult(
	@JsonNotNull
	open var charSet: String,
	@JsonNotNull
	open var path: String,
	@JsonNotNull
	open var rawData: String,
	@JsonNotNull
	open var result: String,
	@JsonNotNull
	open var scanType: String,
	@JsonNotNull
	open var errMsg: String
) : UTSObject()
