package uts.sdk.modules.limeScan

/**
 * The scan plug-in's interface: start a scan with the given options.
 */
interface HMScanManager {
    fun scanCode(options : ScanCodeOption)
}
