/*
 * Exposes a WTXTImplementation through a bound Android service. onBind hands clients mBinder, and
 * each of its forwarding methods passes one call to the shared static wtxt, which onCreate creates
 * and initializes. Failures never cross the binder as exceptions: each forwarding method catches
 * WTXTException, records it for the calling process in exceptions, and returns 0, null or nothing.
 * The caller then reads the code with WTXTV0_GetErrorCode. Every forwarding method first removes
 * the caller's stored exception, so the code reflects that process's latest forwarding call.
 */
package com.belrelor.xtkey.wrapper;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps no per-client session state: every bound process shares the one wtxt and the single
 * exceptions map, and processes are told apart only by process id.
 */
public class WTXTImplementationV0Service extends Service
{
    public static final String TAG = "WTXTImpV0-Service";

    /**
     * Static, so it is shared by every instance of the service and reassigned each time onCreate
     * runs. Every binder method uses it directly and relies on onCreate, which Android runs before
     * onBind, having assigned it.
     */
    public static WTXTImplementation wtxt;

    // 各调用方进程最近一次的异常：操作与随后的 WTXTV0_GetErrorCode 可能由不同的 binder 线程处理
    final Map<Integer, WTXTException> exceptions = new ConcurrentHashMap<>();

    /**
     * Every method except WTXTV0_GetErrorCode has the same shape: clear the caller's entry, call
     * wtxt, and on WTXTException store it under Binder.getCallingPid(), print the stack trace and
     * log only the numeric code.
     */
    WTXTImplementationV0AIDLService.Stub mBinder = new WTXTImplementationV0AIDLService.Stub()
    {
        // Reads without removing, so repeated calls keep returning the same code until the next
        // forwarding call from that process clears it. Example: WTXTV0_GenRandom fails with code
        // 5, so this returns 5; a following successful WTXTV0_ReadCert removes the entry, and this
        // then returns 0.
        @Override
        public int WTXTV0_GetErrorCode()
        {
            // 0 means no recorded failure, and that includes a process that has never called
            // anything.
            int iErrorCode = 0;
            WTXTException exception = exceptions.get(Binder.getCallingPid());

            if (null != exception)
            {
                iErrorCode = exception.errorCode;
            }

            return iErrorCode;
        }

        // Returns 0 on failure, which a caller cannot tell apart from a real mode of 0 without
        // checking WTXTV0_GetErrorCode.
        @Override
        public int WTXTV0_GetLocalPinMode()
        {
            int databack= 0;
            try
            {
                // Cleared before the call so that a success leaves no stale code from an earlier
                // failure. The map is keyed by process, so another client's stored error is left
                // untouched.
                exceptions.remove(Binder.getCallingPid());
                databack=wtxt.WTXTV0_GetLocalPinMode();
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }

            // Still 0 if wtxt threw, because the assignment never happened.
            return  databack;
        }

        // No return value: any result lies in the pstrModuleInfo object handed to wtxt. On
        // failure, that object is in whatever state wtxt left it.
        @Override
        public void WTXTV0_GetModuleInfo(WTXTModuleInfo pstrModuleInfo)
        {
            try
            {
                exceptions.remove(Binder.getCallingPid());
                wtxt.WTXTV0_GetModuleInfo(pstrModuleInfo);
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }
        }

        // The retry count is handed to wtxt in puiRetryCount. Any failure of this call reaches the
        // caller only as a stored error code, never as a thrown exception.
        @Override
        public void WTXTV0_VerifyPassword(byte[] pbaPassword, WTXTUInt puiRetryCount)
        {
            try
            {
                exceptions.remove(Binder.getCallingPid());
                wtxt.WTXTV0_VerifyPassword(pbaPassword, puiRetryCount);
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }
        }

        @Override
        public void WTXTV0_GenRandom(byte[] baRandom) {
            try
            {
                exceptions.remove(Binder.getCallingPid());
                wtxt.WTXTV0_GenRandom(baRandom);
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }
        }

        // Returns 0 when wtxt throws; otherwise the int from wtxt is passed back unchanged.
        @Override
        public int WTXTV0_GenSM2CoKeyPair(byte[] pbaPassword, int iSignBit, WTXTUInt puiRetryCount)
        {
            int databack= 0;
            try
            {
                exceptions.remove(Binder.getCallingPid());
                databack=wtxt.WTXTV0_GenSM2CoKeyPair(pbaPassword, iSignBit, puiRetryCount);
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }

            return  databack;
        }

        @Override
        public void WTXTV0_DelSM2CoKeyPair(int iEnckeyBit, int iSignBit) {
            try
            {
                exceptions.remove(Binder.getCallingPid());
                wtxt.WTXTV0_DelSM2CoKeyPair(iEnckeyBit, iSignBit);
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }
        }

        // Signature output goes to pstrSignValue and the retry count to puiRetryCount. When an
        // error is stored, both hold only what wtxt wrote before throwing.
        @Override
        public void WTXTV0_SM2CoSign(byte[] pbaPassword, int iKeyIndex, int iSignBit, byte[] pbaDigest, WTXTEccSignatureBlob pstrSignValue, WTXTUInt puiRetryCount)
        {
            try
            {
                exceptions.remove(Binder.getCallingPid());
                wtxt.WTXTV0_SM2CoSign(pbaPassword, iKeyIndex, iSignBit, pbaDigest, pstrSignValue, puiRetryCount);
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }
        }

        // Has no result of its own, so any outcome wtxt reports by throwing is visible only
        // through WTXTV0_GetErrorCode.
        @Override
        public void WTXTV0_SM2Verify(WTXTEccPublicKeyBlob pstrSigPublicKey, byte[] pbaSignData, WTXTEccSignatureBlob pSignValue)
        {
            try
            {
                exceptions.remove(Binder.getCallingPid());
                wtxt.WTXTV0_SM2Verify(pstrSigPublicKey, pbaSignData, pSignValue);
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }
        }

        @Override
        public void WTXTV0_SM2Encrypt(WTXTEccPublicKeyBlob pstrEncPublicKey, byte[] baSrcData, WTXTEccCipherBlob pEccCipherText)
        {
            try
            {
                exceptions.remove(Binder.getCallingPid());
                wtxt.WTXTV0_SM2Encrypt(pstrEncPublicKey, baSrcData, pEccCipherText);
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }
        }

        // Returns null on failure, so a caller must check for null or read the error code before
        // using the returned bytes.
        @Override
        public byte[] WTXTV0_SM2CoDecrypt(byte[] pbaPassword, int iKeyIndex, int iEncKeyBit,
                                          WTXTEccCipherBlob pEccCipherValue, WTXTUInt puiRetryCount)
        {
            byte[] databack= null;
            try
            {
                exceptions.remove(Binder.getCallingPid());
                databack=wtxt.WTXTV0_SM2CoDecrypt(pbaPassword,iKeyIndex,iEncKeyBit,pEccCipherValue,puiRetryCount);
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }
            return databack;
        }

        // Each step of a multi-call sequence clears and records its error separately. A caller
        // must therefore read WTXTV0_GetErrorCode after every step: a failed init followed by a
        // successful update leaves the code at 0.
        @Override
        public void WTXTV0_HashInit(int iAlgID, WTXTEccPublicKeyBlob pPubKey, byte[] baUserNameOrId,
                WTXTHandle phHash)
        {
            try
            {
                exceptions.remove(Binder.getCallingPid());
                wtxt.WTXTV0_HashInit(iAlgID, pPubKey, baUserNameOrId, phHash);
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }
        }

        // Returns null if wtxt throws; otherwise returns wtxt's bytes unchanged.
        @Override
        public byte[] WTXTV0_Hash(WTXTHandle hHash, byte[] baData)
        {
            byte[] databack= null;
            try
            {
                exceptions.remove(Binder.getCallingPid());
                databack=wtxt.WTXTV0_Hash(hHash,baData);
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }
            return databack;
        }

        @Override
        public void WTXTV0_HashUpdate(WTXTHandle hHash, byte[] baData)
        {
            try
            {
                exceptions.remove(Binder.getCallingPid());
                wtxt.WTXTV0_HashUpdate(hHash, baData);
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }
        }

        // null is the only failure marker. An empty array returned by wtxt is passed back as is
        // and records no error.
        @Override
        public byte[] WTXTV0_HashFinal(WTXTHandle hHash)
        {
            byte[] databack= null;
            try
            {
                exceptions.remove(Binder.getCallingPid());
                databack=wtxt.WTXTV0_HashFinal(hHash);
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }
            return  databack;
        }

        @Override
        public void WTXTV0_GenExportSessionKey(int iAlg, WTXTEccPublicKeyBlob pKEKPublicKey,
                WTXTEccCipherBlob  pEccCipherValue, WTXTHandle phBlockKey)
        {
            try
            {
                exceptions.remove(Binder.getCallingPid());
                wtxt.WTXTV0_GenExportSessionKey(iAlg, pKEKPublicKey, pEccCipherValue, phBlockKey);
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }
        }

        // Forwards seven arguments in the order they arrive. Keep this order in step with wtxt's
        // signature: several arguments are ints, so a swap would still compile.
        @Override
        public void WTXTV0_ImportSessionKey(byte[] pbaPassword, int iKeyIndex, int iEncKeyBit,
                                            int iAlg, WTXTEccCipherBlob  pEccCipherValue,
                                            WTXTHandle phBlockKey, WTXTUInt puiRetryCount)
        {
            try
            {
                exceptions.remove(Binder.getCallingPid());
                wtxt.WTXTV0_ImportSessionKey(pbaPassword,iKeyIndex,iEncKeyBit,iAlg,pEccCipherValue, phBlockKey,puiRetryCount);
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }
        }

        // Init, update and final are separate binder calls, so each one clears and may set the
        // caller's error code on its own.
        @Override
        public void WTXTV0_EncryptInit(WTXTHandle hBlockKey, WTXTBlockCipherParam pstrCipherParam)
        {
            try
            {
                exceptions.remove(Binder.getCallingPid());
                wtxt.WTXTV0_EncryptInit(hBlockKey, pstrCipherParam);
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }
        }

        // Returns null on failure; null, not an empty array, is the failure marker here.
        @Override
        public byte[] WTXTV0_Encrypt(WTXTHandle hBlockKey, byte[] bSrcData)
        {
            byte[] databack= null;
            try
            {
                exceptions.remove(Binder.getCallingPid());
                databack=wtxt.WTXTV0_Encrypt(hBlockKey, bSrcData);
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }
            return databack;
        }

        // Nothing here stops WTXTV0_EncryptFinal from being called after an update returned null.
        // Checking each step's result is left to the caller.
        @Override
        public byte[] WTXTV0_EncryptUpdate(WTXTHandle hBlockKey, byte[] bSrcData)
        {
            byte[] databack= null;
            try
            {
                exceptions.remove(Binder.getCallingPid());
                databack=wtxt.WTXTV0_EncryptUpdate(hBlockKey, bSrcData);
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }
            return databack;
        }

        @Override
        public byte[] WTXTV0_EncryptFinal(WTXTHandle hBlockKey)
        {
            byte[] databack= null;
            try
            {
                exceptions.remove(Binder.getCallingPid());
                databack=wtxt.WTXTV0_EncryptFinal(hBlockKey);
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }
            return databack;
        }

        // Mirrors the encrypt group: each call forwards the handle and data to wtxt and returns
        // null, or nothing, when wtxt throws.
        @Override
        public void WTXTV0_DecryptInit(WTXTHandle hBlockKey, WTXTBlockCipherParam pstrCipherParam)
        {
            try
            {
                exceptions.remove(Binder.getCallingPid());
                wtxt.WTXTV0_DecryptInit(hBlockKey, pstrCipherParam);
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }
        }

        @Override
        public byte[] WTXTV0_Decrypt(WTXTHandle hBlockKey, byte[] bSrcData)
        {
            byte[] databack= null;
            try
            {
                exceptions.remove(Binder.getCallingPid());
                databack=wtxt.WTXTV0_Decrypt(hBlockKey, bSrcData);
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }
            return databack;
        }

        @Override
        public byte[] WTXTV0_DecryptUpdate(WTXTHandle hBlockKey, byte[] bSrcData)
        {
            byte[] databack= null;
            try
            {
                exceptions.remove(Binder.getCallingPid());
                databack=wtxt.WTXTV0_DecryptUpdate(hBlockKey, bSrcData);
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }
            return databack;
        }

        @Override
        public byte[] WTXTV0_DecryptFinal(WTXTHandle hBlockKey)
        {
            byte[] databack= null;
            try
            {
                exceptions.remove(Binder.getCallingPid());
                databack=wtxt.WTXTV0_DecryptFinal(hBlockKey);
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }
            return databack;
        }

        // No result, so a failed close is seen only through WTXTV0_GetErrorCode.
        @Override
        public void WTXTV0_CloseHandle(WTXTHandle hHandle)
        {
            try
            {
                exceptions.remove(Binder.getCallingPid());
                wtxt.WTXTV0_CloseHandle(hHandle);
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }
        }

        // iType and iSignBit are passed unchanged with no range check here, so out-of-range values
        // surface only as whatever wtxt throws.
        @Override
        public void WTXTV0_WriteCert(int iType, int iSignBit, byte[] pbaCert)
        {
            try
            {
                exceptions.remove(Binder.getCallingPid());
                wtxt.WTXTV0_WriteCert(iType, iSignBit, pbaCert);
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }
        }

        // Returns null when wtxt throws.
        @Override
        public byte[] WTXTV0_ReadCert(int iType, int iSignBit)
        {
            byte[] databack= null;
            try
            {
                exceptions.remove(Binder.getCallingPid());
                databack=wtxt.WTXTV0_ReadCert(iType, iSignBit);
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }
            return databack;
        }

        @Override
        public void WTXTV0_DeleteCert(int iType, int iSignBit)
        {
            try
            {
                exceptions.remove(Binder.getCallingPid());
                wtxt.WTXTV0_DeleteCert(iType, iSignBit);
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }
        }

        @Override
        public void WTXTV0_ExportSM2CoPublicKey(int iType, int iSignBit, WTXTEccPublicKeyBlob pstrPublicKey)
        {
            try
            {
                exceptions.remove(Binder.getCallingPid());
                wtxt.WTXTV0_ExportSM2CoPublicKey(iType, iSignBit, pstrPublicKey);
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }
        }

        // Follows the same clear, call and record pattern as the other forwarding methods.
        public void WTXTV0_RequestSmsAck(WTXTUserInfo strUserInfo) {
            try
            {
                exceptions.remove(Binder.getCallingPid());
                wtxt.WTXTV0_RequestSmsAck(strUserInfo);
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }
        }

        // Returns null on failure. Pairs with WTXTV0_Asn1SignatureDecode, which takes encoded
        // bytes and fills a WTXTEccSignatureBlob argument instead of returning one.
        @Override
        public byte[] WTXTV0_Asn1SignatureEncode(WTXTEccSignatureBlob pSignValue)
        {
            byte[] databack= null;
            try
            {
                exceptions.remove(Binder.getCallingPid());
                databack=wtxt.WTXTV0_Asn1SignatureEncode(pSignValue);
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }
            return databack;
        }

        @Override
        public void WTXTV0_Asn1SignatureDecode(byte[] pbaInData, WTXTEccSignatureBlob pSignValue)
        {
            try
            {
                exceptions.remove(Binder.getCallingPid());
                wtxt.WTXTV0_Asn1SignatureDecode(pbaInData, pSignValue);
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }
        }

        // Both byte arrays go to wtxt as they are; any text encoding is left to the caller and
        // wtxt.
        @Override
        public byte[] WTXTV0_GetSubUnits(byte[] pbaDn, byte[] pbaLocale)
        {
            byte[] databack= null;
            try
            {
                exceptions.remove(Binder.getCallingPid());
                databack=wtxt.WTXTV0_GetSubUnits(pbaDn, pbaLocale);
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }
            return databack;
        }

        // Returns null on failure, the same value a caller would see if wtxt itself returned null,
        // so the error code is the only way to tell the two apart.
        @Override
        public byte[] WTXTV0_GetLocalPin() {
            byte[] databack= null;
            try
            {
                exceptions.remove(Binder.getCallingPid());
                databack=wtxt.WTXTV0_GetLocalPin();
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }
            return databack;
        }

        // As with WTXTV0_GetLocalPinMode, 0 is both the failure default and a possible real value.
        @Override
        public int WTXTV0_GetServerPinMode() {
            int databack= 0;
            try
            {
                exceptions.remove(Binder.getCallingPid());
                databack=wtxt.WTXTV0_GetServerPinMode();
            }
            catch (WTXTException e)
            {
                e.printStackTrace();
                exceptions.put(Binder.getCallingPid(), e);
                Log.d(TAG, String.valueOf(e.getErrorCode()));
            }

            return  databack;
        }
    };

