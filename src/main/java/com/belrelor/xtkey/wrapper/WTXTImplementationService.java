/*
 * Wraps a bound remote Android service behind plain Java calls for SM2 co-keys, signing,
 * encryption, hashing, session keys, certificates and sub-unit lookups. The constructor starts and
 * binds the service, and onServiceConnected stores the AIDL proxy. After that, each public method
 * makes one remote call and then asks the same proxy for its last error code. A nonzero code
 * becomes a WTXTException carrying that code, and any other exception becomes Err_WTXT_FAIL.
 * Operations that need the user's password first read the server verify mode, then either run
 * WTXT_UserAuthenticate or reuse the password cached in storedPassword and the isLogin flag that
 * method sets.
 */
package com.belrelor.xtkey.wrapper;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.belrelor.xtkey.wrapper.verify.VerifyManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * No method here synchronizes, so every thread using the same instance shares the cached login
 * state in storedPassword and isLogin as it is.
 */
public class WTXTImplementationService
{
    //本地认证模式
    static public final int LOCAL_AUTH_MODE_PIN = 0;
    /**
     * These values are returned by WTXTV0_GetLocalPinMode and WTXT_GetAuthenticateMode, and
     * WTXT_UserAuthenticate branches on them. Mode 0 prompts for the PIN, 1 tries fingerprint
     * first and falls back to the PIN, and 2 is rejected with Err_WTXT_NOT_SUPPORT_FUNCTION.
     */
    static public final int LOCAL_AUTH_MODE_TOUCH = 1;
    static public final int LOCAL_AUTH_MODE_FACE = 2;

    //服务端认证模式
    static public final int SERVER_VERIFY_MODE_ALL = 1;  //加解密都认证
    /**
     * These values come from WTXTV0_GetServerPinMode. For a mode outside these three, the password
     * stays null in every password-using operation, which then fails with Err_WTXT_USER_CANCEL_OP.
     */
    static public final int SERVER_VERIFY_MODE_ONCE = 2;  //加解密中只认证一次
    /**
     * In this mode only WTXT_SM2CoSign prompts. Key generation, co-decryption and session-key
     * import reuse whatever storedPassword holds, and they fail with Err_WTXT_USER_CANCEL_OP when
     * nothing is cached yet.
     */
    static public final int SERVER_VERIFY_MODE_ONLYSIGN = 3;  //只在签名时认证

    //AIDL
    private WTXTImplementationV0AIDLService wtxtImplementationV0AIDLService;

    /**
     * Handed to each VerifyManager that WTXT_UserAuthenticate creates to run the prompt.
     */
    Context mContext;

    /**
     * Explicit intent naming the service component, built once in the constructor and used for
     * both startService and bindService.
     */
    Intent bindIntent;
    /**
     * Binding callbacks. The proxy field stays null until onServiceConnected runs. Any public
     * method called earlier hits a NullPointerException, which its general catch reports as
     * Err_WTXT_FAIL.
     */
    private ServiceConnection connection = new ServiceConnection()
    {
        // The proxy field is left as it was, so calls made after the remote process goes away
        // still go to the old proxy, and any resulting exception surfaces as Err_WTXT_FAIL.
        public void onServiceDisconnected(ComponentName name)
        {
            //服务过程中被杀或关闭，将被调用
        }

        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // Converts the raw binder into the typed proxy that every WTXT_ method calls; this is
            // the only place the field is assigned.
            wtxtImplementationV0AIDLService = WTXTImplementationV0AIDLService.Stub.asInterface(service);
            try
            {
                Log.d("onServiceConnected", name.toShortString() + "服务已连接");
            }
            catch (Exception exception)
            {
                Log.d("onServiceConnected", "服务已连接失败");
                exception.printStackTrace();
            }
        }
    };

    /**
     * Holds the bytes of the last password accepted by WTXT_UserAuthenticate, or the local PIN
     * fetched after a fingerprint match. It is set to null when the user cancels, and it is passed
     * as-is to every password-taking remote call.
     */
    byte[] storedPassword;//已认证用户的口令
    /**
     * Set true after a successful authentication and false on cancel. Only the ONCE server mode
     * reads it, to decide whether a prompt can be skipped.
     */
    Boolean isLogin = false;

    /**
     * Binding completes asynchronously: bindService only reports whether the request was accepted,
     * and the proxy becomes usable later, when onServiceConnected runs on the main thread.
     */
    public WTXTImplementationService(Context context,String Service)
    {
        mContext = context;
        bindIntent = new Intent();
        // The Service argument supplies only the package part; the class name is fixed, so the
        // target app must declare exactly this class.
        ComponentName componentName = new ComponentName(Service, "com.belrelor.xtkey.wrapper.WTXTImplementationV0Service");//serviceapckage,serviceclass
        bindIntent.setComponent(componentName);
        // A started service keeps running after this binding is dropped; binding alone, with
        // BIND_AUTO_CREATE below, would tie its life to the connection.
        context.startService(bindIntent);
        // A false return means the system would not bind the component. The constructor only logs
        // this, so the proxy is never set and later calls fail with Err_WTXT_FAIL.
        if(context.bindService(bindIntent, connection, Context.BIND_AUTO_CREATE)){
            Log.d("","bindService SUCCESS");
        }else{
            Log.d("","bindService FALSE");
        }
    }

    /**
     * Static check that does not depend on any binding. It looks through the running services the
     * ActivityManager reports and matches by substring of the class name, so "V0Service" matches a
     * class ending in WTXTImplementationV0Service.
     */
    public static boolean isServiceRunning(final Context context, final String serviceName)
    {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most 30 entries, so a matching service beyond that count is not seen. On
        // newer Android versions this call returns only the caller's own services.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);

        // An empty list returns false before any logging.
        if (serviceList.size() <= 0) {
            return false;
        }
        // The searched name and every running class name are logged at error level on each call.
        Log.e("OnlineService：",serviceName);
        for (int i = 0; i < serviceList.size(); i++) {
            Log.e("serviceName：",serviceList.get(i).service.getClassName());
            // Uses contains rather than equals, so a partial name or a package fragment both count
            // as a match; the loop stops at the first hit.
            if (serviceList.get(i).service.getClassName().contains(serviceName) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * moduleInfo is an output object that the remote call fills in; nothing is returned directly.
     */
    public void WTXT_GetModuleInfo(WTXTModuleInfo moduleInfo) throws WTXTException
    {
        try
        {
            //获取适配模块信息
            wtxtImplementationV0AIDLService.WTXTV0_GetModuleInfo(moduleInfo);

            // Every method follows this error pattern. The remote call returns its data, and
            // success or failure is read by this separate call on the same proxy, so it must come
            // right after the operation it checks. Zero means success; any other value is thrown
            // with that code.
            int errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }
        }
        catch (WTXTException e)
        {
            // Rethrown unchanged so the service's code reaches the caller. Without this block, the
            // general catch below would replace the code with Err_WTXT_FAIL.
            throw e;
        }
        catch (Exception e)
        {
            // Anything else, such as a RemoteException or a NullPointerException before the
            // service is connected, collapses to Err_WTXT_FAIL, and the original cause is dropped.
            throw new WTXTException(WTXTException.Err_WTXT_FAIL);
        }
    }

    /**
     * Blocks the calling thread until the user finishes a prompt, polling VerifyManager every 10
     * ms. On success it sets isLogin and storedPassword for the operations below; on cancel it
     * clears both and throws Err_WTXT_USER_CANCEL_OP. A local mode outside the three constants
     * matches no branch, so the method returns without prompting and leaves the cached state as it
     * was.
     */
    public void WTXT_UserAuthenticate() throws WTXTException
    {
        try
        {
            // Output holder that WTXTV0_VerifyPassword fills with the remaining attempts; after a
            // wrong password it is passed to verifyPinRetry.
            WTXTUInt remainCount = new WTXTUInt();

            // The local mode is read fresh on every call, so a mode change on the service side
            // takes effect at the next authentication.
            int localPinMode = wtxtImplementationV0AIDLService.WTXTV0_GetLocalPinMode();
            int errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException() ;
                exception.errorCode = errorCode;
                throw exception;
            }
            // Mode 0 shows one PIN prompt and checks the entry remotely. A wrong password is
            // retried; the loop ends on success, cancel or any other error.
            if (localPinMode == WTXTImplementationService.LOCAL_AUTH_MODE_PIN)
            {
                //新建验证管理器
                VerifyManager verifyManager = new VerifyManager(mContext);
                //启动应用验证
                verifyManager.verifyPin();
                // getPinStatus protocol: null means no result yet, 0 means cancelled, 1 means a
                // PIN was entered, and any other value means still in progress. Only a PIN that
                // passes remote verification reaches the break.
                while (true)
                {
                    //等待应用验证完成
                    try
                    {
                        // An interrupt is swallowed here, so interrupting the thread does not end
                        // the wait; only a status from VerifyManager does.
                        Thread.sleep(10);
                    } catch (Exception e) {

                    }
                    //查询验证结果
                    Integer result = verifyManager.getPinStatus();
                    if (null == result)
                    {
                        continue;
                    }
                    //判断验证结果
                    if (result == 0)
                    {
                        //验证被取消
                        isLogin = false;
                        storedPassword = null;
                        WTXTException exception = new WTXTException();
                        exception.errorCode = WTXTException.Err_WTXT_USER_CANCEL_OP;
                        throw exception;
                    }
                    else if (result == 1)
                    {
                        //使用应用验证后输入的数据进行验证
                        String verifyPin = verifyManager.getPin();
                        //调用验证接口
                        wtxtImplementationV0AIDLService.WTXTV0_VerifyPassword(verifyPin.getBytes(), remainCount);

                        // A wrong password is not fatal here. verifyPinRetry receives the count
                        // the service filled in, for example 2, and polling resumes for the next
                        // entry. Any other nonzero code marks the prompt failed and is thrown.
                        errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
                        if (0 != errorCode)
                        {
                            if (WTXTException.Err_WTXT_SRV_VERIFY_PASSWORD_FAIL == errorCode) {
                                //验证失败重试
                                verifyManager.verifyPinRetry(remainCount.getValue());
                                continue;
                            }

                            verifyManager.verifyPinFailed();//验证失败
                            WTXTException exception = new WTXTException();
                            exception.errorCode = errorCode;
                            throw exception;
                        }
                        isLogin = true;
                        // Cached as the bytes of the entered string in the platform default
                        // charset, UTF-8 on Android, which are the same bytes just verified.
                        storedPassword = verifyPin.getBytes();
                        verifyManager.verifyPinSuccess();
                    }
                    else
                        //应用验证还在进行中
                    {
                        continue;
                    }
                    // Reached only after a verified PIN; every other path either throws or
                    // continues polling.
                    break;
                }
            }
            else if (WTXTImplementationService.LOCAL_AUTH_MODE_TOUCH == localPinMode)
            {
                //新建验证管理器，指纹，口令
                VerifyManager verifyManager = new VerifyManager(mContext);
                //指纹验证模式,启动应用验证
                verifyManager.verifyFingerprint();
                // First phase: wait until VerifyManager knows whether fingerprint is supported,
                // where null or any value other than 0 and 1 means not yet known. Then wait for
                // the fingerprint result. Any break out of this loop falls through to the PIN
                // prompt below.
                while (true)
                {
                    //等待应用验证完成
                    try
                    {
                        Thread.sleep(10);
                    } catch (Exception e) {

                    }
                    //查询是否支持指纹模式
                    Integer fingerprintSupport = verifyManager.getFingerprintSupport();
                    if (null == fingerprintSupport)
                    {
                        continue;
                    }
                    // Fingerprint is unsupported, so control breaks out to the same PIN flow that
                    // mode 0 uses.
                    if (fingerprintSupport == 0)
                    {
                        //不支持指纹模式，改用口令验证
                        break;
                    }
                    if (fingerprintSupport == 1)
                    {
                        //查询指纹验证结果
                        Integer fingerprintResult = verifyManager.getFingerprintStatus();
                        if (null == fingerprintResult)
                        {
                            continue;
                        }
                        // Fingerprint status: null or an unlisted value keeps polling, 0 means
                        // cancelled, 1 means matched, and 2 means switch to the PIN prompt.
                        if (fingerprintResult == 0)
                        {
                            //验证被取消
                            isLogin = false;
                            storedPassword = null;
                            WTXTException exception = new WTXTException();
                            exception.errorCode = WTXTException.Err_WTXT_USER_CANCEL_OP;
                            throw exception;
                        }
                        else if (fingerprintResult == 1)
                        {
                            //指纹验证成功，获取本地口令
                            storedPassword = wtxtImplementationV0AIDLService.WTXTV0_GetLocalPin();
                            errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
                            if (0 != errorCode)
                            {
                                WTXTException exception = new WTXTException();
                                exception.errorCode = errorCode;
                                throw exception;
                            }
                            isLogin = true;
                            // Returns directly and skips the PIN phase; isLogin becomes true only
                            // after the error check above passes.
                            return;
                        }
                        else if (fingerprintResult == 2) {
                            //改用口令验证
                            break;
                        }
                        //应用验证还在进行中
                        continue;
                    }
                    else
                        //还未判断是否支持指纹模式
                    {
                        continue;
                    }
                }
                //启动应用验证
                verifyManager.verifyPin();
                while (true)
                {
                    //等待应用验证完成
                    try
                    {
                        Thread.sleep(10);
                    } catch (Exception e) {

                    }
                    //查询验证结果
                    Integer result = verifyManager.getPinStatus();
                    if (null == result)
                    {
                        continue;
                    }
                    //判断验证结果
                    if (result == 0)
                    {
                        //验证被取消
                        isLogin = false;
                        storedPassword = null;
                        WTXTException exception = new WTXTException();
                        exception.errorCode = WTXTException.Err_WTXT_USER_CANCEL_OP;
                        throw exception;
                    }
                    else if (result == 1)
                    {
                        //使用应用验证后输入的数据进行验证
                        String verifyPin = verifyManager.getPin();
                        //调用验证接口
                        wtxtImplementationV0AIDLService.WTXTV0_VerifyPassword(verifyPin.getBytes(), remainCount);

                        errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
                        if (0 != errorCode)
                        {
                            // Same retry rule as mode 0: a wrong password reopens the prompt with
                            // the remaining count instead of failing.
                            if (WTXTException.Err_WTXT_SRV_VERIFY_PASSWORD_FAIL == errorCode) {
                                //验证失败重试
                                verifyManager.verifyPinRetry(remainCount.getValue());
                                continue;
                            }
                            verifyManager.verifyPinFailed();//验证失败
                            WTXTException exception = new WTXTException();
                            exception.errorCode = errorCode;
                            throw exception;
                        }
                        isLogin = true;
                        storedPassword = verifyPin.getBytes();
                        verifyManager.verifyPinSuccess();
                    }
                    else
                        //应用验证还在进行中
                    {
                        continue;
                    }
                    break;
                }
            }
            else if (WTXTImplementationService.LOCAL_AUTH_MODE_FACE == localPinMode)
            {
                //不支持人脸验证模式
                WTXTException exception = new WTXTException();
                // Face mode is recognized but rejected, and the cached login state is left
                // untouched.
                exception.errorCode = WTXTException.Err_WTXT_NOT_SUPPORT_FUNCTION;
                throw exception;
            }
        }
        catch (WTXTException e)
        {
            // User-cancel and service codes from the branches above pass through unchanged.
            throw e;
        }
        catch (Exception e)
        {
            throw new WTXTException(WTXTException.Err_WTXT_FAIL);
        }

    }

    public void WTXT_GenRandom(byte[] random) throws WTXTException
    {
        try
        {
            wtxtImplementationV0AIDLService.WTXTV0_GenRandom(random);

            int errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }
        }
        catch (WTXTException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new WTXTException(WTXTException.Err_WTXT_FAIL);
        }
    }

    /**
     * Returns the int produced by the remote key generation; the initial -1 is never returned,
     * because every failure throws. Password choice depends on the server mode. ALL prompts every
     * time, ONCE prompts only while isLogin is false, and ONLYSIGN reuses storedPassword without
     * prompting.
     */
    public int WTXT_GenSM2CoKeyPair(int keyType) throws WTXTException
    {
        int ret = -1;
        try
        {
            // The service fills this in, but its value is not read afterwards in this method.
            WTXTUInt remainCount = new WTXTUInt();

            // The server mode is read on every operation, so the password policy follows the
            // service's current setting.
            int serverPinMode = wtxtImplementationV0AIDLService.WTXTV0_GetServerPinMode();
            int errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }

            byte[] password = null;
            if(serverPinMode == WTXTImplementationService.SERVER_VERIFY_MODE_ALL)
            {
                WTXT_UserAuthenticate();
                password = storedPassword;
            }
            else if(serverPinMode == WTXTImplementationService.SERVER_VERIFY_MODE_ONCE)
            {
                // For example, in mode 2 with isLogin true after an earlier successful prompt, the
                // cached bytes are sent with no prompt. With isLogin false, the prompt runs first,
                // and a cancel throws before the remote call.
                if(isLogin)
                {
                    password = storedPassword;
                }
                else
                {
                    WTXT_UserAuthenticate();
                    password = storedPassword;
                }
            }
            else if(serverPinMode == WTXTImplementationService.SERVER_VERIFY_MODE_ONLYSIGN)
            {
                password = storedPassword;
            }

            // Null here means no cached password (ONLYSIGN before any login, or an unknown server
            // mode) or that WTXT_UserAuthenticate returned without caching anything. Both are
            // reported as a user cancel.
            if(password == null)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = WTXTException.Err_WTXT_USER_CANCEL_OP;
                throw exception;
            }

            // The password is sent with each request itself rather than through a separate remote
            // session.
            ret = wtxtImplementationV0AIDLService.WTXTV0_GenSM2CoKeyPair(password,keyType,remainCount);

            errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }

        }
        catch (WTXTException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new WTXTException(WTXTException.Err_WTXT_FAIL);
        }

        return ret;
    }

    /**
     * Uses the same password selection as key generation, except that ONLYSIGN also prompts here,
     * so in that mode every signature needs a fresh authentication. The service writes the result
     * into the signature output object.
     */
    public void WTXT_SM2CoSign(int keyIndex, int keyType, byte[] data, WTXTEccSignatureBlob signature) throws WTXTException
    {
        try
        {
            WTXTUInt remainCount = new WTXTUInt();

            int serverPinMode = wtxtImplementationV0AIDLService.WTXTV0_GetServerPinMode();
            int errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }

            byte[] password = null;
            if(serverPinMode == WTXTImplementationService.SERVER_VERIFY_MODE_ALL)
            {
                WTXT_UserAuthenticate();
                password = storedPassword;
            }
            else if(serverPinMode == WTXTImplementationService.SERVER_VERIFY_MODE_ONCE)
            {
                if(isLogin)
                {
                    password = storedPassword;
                }
                else
                {
                    WTXT_UserAuthenticate();
                    password = storedPassword;
                }
            }
            else if(serverPinMode == WTXTImplementationService.SERVER_VERIFY_MODE_ONLYSIGN)
            {
                // This branch is what sets ONLYSIGN apart: signing prompts, while the other
                // password-using methods reuse the cache.
                WTXT_UserAuthenticate();
                password = storedPassword;
            }

            if(password == null)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = WTXTException.Err_WTXT_USER_CANCEL_OP;
                throw exception;
            }

            // remainCount is filled by the service but not read afterwards.
            wtxtImplementationV0AIDLService.WTXTV0_SM2CoSign(password,keyIndex,keyType,data,signature,remainCount);

            errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();

            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }
        }
        catch (WTXTException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new WTXTException(WTXTException.Err_WTXT_FAIL);
        }

    }

    /**
     * Needs no password. The method returns nothing, so any outcome other than success reaches the
     * caller only as a WTXTException carrying the service's code.
     */
    public void WTXT_SM2Verify(WTXTEccPublicKeyBlob publicKey, byte[] data, WTXTEccSignatureBlob signature) throws WTXTException
    {
        try
        {
            wtxtImplementationV0AIDLService.WTXTV0_SM2Verify(publicKey,data,signature);

            int errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }
        }
        catch (WTXTException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new WTXTException(WTXTException.Err_WTXT_FAIL);
        }

    }

    /**
     * Public-key encryption takes no password or key index; the service writes the result into
     * cipher.
     */
    public void WTXT_SM2Encrypt(WTXTEccPublicKeyBlob publicKey, byte[] inputData, WTXTEccCipherBlob cipher) throws WTXTException
    {
        try
        {
            wtxtImplementationV0AIDLService.WTXTV0_SM2Encrypt(publicKey,inputData,cipher);

            int errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }
        }
        catch (WTXTException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new WTXTException(WTXTException.Err_WTXT_FAIL);
        }
    }

    /**
     * Returns the plaintext bytes the service produces with the co-key at keyIndex and keyType.
     * The password rules match WTXT_GenSM2CoKeyPair, so ONLYSIGN reuses the cache without
     * prompting.
     */
    public byte[] WTXT_SM2CoDecrypt(int keyIndex, int keyType, WTXTEccCipherBlob cipher) throws WTXTException
    {
        byte [] ret = null;
        try
        {
            WTXTUInt remainCount = new WTXTUInt();

            int serverPinMode = wtxtImplementationV0AIDLService.WTXTV0_GetServerPinMode();
            int errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }

            byte[] password = null;
            if(serverPinMode == WTXTImplementationService.SERVER_VERIFY_MODE_ALL)
            {
                WTXT_UserAuthenticate();
                password = storedPassword;
            }
            else if(serverPinMode == WTXTImplementationService.SERVER_VERIFY_MODE_ONCE)
            {
                if(isLogin)
                {
                    password = storedPassword;
                }
                else
                {
                    WTXT_UserAuthenticate();
                    password = storedPassword;
                }
            }
            else if(serverPinMode == WTXTImplementationService.SERVER_VERIFY_MODE_ONLYSIGN)
            {
                // No prompt in ONLYSIGN mode; a null cache here ends in Err_WTXT_USER_CANCEL_OP
                // below.
                password = storedPassword;
            }

            if(password == null)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = WTXTException.Err_WTXT_USER_CANCEL_OP;
                throw exception;
            }

            ret = wtxtImplementationV0AIDLService.WTXTV0_SM2CoDecrypt(password,keyIndex,keyType,cipher,remainCount);

            errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }
        }
        catch (WTXTException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new WTXTException(WTXTException.Err_WTXT_FAIL);
        }

        return ret;
    }

    /**
     * Starts a multi-step hash: the service fills HashHandle, which the caller then passes to
     * WTXT_Hash, or to WTXT_HashUpdate followed by WTXT_HashFinal. This class keeps no per-handle
     * state, so only the caller and the service keep the call order.
     */
    public  void WTXT_HashInit(int algType, WTXTEccPublicKeyBlob publicKey, byte[] id, WTXTHandle HashHandle) throws WTXTException
    {
        try
        {
            wtxtImplementationV0AIDLService.WTXTV0_HashInit(algType, publicKey, id, HashHandle);

            int errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }
        }
        catch (WTXTException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new WTXTException(WTXTException.Err_WTXT_FAIL);
        }
    }

    /**
     * One-shot form on a handle from WTXT_HashInit; returns the bytes the service produces for the
     * whole message.
     */
    public byte[] WTXT_Hash(WTXTHandle HashHandle, byte[] message) throws WTXTException
    {
        byte [] ret = null;
        try
        {
            ret = wtxtImplementationV0AIDLService.WTXTV0_Hash(HashHandle,message);

            int errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }
        }
        catch (WTXTException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new WTXTException(WTXTException.Err_WTXT_FAIL);
        }

        return ret;
    }

    /**
     * Adds one more chunk to the hash. It returns nothing, so the result is only available from
     * WTXT_HashFinal on the same handle.
     */
    public void WTXT_HashUpdate(WTXTHandle HashHandle, byte[] message) throws WTXTException
    {
        try
        {
            wtxtImplementationV0AIDLService.WTXTV0_HashUpdate(HashHandle,message);

            int errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }
        }
        catch (WTXTException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new WTXTException(WTXTException.Err_WTXT_FAIL);
        }

    }

    /**
     * Returns the bytes the service produces for the chunks fed so far on this handle.
     */
    public byte[] WTXT_HashFinal(WTXTHandle HashHandle) throws WTXTException
    {
        byte [] ret = null;
        try
        {
            ret = wtxtImplementationV0AIDLService.WTXTV0_HashFinal(HashHandle);

            int errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }
        }
        catch (WTXTException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new WTXTException(WTXTException.Err_WTXT_FAIL);
        }
        return ret;
    }

    /**
     * Needs no password and no key index, only the given public key. The service writes into
     * cipher and fills handle, which is the same handle type that the encrypt and decrypt methods
     * take.
     */
    public void WTXT_GenExportSessionKey(int algorithm, WTXTEccPublicKeyBlob publicKey, WTXTEccCipherBlob cipher, WTXTHandle handle) throws WTXTException
    {
        try
        {
            wtxtImplementationV0AIDLService.WTXTV0_GenExportSessionKey(algorithm,publicKey,cipher,handle);

            int errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }
        }
        catch (WTXTException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new WTXTException(WTXTException.Err_WTXT_FAIL);
        }
    }

    /**
     * Takes a key index and a password, so it uses the same server-mode password selection as
     * WTXT_SM2CoDecrypt, and ONLYSIGN reuses the cache without prompting.
     */
    public void WTXT_ImportSessionKey(int keyIndex, int keyType, int algorithm, WTXTEccCipherBlob cipher, WTXTHandle handle) throws WTXTException
    {
        try
        {
            WTXTUInt remainCount = new WTXTUInt();

            int serverPinMode = wtxtImplementationV0AIDLService.WTXTV0_GetServerPinMode();
            int errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }

            byte[] password = null;
            if(serverPinMode == WTXTImplementationService.SERVER_VERIFY_MODE_ALL)
            {
                WTXT_UserAuthenticate();
                password = storedPassword;
            }
            else if(serverPinMode == WTXTImplementationService.SERVER_VERIFY_MODE_ONCE)
            {
                if(isLogin)
                {
                    password = storedPassword;
                }
                else
                {
                    WTXT_UserAuthenticate();
                    password = storedPassword;
                }
            }
            else if(serverPinMode == WTXTImplementationService.SERVER_VERIFY_MODE_ONLYSIGN)
            {
                // No prompt in ONLYSIGN mode; without a cached password the method stops below
                // with Err_WTXT_USER_CANCEL_OP.
                password = storedPassword;
            }

            if(password == null)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = WTXTException.Err_WTXT_USER_CANCEL_OP;
                throw exception;
            }

            // The service fills handle; remainCount is not read afterwards.
            wtxtImplementationV0AIDLService.WTXTV0_ImportSessionKey(password,keyIndex,keyType,algorithm,cipher,handle,remainCount);

            errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }
        }
        catch (WTXTException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new WTXTException(WTXTException.Err_WTXT_FAIL);
        }
    }

    /**
     * Pairs a handle with block-cipher parameters on the service side; the encrypt calls below
     * take the same handle.
     */
    public void WTXT_EncryptInit(WTXTHandle handle, WTXTBlockCipherParam encryptParam) throws WTXTException
    {
        try
        {
            wtxtImplementationV0AIDLService.WTXTV0_EncryptInit(handle, encryptParam);

            int errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }
        }
        catch (WTXTException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new WTXTException(WTXTException.Err_WTXT_FAIL);
        }

    }

    /**
     * Single-call form on an initialized handle; returns the bytes the service produces for the
     * whole plaintext.
     */
    public byte[] WTXT_Encrypt(WTXTHandle handle, byte[] plaintext)  throws WTXTException
    {
        byte [] ret = null;
        try
        {
            ret = wtxtImplementationV0AIDLService.WTXTV0_Encrypt(handle,plaintext);

            int errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }
        }
        catch (WTXTException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new WTXTException(WTXTException.Err_WTXT_FAIL);
        }
        return ret;
    }


    /**
     * Streaming step on an initialized handle; returns whatever bytes the service yields for this
     * chunk, and WTXT_EncryptFinal returns what remains.
     */
    public byte[] WTXT_EncryptUpdate(WTXTHandle handle, byte[] plaintext)  throws WTXTException
    {
        byte [] ret = null;
        try
        {
            ret = wtxtImplementationV0AIDLService.WTXTV0_EncryptUpdate(handle,plaintext);

            int errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }
        }
        catch (WTXTException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new WTXTException(WTXTException.Err_WTXT_FAIL);
        }
        return ret;
    }

    /**
     * Ends the streaming sequence on this handle and returns the service's remaining output.
     */
    public byte[] WTXT_EncryptFinal(WTXTHandle handle) throws WTXTException
    {
        byte [] ret = null;
        try
        {
            ret = wtxtImplementationV0AIDLService.WTXTV0_EncryptFinal(handle);

            int errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }
        }
        catch (WTXTException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new WTXTException(WTXTException.Err_WTXT_FAIL);
        }
        return ret;
    }

    /**
     * Decryption counterpart of WTXT_EncryptInit; the decrypt calls below take the same handle.
     */
    public void WTXT_DecryptInit(WTXTHandle handle, WTXTBlockCipherParam decryptParam) throws WTXTException
    {
        try
        {
            wtxtImplementationV0AIDLService.WTXTV0_DecryptInit(handle,decryptParam);

            int errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }
        }
        catch (WTXTException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new WTXTException(WTXTException.Err_WTXT_FAIL);
        }
    }

    /**
     * Single-call form on an initialized handle; returns the bytes the service produces for the
     * whole ciphertext.
     */
    public byte[] WTXT_Decrypt(WTXTHandle handle, byte[] cipherText) throws WTXTException
    {
        byte [] ret = null;
        try
        {
            ret = wtxtImplementationV0AIDLService.WTXTV0_Decrypt(handle,cipherText);

            int errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }
        }
        catch (WTXTException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new WTXTException(WTXTException.Err_WTXT_FAIL);
        }
        return ret;
    }

    /**
     * Streaming step; returns the bytes the service yields for this chunk, with the rest returned
     * by WTXT_DecryptFinal.
     */
    public byte[] WTXT_DecryptUpdate(WTXTHandle handle, byte[] cipherText) throws WTXTException
    {
        byte [] ret = null;
        try
        {
            ret = wtxtImplementationV0AIDLService.WTXTV0_DecryptUpdate(handle,cipherText);

            int errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }
        }
        catch (WTXTException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new WTXTException(WTXTException.Err_WTXT_FAIL);
        }
        return ret;
    }

    /**
     * Ends the streaming decryption on this handle and returns the service's remaining output.
     */
    public byte[] WTXT_DecryptFinal(WTXTHandle handle) throws WTXTException
    {
        byte [] ret = null;
        try
        {
            ret = wtxtImplementationV0AIDLService.WTXTV0_DecryptFinal(handle);

            int errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }
        }
        catch (WTXTException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new WTXTException(WTXTException.Err_WTXT_FAIL);
        }
        return ret;
    }

    /**
     * This class keeps no copy of any handle, so passing each hash or session-key handle here is
     * left to the caller.
     */
    public void WTXT_CloseHandle(WTXTHandle handle) throws WTXTException
    {
        try
        {
            wtxtImplementationV0AIDLService.WTXTV0_CloseHandle(handle);

            int errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }
        }
        catch (WTXTException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new WTXTException(WTXTException.Err_WTXT_FAIL);
        }

    }

    /**
     * cert goes to the service under the pair (index, signFlag); the same pair addresses it in
     * WTXT_ReadCert and WTXT_DeleteCert.
     */
    public void WTXT_WriteCert(int index, int signFlag, byte[] cert) throws WTXTException
    {
        try
        {
            wtxtImplementationV0AIDLService.WTXTV0_WriteCert(index, signFlag, cert);

            int errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }
        }
        catch (WTXTException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new WTXTException(WTXTException.Err_WTXT_FAIL);
        }
    }

    /**
     * Returns the bytes the service holds for the pair (index, signFlag); it is not null whenever
     * the error code is 0 and the service returned data.
     */
    public byte[] WTXT_ReadCert(int index, int signFlag) throws WTXTException
    {
        byte[] ret = null;
        try
        {
            ret = wtxtImplementationV0AIDLService.WTXTV0_ReadCert(index,signFlag);

            int errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }
        }
        catch (WTXTException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new WTXTException(WTXTException.Err_WTXT_FAIL);
        }
        return ret;
    }

    /**
     * Takes the same (index, signFlag) pair used by WTXT_WriteCert.
     */
    public void WTXT_DeleteCert(int keyIndex, int signFlag) throws WTXTException
    {
        try
        {
            wtxtImplementationV0AIDLService.WTXTV0_DeleteCert(keyIndex,signFlag);

            int errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }
        }
        catch (WTXTException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new WTXTException(WTXTException.Err_WTXT_FAIL);
        }
    }

    /**
     * No password is requested before deleting, unlike key generation.
     */
    public void WTXT_DelSM2CoKeyPair(int keyIndex, int signFlag) throws WTXTException
    {
        try
        {
            wtxtImplementationV0AIDLService.WTXTV0_DelSM2CoKeyPair(keyIndex,signFlag);

            int errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }
        }
        catch (WTXTException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new WTXTException(WTXTException.Err_WTXT_FAIL);
        }
    }

    /**
     * The service writes the public key of the pair at keyIndex into publicKey; no password is
     * involved.
     */
    public void WTXT_ExportSM2CoPublicKey(int keyIndex, int signFlag, WTXTEccPublicKeyBlob publicKey) throws WTXTException
    {
        try
        {
            wtxtImplementationV0AIDLService.WTXTV0_ExportSM2CoPublicKey(keyIndex,signFlag,publicKey);

            int errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }
        }
        catch (WTXTException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new WTXTException(WTXTException.Err_WTXT_FAIL);
        }
    }

    /**
     * Returns the raw local mode, which is the same value WTXT_UserAuthenticate branches on, so a
     * caller can learn which prompt would appear before calling it.
     */
    public int WTXT_GetAuthenticateMode() throws WTXTException
    {
        int ret = 0;
        try
        {
            ret = wtxtImplementationV0AIDLService.WTXTV0_GetLocalPinMode();

            int errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }
        }
        catch (WTXTException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new WTXTException(WTXTException.Err_WTXT_FAIL);
        }
        return ret;
    }

    /**
     * Turns a signature blob, such as one filled by WTXT_SM2CoSign, into encoded bytes via the
     * service; WTXT_Asn1SignatureDecode goes the other way.
     */
    public byte[] WTXT_Asn1SignatureEncode(WTXTEccSignatureBlob signature) throws WTXTException
    {
        byte[] ret = null;
        try
        {
            ret = wtxtImplementationV0AIDLService.WTXTV0_Asn1SignatureEncode(signature);

            int errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }
        }
        catch (WTXTException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new WTXTException(WTXTException.Err_WTXT_FAIL);
        }
        return ret;
    }

    /**
     * The service fills signature from data; nothing is returned directly.
     */
    public void WTXT_Asn1SignatureDecode(byte[] data, WTXTEccSignatureBlob signature) throws WTXTException
    {
        try
        {
            wtxtImplementationV0AIDLService.WTXTV0_Asn1SignatureDecode(data,signature);

            int errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }
        }
        catch (WTXTException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new WTXTException(WTXTException.Err_WTXT_FAIL);
        }

    }

    /**
     * Sends dn and locale to the service as UTF-8 bytes and parses the reply as a JSON array of
     * strings. Unless the service reports its own code, every failure becomes Err_WTXT_FAIL,
     * including a null argument, a malformed reply or an unreadable element.
     */
    public List<String> WTXT_GetSubUnits(String dn, String locale) throws WTXTException
    {
        List<String> ret = new ArrayList<String>();
        try
        {
            byte[] dnBytes = dn.getBytes("UTF-8");
            byte[] localeBytes = locale.getBytes("UTF-8");
            byte[] strJson = wtxtImplementationV0AIDLService.WTXTV0_GetSubUnits(dnBytes,localeBytes);

            int errorCode = wtxtImplementationV0AIDLService.WTXTV0_GetErrorCode();
            if(0 != errorCode)
            {
                WTXTException exception = new WTXTException();
                exception.errorCode = errorCode;
                throw exception;
            }

            // Decoded as UTF-8 to match the encoding of the request; a null reply throws here and
            // is reported as Err_WTXT_FAIL.
            String jsonstr = new String(strJson, "UTF-8");

            JSONArray jsonArray = new JSONArray(jsonstr);
            // For example, a reply of ["A","B"] yields a two-element list in the same order, and
            // an empty array yields an empty list rather than null.
            for (int i = 0; i < jsonArray.length(); i++)
            {
                ret.add(jsonArray.getString(i));
            }

        }
        catch (WTXTException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new WTXTException(WTXTException.Err_WTXT_FAIL);
        }

        // Reached only on success; on any failure the partly filled list is dropped along with the
        // exception.
        return ret;
    }
}