    /**
     * Builds and initializes wtxt once per service creation; binder calls depend on this having
     * run.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        try
        {
            // The database file sits in the app's private files directory. getBytes() converts the
            // path with the platform default charset.
            String strInitPath = getApplicationContext().getFilesDir().getAbsolutePath() + "/smb_cs.db";
            // Assigned before WTXTV0_Initialize runs, so if that call throws, wtxt still holds the
            // instance and binder calls are still forwarded to it.
            wtxt = new WTXTImplementation(getApplicationContext());
            // Takes the database path and the server address, both as byte arrays.
            wtxt.WTXTV0_Initialize(strInitPath.getBytes(),
                    "https://xtkey-server.example:8443/api/v1/xt".getBytes());
        }
        catch (WTXTException e)
        {
            e.printStackTrace();
            // Outside a binder transaction, Binder.getCallingPid() returns this process's own id.
            // An initialization failure is therefore stored under the service's pid rather than a
            // client's, and the next forwarding call from that pid removes it.
            exceptions.put(Binder.getCallingPid(), e);
            Log.d(TAG, String.valueOf(e.getErrorCode()));
        }
    }

    /**
     * Only logs; the returned value is the base Service default, which sets how Android treats the
     * service if it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d(TAG, "onStartCommand() executed");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d(TAG, "onDestroy() executed");
    }

    /**
     * Every bind gets the same mBinder, so all clients share its methods and the exceptions map.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }
}
