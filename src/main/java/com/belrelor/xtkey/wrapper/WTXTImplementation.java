package com.belrelor.xtkey.wrapper;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.belrelor.xtkey.wrapper.verify.VerifyManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Java side of the token. Each WTXT_ method wraps a WTXTV0_ native call. The credential-gated ones
 * first get the user's PIN through VerifyManager prompts. isLogin and storedPassword are plain
 * unsynchronised fields, so one instance should be driven from one thread at a time.
 */
public class WTXTImplementation {

    /**
     * Local authentication modes, stored on the native side and read back with
     * WTXTV0_GetLocalPinMode.
     */
    public static final int LOCAL_AUTH_MODE_PIN = 0;
    public static final int LOCAL_AUTH_MODE_TOUCH = 1;
    public static final int LOCAL_AUTH_MODE_FACE = 2;
    /**
     * Server verification modes read with WTXTV0_GetServerPinMode; they decide whether gated calls
     * reuse the cached credential or prompt again.
     */
    public static final int SERVER_VERIFY_MODE_ALL = 1;
    public static final int SERVER_VERIFY_MODE_ONCE = 2;
    public static final int SERVER_VERIFY_MODE_ONLYSIGN = 3;
    /**
     * Values for the type argument of WTXT_GetInfoFromSignedMessage.
     */
    public static final int GET_INFO_FROM_SIGNED_MSG_TYPE_PLAIN = 1;
    public static final int GET_INFO_FROM_SIGNED_MSG_TYPE_CERT = 2;
    public static final int GET_INFO_FROM_SIGNED_MSG_TYPE_SIGNATURE = 3;

    //the handler for checking the native library is loaded, if loaded, the handler will not be 0.
    long ckpFunctions = 0;
    byte[] ckWtxtLibrary;

    /**
     * Credential bytes cached by a successful verification and passed to every PIN-gated native
     * call.
     */
    byte[] storedPassword;
    /**
     * True after a verified login in this instance; the ONCE and ONLYSIGN server modes reuse
     * storedPassword while it is set. Cleared by reset, user switch, activation, password change
     * and logout.
     */
    Boolean isLogin = false;

    Context mContext;

    static {
        // Loaded once when the class is initialised, before any native method below can run. A
        // failed load throws UnsatisfiedLinkError, and the class is then unusable.
        System.loadLibrary("wtxtgm");
        System.loadLibrary("wtxtgm-native-lib");
    }

    public WTXTImplementation(Context context) {
        initFilePath(context);

        // The same bytes are handed to initializeLibraryNative here and to finalizeLibraryNative
        // from finalize.
        ckWtxtLibrary = "libwtxtgm.so".getBytes();
        mContext = context;
        initializeLibrary();

        // Obtained only after the native library has been initialised above.
        PlatformRequest.getInstance(context);
    }

    private static void initFilePath(Context context) {
        // Only the side effect of the call is used; the returned directories are discarded.
        context.getExternalFilesDirs("/");
    }

    /**
     * the destructor of the class. the library will be finalized.
     */
    @Override
    protected void finalize() {
        // Runs only if and when the garbage collector finalises this instance, with no guarantee
        // of timing. WTXT_Finalize is the explicit token shutdown.
        finalizeLibrary();
    }

    /**
     * call the native interface to initialize the native library
     */
    private void initializeLibrary() {
        initializeLibraryNative(ckWtxtLibrary);
    }

    /**
     * call the native interface to finalize the native library
     */
    private void finalizeLibrary() {
        finalizeLibraryNative(ckWtxtLibrary);
    }

    /***
     * initialize the token.
     *
     * @param label : the token label
     * @throws WTXTException
     */
    public void WTXT_Initialize(final String label) throws WTXTException {
        // The token database lives in the app's private files directory as smb_cs.db. Path and
        // label go to native code as default-charset bytes with no terminator.
        String path = mContext.getApplicationContext().getFilesDir().getAbsolutePath() + "/smb_cs.db";
        WTXTV0_Initialize(path.getBytes(), label.getBytes());
    }

    /***
     * finalize the token
     *
     * @throws WTXTException
     */
    public void WTXT_Finalize() throws WTXTException {
        WTXTV0_Finalize();
    }

    /***
     * request the module information
     *
     * @param moduleInfo
     * @throws WTXTException
     */
    public void WTXT_GetModuleInfo(WTXTModuleInfo moduleInfo) throws WTXTException {
        WTXTV0_GetModuleInfo(moduleInfo);
    }

    /***
     * get current module state
     *
     * @param state : the return state if the function is executed successfully.
     *              When it is failed, it is not used.
     * @throws WTXTException
     */
    public void WTXT_GetModuleState(int[] state) throws WTXTException {
        // state is optional: a null or empty array is skipped. Only state[0] is written, and only
        // after the native call returned.
        WTXTUInt wtxtState = new WTXTUInt();
        WTXTV0_GetModuleState(wtxtState);

        if ((state != null) && (state.length > 0)) {
            state[0] = wtxtState.value;
        }
    }

    /***
     * do the test of module finction
     *
     * @throws WTXTException
     */
    public void WTXT_SelfTest() throws WTXTException {
        WTXTV0_SelfTest();
    }

    /***
     * reset the module
     *
     * @throws WTXTException
     */
    public void WTXT_ResetModule() throws WTXTException {
        // Cleared before the native reset, so even a failed reset forces the next ONCE or ONLYSIGN
        // call to prompt.
        isLogin = false;
        WTXTV0_ResetModule();
    }

    public void WTXT_ActivateUser(WTXTUserInfo userInfo, String password, String localPin) throws WTXTException {
        // Activation runs first, and the local mode is reset to PIN only if it succeeded. password
        // and localPin must be non-null.
        isLogin = false;
        WTXTV0_ActivateUserWithPassword(userInfo, password.getBytes(), localPin.getBytes());
        WTXTV0_SetLocalPinMode(LOCAL_AUTH_MODE_PIN);
    }


    /***
     * switch to the other user to operate.
     *
     * @param userInfo
     * @throws WTXTException
     */
    public void WTXT_SwitchUser(WTXTUserInfo userInfo) throws WTXTException {
        // The cached login belonged to the previous user, so it is dropped before switching.
        isLogin = false;
        WTXTV0_SwitchUser(userInfo);
    }

    /***
     * activate the state
     *
     * @param userInfo
     * @param state     : the return state if the function is executed successfully.
     *                  When it is failed, it is not used.
     * @throws WTXTException
     */
    public void WTXT_ActivateState(WTXTUserInfo userInfo, int[] state) throws WTXTException {
        // Same out-parameter rule as WTXT_GetModuleState: only state[0], only on success, and
        // skipped for null or empty arrays.
        WTXTUInt wtxtState = new WTXTUInt();
        WTXTV0_ActivateState(userInfo, wtxtState);

        if ((state != null) && (state.length > 0)) {
            state[0] = wtxtState.value;
        }
    }

    /***
     * check the user's identity is pass or not. Now, if the identity is
     * passed, the password must be available.
     *
     * @throws WTXTException
     */
    public void WTXT_UserAuthenticate() throws WTXTException {
        // Prompts according to the local mode read back from native storage. On a normal return,
        // isLogin is true and storedPassword holds the credential bytes that the gated methods
        // pass to native code. Cancelling clears both and throws 0x000F0010. A mode value other
        // than the three constants returns without any prompt and leaves storedPassword as it was.
        WTXTUInt wtxtState = new WTXTUInt();

        int authenticateMode = WTXTV0_GetLocalPinMode();

        if (LOCAL_AUTH_MODE_PIN == authenticateMode) {
            VerifyManager verifyManager = new VerifyManager(mContext);
            verifyManager.verifyPin();

            Integer pinStatus = null;
            // Polls every 10 ms on the calling thread until the verifier reports a status; null
            // means the user has not answered yet. The loop ends only by break or by throwing.
            do {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                }
                pinStatus = verifyManager.getPinStatus();

                if (pinStatus == null) {
                    continue;
                } else if (pinStatus == 0) {//cancel to verify pin
                    isLogin = false;
                    storedPassword = null;

                    WTXTException wtxtException = new WTXTException();
                    wtxtException.errorCode = WTXTException.Err_WTXT_USER_CANCEL_OP;
                    throw wtxtException;
                } else if (pinStatus == 1) {
                    String pin = verifyManager.getPin();
                    WTXTException wtxtException = null;
                    try {
                        WTXTV0_VerifyPassword(pin.getBytes(), wtxtState);
                        isLogin = true;
                        // Stored only after WTXTV0_VerifyPassword returned, so a rejected PIN
                        // never replaces the cached credential.
                        storedPassword = pin.getBytes();
                    } catch (WTXTException e) {
                        wtxtException = e;
                    }

                    if (wtxtException == null) {
                        verifyManager.verifyPinSuccess();
                        break;
                    } else if (wtxtException.errorCode == WTXTException.Err_WTXT_SRV_VERIFY_PASSWORD_FAIL) {
                        verifyManager.verifyPinRetry(wtxtState.getValue());
                    } else {
                        verifyManager.verifyPinFailed();
                        throw wtxtException;
                    }
                }
            } while (true);
        } else if (LOCAL_AUTH_MODE_TOUCH == authenticateMode) {
            VerifyManager verifyManager = new VerifyManager(mContext);
            verifyManager.verifyFingerprint();
            Integer fprintSupport = null;
            Integer fprintStatus = null;

            do {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                }

                // Support is reported asynchronously; null keeps polling. 0 falls back to PIN
                // entry, and 1 goes on to read the fingerprint status.
                fprintSupport = verifyManager.getFingerprintSupport();
                if (fprintSupport == null) {
                    continue;
                } else if (fprintSupport == 0) {
                    // fingerprint not supported, turn to pin.
                    verifyManager.verifyPin();

                    // Same PIN loop and rules as the PIN mode above, used when the device reports
                    // no fingerprint support.
                    Integer pinStatus = null;
                    do {
                        try {
                            Thread.sleep(10);
                        } catch (Exception e) {
                        }
                        pinStatus = verifyManager.getPinStatus();

                        if (pinStatus == null) {
                            continue;
                        } else if (pinStatus == 0) {//cancel to verify pin
                            isLogin = false;
                            storedPassword = null;

                            WTXTException wtxtException = new WTXTException();
                            wtxtException.errorCode = WTXTException.Err_WTXT_USER_CANCEL_OP;
                            throw wtxtException;
                        } else if (pinStatus == 1) {
                            String pin = verifyManager.getPin();
                            WTXTException wtxtException = null;
                            try {
                                WTXTV0_VerifyPassword(pin.getBytes(), wtxtState);
                                isLogin = true;
                                storedPassword = pin.getBytes();
                            } catch (WTXTException e) {
                                wtxtException = e;
                            }

                            if (wtxtException == null) {
                                verifyManager.verifyPinSuccess();
                                break;
                            } else if (wtxtException.errorCode == WTXTException.Err_WTXT_SRV_VERIFY_PASSWORD_FAIL) {
                                verifyManager.verifyPinRetry(wtxtState.getValue());
                            } else {
                                verifyManager.verifyPinFailed();
                                throw wtxtException;
                            }
                        }
                    } while (true);
                    // Leaves the outer fingerprint loop once the PIN loop has broken out on
                    // success.
                    break;
                } else if (fprintSupport == 1) {
                    // Status is read only once support is known to be 1; null keeps polling. 0 is
                    // a cancel, 1 a match and 2 a failed match.
                    fprintStatus = verifyManager.getFingerprintStatus();
                    if (fprintStatus == null) {
                        continue;
                    } else if (fprintStatus == 0) {
                        isLogin = false;
                        storedPassword = null;

                        WTXTException wtxtException = new WTXTException();
                        wtxtException.errorCode = WTXTException.Err_WTXT_USER_CANCEL_OP;
                        throw wtxtException;
                    } else if (fprintStatus == 1) {
                        // A matched fingerprint yields no PIN. The local PIN kept on the native
                        // side is read back and verified to obtain the credential bytes.
                        storedPassword = WTXTV0_GetLocalPin();
                        WTXTV0_VerifyPassword(storedPassword, wtxtState);
                        isLogin = true;
                        break;
                    } else if (fprintStatus == 2) {
                        // fingerprint failed, turn to pin
                        verifyManager.verifyPin();

                        // A failed fingerprint (status 2) falls back to PIN entry with the same
                        // rules as the PIN mode.
                        Integer pinStatus = null;
                        do {
                            try {
                                Thread.sleep(10);
                            } catch (Exception e) {
                            }
                            pinStatus = verifyManager.getPinStatus();

                            if (pinStatus == null) {
                                continue;
                            } else if (pinStatus == 0) {//cancel to verify pin
                                isLogin = false;
                                storedPassword = null;

                                WTXTException wtxtException = new WTXTException();
                                wtxtException.errorCode = WTXTException.Err_WTXT_USER_CANCEL_OP;
                                throw wtxtException;
                            } else if (pinStatus == 1) {
                                String pin = verifyManager.getPin();
                                WTXTException wtxtException = null;
                                try {
                                    WTXTV0_VerifyPassword(pin.getBytes(), wtxtState);
                                    isLogin = true;
                                    storedPassword = pin.getBytes();
                                } catch (WTXTException e) {
                                    wtxtException = e;
                                }

                                if (wtxtException == null) {
                                    verifyManager.verifyPinSuccess();
                                    break;
                                } else if (wtxtException.errorCode == WTXTException.Err_WTXT_SRV_VERIFY_PASSWORD_FAIL) {
                                    verifyManager.verifyPinRetry(wtxtState.getValue());
                                } else {
                                    verifyManager.verifyPinFailed();
                                    throw wtxtException;
                                }
                            }
                        } while (true);
                        break;
                    }
                }
            } while (true);
        } else if (LOCAL_AUTH_MODE_FACE == authenticateMode) {
            WTXTException wtxtException = new WTXTException();
            wtxtException.errorCode = WTXTException.Err_WTXT_NOT_SUPPORT_FUNCTION;    //mode not supported
            throw wtxtException;
        }
    }

    /***
     * change the user's password
     *
     * @param oldPassword : the old PIN.
     * @param newPassword : the new PIN.
     * @param localPin    : local credential data.
     * @param state       : the return state if the function is executed successfully.
     *                    When it is failed, it is not used.
     * @throws WTXTException
     */
    public void WTXT_ChangePassword(String oldPassword, String newPassword, String localPin, int[] state) throws WTXTException {
        // state[0] is written only when one of the two calls throws, holding whatever wtxtState
        // had then. On success it is left untouched.
        WTXTUInt wtxtState = new WTXTUInt();

        WTXTException wtxtTempException = null;
        try {
            WTXTV0_ChangePassword(oldPassword.getBytes(), newPassword.getBytes(), localPin.getBytes(), wtxtState);
            // Runs only after the native password change succeeded. If this step throws, isLogin
            // keeps its old value and the exception propagates.
            WTXTV0_SetLocalPin(localPin.getBytes());

            // Cleared so the next gated call prompts for the new password instead of reusing the
            // old storedPassword.
            isLogin = false;
        } catch (WTXTException e) {
            wtxtTempException = e;

            if ((state != null) && (state.length > 0)) {
                state[0] = wtxtState.value;
            }
        }

        if (wtxtTempException != null)
            throw wtxtTempException;
    }

    /***
     * generate the random bytes
     *
     * @param data:the
     *               returned random data
     * @throws WTXTException
     */
    public void WTXT_GenRandom(byte[] data) throws WTXTException {
        WTXTV0_GenRandom(data);
    }

    /***
     * generate the user key pair
     *
     * @param keyID : the key pair's ID.
     * @return : the index of generated key.
     * @throws WTXTException
     */
    public int WTXT_GenSM2CoKeyPair(int keyID) throws WTXTException {
        // Every credential-gated method follows this pattern. SERVER_VERIFY_MODE_ALL prompts on
        // every call, while ONCE and ONLYSIGN reuse storedPassword after a successful login in
        // this instance. A server mode outside the three constants leaves userPin null, which ends
        // in 0x000F0010 below.
        WTXTUInt wtxtState = new WTXTUInt();
        byte[] userPin = null;

        int authenticateMode = WTXTV0_GetServerPinMode();

        if (authenticateMode == SERVER_VERIFY_MODE_ALL) {
            WTXT_UserAuthenticate();
            userPin = storedPassword;
        } else if (authenticateMode == SERVER_VERIFY_MODE_ONCE) {
            if (isLogin) {
                userPin = storedPassword;
            } else {
                WTXT_UserAuthenticate();
                userPin = storedPassword;
            }
        } else if (authenticateMode == SERVER_VERIFY_MODE_ONLYSIGN) {
            if (isLogin) {
                userPin = storedPassword;
            } else {
                WTXT_UserAuthenticate();
                userPin = storedPassword;
            }
        }

        // No branch above supplied a credential, so nothing is sent to native code.
        if (userPin == null) {
            WTXTException wtxtException = new WTXTException();
            wtxtException.errorCode = WTXTException.Err_WTXT_USER_CANCEL_OP;
            throw wtxtException;
        }

        int index = WTXTV0_GenSM2CoKeyPair(userPin, keyID, wtxtState);

        return index;
    }

    /***
     * sign the input data collaborative, use the user's key pair and call the
     * service key pair.
     *
     * @param index     : the index of the key pair.
     * @param hashAlg   : the hash algorithm.
     * @param inputData : the input data.
     * @param signature : the returned signature.
     * @throws WTXTException
     */
    public void WTXT_SM2CoSign(int index, int hashAlg, byte[] inputData, WTXTEccSignatureBlob signature) throws WTXTException {
        WTXTUInt wtxtState = new WTXTUInt();
        byte[] userPin = null;

        int authenticateMode = WTXTV0_GetServerPinMode();

        if (authenticateMode == SERVER_VERIFY_MODE_ALL) {
            WTXT_UserAuthenticate();
            userPin = storedPassword;
        } else if (authenticateMode == SERVER_VERIFY_MODE_ONCE) {
            if (isLogin) {
                userPin = storedPassword;
            } else {
                WTXT_UserAuthenticate();
                userPin = storedPassword;
            }
        } else if (authenticateMode == SERVER_VERIFY_MODE_ONLYSIGN) {
            // Here ONLYSIGN prompts on every signing call, as ALL does, instead of reusing an
            // existing login.
            WTXT_UserAuthenticate();
            userPin = storedPassword;
        }

        if (userPin == null) {
            WTXTException wtxtException = new WTXTException();
            wtxtException.errorCode = WTXTException.Err_WTXT_USER_CANCEL_OP;
            throw wtxtException;
        }

        WTXTV0_SM2CoSign(userPin, index, hashAlg, inputData, signature, wtxtState);
    }

    /***
     * verify the signature with input public key
     *
     * @param publicKey   : the signer's public key
     * @param toBeSigned  : the signed data
     * @param signature   : the signature
     * @throws WTXTException
     */
    public void WTXT_SM2Verify(WTXTEccPublicKeyBlob publicKey, byte[] toBeSigned, WTXTEccSignatureBlob signature) throws WTXTException {
        WTXTV0_SM2Verify(publicKey, toBeSigned, signature);
    }

    /***
     * encrypt the input data with host Sm2 key
     *
     * @param publicKey : receiver's public key
     * @param inputData : the data to be encrypted
     * @param cipher    : returned cipher
     * @throws WTXTException
     */
    public void WTXT_SM2Encrypt(WTXTEccPublicKeyBlob publicKey, byte[] inputData, WTXTEccCipherBlob cipher) throws WTXTException {
        WTXTV0_SM2Encrypt(publicKey, inputData, cipher);
    }

    /***
     * decrypto the input cipher, the crypted key pair is user's key pair and
     * the crypted key pair is callservice' sm2 encrypt key pair
     *
     * @param index     : user key's index
     * @param hashAlg   : hash algorithm
     * @param cipher    : input cipher
     * @return : decryped data
     * @throws WTXTException
     */
    public byte[] WTXT_SM2CoDecrypt(int index, int hashAlg, WTXTEccCipherBlob cipher) throws WTXTException {
        WTXTUInt wtxtState = new WTXTUInt();
        byte[] userPin = null;

        int authenticateMode = WTXTV0_GetServerPinMode();

        if (authenticateMode == SERVER_VERIFY_MODE_ALL) {
            WTXT_UserAuthenticate();
            userPin = storedPassword;
        } else if (authenticateMode == SERVER_VERIFY_MODE_ONCE) {
            if (isLogin) {
                userPin = storedPassword;
            } else {
                WTXT_UserAuthenticate();
                userPin = storedPassword;
            }
        } else if (authenticateMode == SERVER_VERIFY_MODE_ONLYSIGN) {
            if (isLogin) {
                userPin = storedPassword;
            } else {
                WTXT_UserAuthenticate();
                userPin = storedPassword;
            }
        }

        if (userPin == null) {
            WTXTException wtxtException = new WTXTException();
            wtxtException.errorCode = WTXTException.Err_WTXT_USER_CANCEL_OP;
            throw wtxtException;
        }

        byte[] decryptData = WTXTV0_SM2CoDecrypt(userPin, index, hashAlg, cipher, wtxtState);

        return decryptData;
    }

    /***
     * initialize the hash handle with input data
     *
     * @param alg       : the hash algorithm
     * @param publicKey : if the alg has public key, the data is publick key,
     *                  otherwise, it is null
     * @param hmacData  : if the alg is hmac, the data is the hmac key. otherwise it is null
     * @param handle    : the initliazed hash handle.
     * @throws WTXTException
     */
    public void WTXT_HashInit(int alg, WTXTEccPublicKeyBlob publicKey, byte[] hmacData, WTXTHandle handle) throws WTXTException {
        WTXTV0_HashInit(alg, publicKey, hmacData, handle);
    }

    /***
     * get the hash value of one block data
     *
     * @param handle      : the initialized hash handle.
     * @param inputData   : the input data
     * @return : the hash value
     * @throws WTXTException
     */
    public byte[] WTXT_Hash(WTXTHandle handle, byte[] inputData) throws WTXTException {
        byte[] hash = WTXTV0_Hash(handle, inputData);
        return hash;
    }

    /***
     * hash update the inital handle with input data.
     *
     * @param handle    : the hash handle which has been initialized.
     * @param inputData : the input hash update data
     * @throws WTXTException
     */
    public void WTXT_HashUpdate(WTXTHandle handle, byte[] inputData) throws WTXTException {
        WTXTV0_HashUpdate(handle, inputData);
    }

    /***
     * finalize the hash value.
     *
     * @param handle      : the handle which has been initialized and updated.
     * @return the final hash value.
     * @throws WTXTException
     */
    public byte[] WTXT_HashFinal(WTXTHandle handle) throws WTXTException {
        byte[] hashToBeSigned = WTXTV0_HashFinal(handle);
        return hashToBeSigned;
    }

    /***
     * gen the session key to the other user
     *
     * @param keyID     : the key ID
     * @param publicKey : the host's session key agreement public key
     * @param cipher    : return the session key which is encypted with the SM2
     *                  encrypt key.
     * @param handle    : the generated handle.
     * @throws WTXTException
     */
    public void WTXT_GenExportSessionKey(int keyID, WTXTEccPublicKeyBlob publicKey, WTXTEccCipherBlob cipher, WTXTHandle handle) throws WTXTException {
        WTXTV0_GenExportSessionKey(keyID, publicKey, cipher, handle);
    }

    /***
     * import session key from the other user
     *
     * @param keyID       : the sender's user key pair id.
     * @param serviceKeyID: the sender's service key pair id.
     * @param alg         : the session key's algorithm.
     * @param cipher      : the received encrypted session key
     * @param handle      : the generated session key handle.
     * @throws WTXTException
     */
    public void WTXT_ImportSessionKey(int keyID, int serviceKeyID, int alg, WTXTEccCipherBlob cipher, WTXTHandle handle) throws WTXTException {
        WTXTUInt wtxtState = new WTXTUInt();
        byte[] userPin = null;

        int authenticateMode = WTXTV0_GetServerPinMode();

        if (authenticateMode == SERVER_VERIFY_MODE_ALL) {
            WTXT_UserAuthenticate();
            userPin = storedPassword;
        } else if (authenticateMode == SERVER_VERIFY_MODE_ONCE) {
            if (isLogin) {
                userPin = storedPassword;
            } else {
                WTXT_UserAuthenticate();
                userPin = storedPassword;
            }
        } else if (authenticateMode == SERVER_VERIFY_MODE_ONLYSIGN) {
            if (isLogin) {
                userPin = storedPassword;
            } else {
                WTXT_UserAuthenticate();
                userPin = storedPassword;
            }
        }

        if (userPin == null) {
            WTXTException wtxtException = new WTXTException();
            wtxtException.errorCode = WTXTException.Err_WTXT_USER_CANCEL_OP;
            throw wtxtException;
        }

        WTXTV0_ImportSessionKey(userPin, keyID, serviceKeyID, alg, cipher, handle, wtxtState);
    }

    /***
     * initialize the encrypt operate.
     *
     * @param handle : the session key handle or storage key handle
     * @param param  : the encryption parameter, in which there are initialize data and others.
     * @throws WTXTException
     */
    public void WTXT_EncryptInit(WTXTHandle handle, WTXTBlockCipherParam param) throws WTXTException {
        WTXTV0_EncryptInit(handle, param);
    }

    /***
     * encrypt one block data operate.
     *
     * @param handle    : the session key handle or storage key handle. The key handle is initialized with encrypt parameter.
     * @param inputData : the input data
     * @return : the encrypted data
     * @throws WTXTException
     */
    public byte[] WTXT_Encrypt(WTXTHandle handle, byte[] inputData) throws WTXTException {
        byte[] encryptData = WTXTV0_Encrypt(handle, inputData);

        return encryptData;
    }

    /***
     * encrypt one block data operate.
     *
     * @param handle    : the session key handle or storage key handle. The key handle is initialized.
     * @param inputData : the input data
     * @return : the encrypted data
     * @throws WTXTException
     */
    public byte[] WTXT_EncryptUpdate(WTXTHandle handle, byte[] inputData) throws WTXTException {
        byte[] encryptData = WTXTV0_EncryptUpdate(handle, inputData);

        return encryptData;
    }

    /***
     * finalize the encryption .
     *
     * @param handle : the encryption handle which has done the symmetry encryption.
     * @return : the encryption final data
     * @throws WTXTException
     */
    public byte[] WTXT_EncryptFinal(WTXTHandle handle) throws WTXTException {
        byte[] encryptData = WTXTV0_EncryptFinal(handle);

        return encryptData;
    }

    /***
     * initialize the decrypt operate.
     *
     * @param handle : the session key handle or storage key handle
     * @param param  : the decryption parameter, in which there are initialize data and others.
     * @throws WTXTException
     */
    public void WTXT_DecryptInit(WTXTHandle handle, WTXTBlockCipherParam param) throws WTXTException {
        WTXTV0_DecryptInit(handle, param);
    }

    /***
     * decrypt one block data operate.
     *
     * @param handle    : the session key handle or storage key handle. The key handle is initialized with encrypt parameter.
     * @param inputData : the input data
     * @return : the decrypted data
     * @throws WTXTException
     */
    public byte[] WTXT_Decrypt(WTXTHandle handle, byte[] inputData) throws WTXTException {
        byte[] decryptedData = WTXTV0_Decrypt(handle, inputData);

        return decryptedData;
    }

    /***
     * decrypt one block data operate.
     *
     * @param handle    : the session key handle or storage key handle. The key handle is initialized.
     * @param inputData : the input data
     * @return : the decrypted data
     * @throws WTXTException
     */
    public byte[] WTXT_DecryptUpdate(WTXTHandle handle, byte[] inputData) throws WTXTException {
        byte[] decryptedData = WTXTV0_DecryptUpdate(handle, inputData);

        return decryptedData;
    }

    /***
     * finalize the decryption .
     *
     * @param handle : the decryption handle which has done the symmetry encryption.
     * @return : the decryption final data
     * @throws WTXTException
     */
    public byte[] WTXT_DecryptFinal(WTXTHandle handle) throws WTXTException {
        byte[] decryptedData = WTXTV0_DecryptFinal(handle);

        return decryptedData;
    }


    /***
     * close the session handle
     *
     * @param handle : the handle
     * @throws WTXTException
     */
    public void WTXT_CloseHandle(WTXTHandle handle) throws WTXTException {
        WTXTV0_CloseHandle(handle);
    }

    /***
     * write the user's certificate
     *
     * @param keyID:         the key ID
     * @param keyCertType    : the certificate type which includes the sign key certificate, encrypt key
     *                       certificate and the sign certificate chain
     * @param inputCert      : the certificate to be written into the token
     * @throws WTXTException
     */
    public void WTXT_WriteCert(int keyID, int keyCertType, byte[] inputCert) throws WTXTException {
        WTXTV0_WriteCert(keyID, keyCertType, inputCert);
    }

    /***
     * read the user's certificate
     *
     * @param keyID:         the key ID
     * @param keyCertType    : the certificate type which includes the sign key certificate, encrypt key
     *                       certificate and the sign certificate chain
     * @return : the read certificate
     * @throws WTXTException
     */
    public byte[] WTXT_ReadCert(int keyID, int keyCertType) throws WTXTException {
        byte[] certificate = WTXTV0_ReadCert(keyID, keyCertType);

        return certificate;
    }

    /***
     * delete the certificate
     *
     * @param keyID      : the key ID
     * @param keyCertType: the certificate type which includes the sign key certificate, encrypt key
     *                   certificate and the sign certificate chain
     * @throws WTXTException
     */
    public void WTXT_DeleteCert(int keyID, int keyCertType) throws WTXTException {
        WTXTV0_DeleteCert(keyID, keyCertType);
    }

    /***
     * delete the user key.
     *
     * @param keyID       : the key id.
     * @param algorithm   : the key algorithm.
     * @throws WTXTException
     */
    public void WTXT_DelSM2CoKeyPair(int keyID, int algorithm) throws WTXTException {
        WTXTUInt wtxtState = new WTXTUInt();
        byte[] userPin = null;

        int authenticateMode = WTXTV0_GetServerPinMode();

        if (authenticateMode == SERVER_VERIFY_MODE_ALL) {
            WTXT_UserAuthenticate();
            userPin = storedPassword;
        } else if (authenticateMode == SERVER_VERIFY_MODE_ONCE) {
            if (isLogin) {
                userPin = storedPassword;
            } else {
                WTXT_UserAuthenticate();
                userPin = storedPassword;
            }
        } else if (authenticateMode == SERVER_VERIFY_MODE_ONLYSIGN) {
            if (isLogin) {
                userPin = storedPassword;
            } else {
                WTXT_UserAuthenticate();
                userPin = storedPassword;
            }
        }

        if (userPin == null) {
            WTXTException wtxtException = new WTXTException();
            wtxtException.errorCode = WTXTException.Err_WTXT_USER_CANCEL_OP;
            throw wtxtException;
        }

        // The gate above must still pass and a null credential still aborts, but the native delete
        // takes no PIN.
        WTXTV0_DelSM2CoKeyPair(keyID, algorithm);
    }

    /***
     * get the public key of the user key
     *
     * @param keyID:         the user key pair index
     * @param algorithm      : the algorithm of the key pair
     * @param publicKey      : the exported public key
     * @throws WTXTException
     */
    public void WTXT_ExportSM2CoPublicKey(int keyID, int algorithm, WTXTEccPublicKeyBlob publicKey) throws WTXTException {
        WTXTV0_ExportSM2CoPublicKey(keyID, algorithm, publicKey);
    }

    /***
     * send the user's information to log in the server
     *
     * @param userInfo       : user's information
     * @throws WTXTException
     */
    public void WTXT_RequestSmsAck(WTXTUserInfo userInfo) throws WTXTException {
        WTXTV0_RequestSmsAck(userInfo);
    }

    /***
     * Notify the module management component the authentication mode only
     * when the user decides to update the authentication mode(PIN, TOUCH,
     * FACE) layer need to verify the pin before setting the mode, if verified
     * failed, an exception is thrown. module will always remember this mode and do
     * actions(such as generate sm2 coKeypair, sm2 sign and so on) according
     * the authentication mode
     *
     * @param authenticateMode : the authentication mode
     * @throws WTXTException
     */
    public void WTXT_SetAuthenticateMode(int authenticateMode) throws WTXTException {
        // Works in two phases: first prove the credential of the current mode, then enrol the
        // target mode. Asking for the mode already in force returns at once with no prompt. Unlike
        // WTXT_UserAuthenticate, this never changes isLogin or storedPassword, and a cancel here
        // leaves both as they were.
        byte[] userPin = null;
        WTXTUInt wtxtState = new WTXTUInt();

        int currentAuthMode = WTXTV0_GetLocalPinMode();

        if (currentAuthMode == authenticateMode)
            return;

        // Current mode PIN: the PIN verified here is kept in userPin, so it can become the local
        // PIN when the target is TOUCH.
        if (LOCAL_AUTH_MODE_PIN == currentAuthMode) {
            VerifyManager verifyManager = new VerifyManager(mContext);
            verifyManager.verifyPin();

            Integer pinStatus = null;
            do {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                }
                pinStatus = verifyManager.getPinStatus();

                if (pinStatus == null) {
                    continue;
                } else if (pinStatus == 0) {//cancel to verify pin
                    WTXTException wtxtException = new WTXTException();
                    wtxtException.errorCode = WTXTException.Err_WTXT_USER_CANCEL_OP;
                    throw wtxtException;
                } else if (pinStatus == 1) {
                    String pin = verifyManager.getPin();
                    WTXTException wtxtException = null;
                    try {
                        WTXTV0_VerifyPassword(pin.getBytes(), wtxtState);
                    } catch (WTXTException e) {
                        wtxtException = e;
                    }

                    if (wtxtException == null) {
                        verifyManager.verifyPinSuccess();
                        userPin = pin.getBytes();
                        break;
                    } else if (wtxtException.errorCode == WTXTException.Err_WTXT_SRV_VERIFY_PASSWORD_FAIL) {
                        verifyManager.verifyPinRetry(wtxtState.getValue());
                    } else {
                        verifyManager.verifyPinFailed();
                        throw wtxtException;
                    }
                }
            } while (true);
        } else if (LOCAL_AUTH_MODE_TOUCH == currentAuthMode) {
            // Current mode TOUCH has no PIN fallback. Missing support throws 0x000F000F, a cancel
            // throws 0x000F0010 and a failed match throws 0xFFFFFFFF. userPin stays null on this
            // path.
            VerifyManager verifyManager = new VerifyManager(mContext);
            verifyManager.verifyFingerprint();
            Integer fprintSupport = null;
            Integer fprintStatus = null;

            do {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                }

                fprintSupport = verifyManager.getFingerprintSupport();
                if (fprintSupport == null) {
                    continue;
                } else if (fprintSupport == 0) {
                    // fingerprint not supported
                    WTXTException wtxtException = new WTXTException();
                    wtxtException.errorCode = WTXTException.Err_WTXT_NOT_SUPPORT_FUNCTION;
                    throw wtxtException;
                } else if (fprintSupport == 1) {
                    fprintStatus = verifyManager.getFingerprintStatus();
                    if (fprintStatus == null) {
                        continue;
                    } else if (fprintStatus == 0) {
                        WTXTException wtxtException = new WTXTException();
                        wtxtException.errorCode = WTXTException.Err_WTXT_USER_CANCEL_OP;
                        throw wtxtException;
                    } else if (fprintStatus == 1) {
                        break;
                    } else if (fprintStatus == 2) {
                        WTXTException wtxtException = new WTXTException();
                        wtxtException.errorCode = WTXTException.Err_WTXT_FAIL;
                        throw wtxtException;
                    }
                }
            } while (true);
        } else if (LOCAL_AUTH_MODE_FACE == currentAuthMode) {
            WTXTException wtxtException = new WTXTException();
            wtxtException.errorCode = WTXTException.Err_WTXT_NOT_SUPPORT_FUNCTION;    //mode not supported
            throw wtxtException;
        }

        // Target mode checks; reaching here means the current credential was accepted. For FACE,
        // the toast is posted through runOnUiThread, which requires mContext to be an Activity,
        // otherwise the cast throws ClassCastException instead of 0x000F000F.
        if (authenticateMode == LOCAL_AUTH_MODE_FACE) {
            //face mode not supported, return immidiately
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, R.string.wt_faceIsNotSupported, Toast.LENGTH_SHORT).show();
                }
            });

            WTXTException wtxtException = new WTXTException();
            wtxtException.errorCode = WTXTException.Err_WTXT_NOT_SUPPORT_FUNCTION;
            throw wtxtException;
        } else if (authenticateMode == LOCAL_AUTH_MODE_PIN) {
            //nothing more to verify, the current credential has been checked above
        } else if (authenticateMode == LOCAL_AUTH_MODE_TOUCH) {
            // Target TOUCH: the user must pass a fingerprint check before the mode is switched. A
            // cancel, missing support or failed match leaves the stored mode unchanged.
            VerifyManager verifyManager = new VerifyManager(mContext);
            verifyManager.verifyFingerprint();
            Integer fprintSupport = null;
            Integer fprintStatus = null;

            do {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                }

                fprintSupport = verifyManager.getFingerprintSupport();
                if (fprintSupport == null) {
                    continue;
                } else if (fprintSupport == 0) {
                    // fingerprint not supported, return immidiately
                    WTXTException wtxtException = new WTXTException();
                    wtxtException.errorCode = WTXTException.Err_WTXT_NOT_SUPPORT_FUNCTION;
                    throw wtxtException;
                } else if (fprintSupport == 1) {
                    fprintStatus = verifyManager.getFingerprintStatus();
                    if (fprintStatus == null) {
                        continue;
                    } else if (fprintStatus == 0) {
                        //cancelled by user, return immidiately
                        WTXTException wtxtException = new WTXTException();
                        wtxtException.errorCode = WTXTException.Err_WTXT_USER_CANCEL_OP;
                        throw wtxtException;
                    } else if (fprintStatus == 1) {
                        // Mode and local PIN are written together and the method returns early,
                        // skipping the common write below. userPin is the PIN verified in the
                        // first phase.
                        WTXTV0_SetLocalPinMode(authenticateMode);
                        WTXTV0_SetLocalPin(userPin);
                        return;
                    } else if (fprintStatus == 2) {
                        WTXTException wtxtException = new WTXTException();
                        wtxtException.errorCode = WTXTException.Err_WTXT_FAIL;
                        throw wtxtException;
                    }
                }
            } while (true);
        } else {
            // Any target other than the three constants is rejected with 0x000F0003, and the
            // stored mode is unchanged.
            WTXTException wtxtException = new WTXTException();
            wtxtException.errorCode = WTXTException.Err_WTXT_INVALID_ARGS;
            throw wtxtException;
        }

        // Only target PIN reaches this line; the stored local PIN is left as it is.
        WTXTV0_SetLocalPinMode(authenticateMode);
    }

    /***
     * get the authenticate mode
     *
     * @return : the authenticate mode
     * @throws WTXTException
     */
    public int WTXT_GetAuthenticateMode() throws WTXTException {
        int authenticateMode = WTXTV0_GetLocalPinMode();
        return authenticateMode;
    }

    /***
     * Update certificates from the CA
     *
     * @param keyID:         the key ID
     * @param keyCertType    : the certificate type which includes the sign key certificate, encrypt key
     *                       certificate and the sign certificate chain
     * @throws WTXTException
     */
    public void WTXT_UpdateCert(int keyID, int keyCertType) throws WTXTException {
        WTXTUInt wtxtState = new WTXTUInt();
        byte[] userPin = null;

        int authenticateMode = WTXTV0_GetServerPinMode();

        if (authenticateMode == SERVER_VERIFY_MODE_ALL) {
            WTXT_UserAuthenticate();
            userPin = storedPassword;
        } else if (authenticateMode == SERVER_VERIFY_MODE_ONCE) {
            if (isLogin) {
                userPin = storedPassword;
            } else {
                WTXT_UserAuthenticate();
                userPin = storedPassword;
            }
        } else if (authenticateMode == SERVER_VERIFY_MODE_ONLYSIGN) {
            if (isLogin) {
                userPin = storedPassword;
            } else {
                WTXT_UserAuthenticate();
                userPin = storedPassword;
            }
        }

        if (userPin == null) {
            WTXTException wtxtException = new WTXTException();
            wtxtException.errorCode = WTXTException.Err_WTXT_USER_CANCEL_OP;
            throw wtxtException;
        }

        WTXTV0_UpdateCert(userPin, keyID, keyCertType, wtxtState);
    }

    /***
     * request certificates from the CA
     *
     * @param keyID:         the key ID
     * @param keyCertType    : the certificate type which includes the sign key certificate, encrypt key
     *                       certificate and the sign certificate chain
     * @throws WTXTException
     */
    public void WTXT_RequestCert(int keyID, int keyCertType) throws WTXTException {
        WTXTUInt wtxtState = new WTXTUInt();
        byte[] userPin = null;

        int authenticateMode = WTXTV0_GetServerPinMode();

        if (authenticateMode == SERVER_VERIFY_MODE_ALL) {
            WTXT_UserAuthenticate();
            userPin = storedPassword;
        } else if (authenticateMode == SERVER_VERIFY_MODE_ONCE) {
            if (isLogin) {
                userPin = storedPassword;
            } else {
                WTXT_UserAuthenticate();
                userPin = storedPassword;
            }
        } else if (authenticateMode == SERVER_VERIFY_MODE_ONLYSIGN) {
            if (isLogin) {
                userPin = storedPassword;
            } else {
                WTXT_UserAuthenticate();
                userPin = storedPassword;
            }
        }

        if (userPin == null) {
            WTXTException wtxtException = new WTXTException();
            wtxtException.errorCode = WTXTException.Err_WTXT_USER_CANCEL_OP;
            throw wtxtException;
        }

        WTXTV0_RequestCert(userPin, keyID, keyCertType, wtxtState);
    }

    /***
     * get the initial information for the signature or encrypt key pair
     *
     * @param keyID:         the key ID
     * @param keyCertType    :the certificate type which includes the sign key certificate, encrypt key
     *                       certificate and the sign certificate chain
     * @throws WTXTException
     */
    public byte[] WTXT_RequestCSR(int keyID, int keyCertType) throws WTXTException {
        WTXTUInt wtxtState = new WTXTUInt();
        byte[] userPin = null;

        int authenticateMode = WTXTV0_GetServerPinMode();

        if (authenticateMode == SERVER_VERIFY_MODE_ALL) {
            WTXT_UserAuthenticate();
            userPin = storedPassword;
        } else if (authenticateMode == SERVER_VERIFY_MODE_ONCE) {
            if (isLogin) {
                userPin = storedPassword;
            } else {
                WTXT_UserAuthenticate();
                userPin = storedPassword;
            }
        } else if (authenticateMode == SERVER_VERIFY_MODE_ONLYSIGN) {
            if (isLogin) {
                userPin = storedPassword;
            } else {
                WTXT_UserAuthenticate();
                userPin = storedPassword;
            }
        }

        if (userPin == null) {
            WTXTException wtxtException = new WTXTException();
            wtxtException.errorCode = WTXTException.Err_WTXT_USER_CANCEL_OP;
            throw wtxtException;
        }

        byte[] response = WTXTV0_RequestCSR(userPin, keyID, keyCertType, wtxtState);
        return response;
    }

    /***
     * get the initial information for the signature or encrypt key pair
     *
     * @param keyID:         the key ID
     * @param keyCertType    :the certificate type which includes the sign key certificate, encrypt key
     *                       certificate and the sign certificate chain
     * @param inputData      : the user information as semicolon separated "key:value" pairs,
     *                       such as Country, E-mail, Company, Department, City and so on
     * @throws WTXTException
     */
    public byte[] WTXT_RequestCSRWithUserInfo(int keyID, int keyCertType, byte[] inputData) throws WTXTException {
        WTXTUInt wtxtState = new WTXTUInt();
        byte[] userPin = null;

        int authenticateMode = WTXTV0_GetServerPinMode();

        if (authenticateMode == SERVER_VERIFY_MODE_ALL) {
            WTXT_UserAuthenticate();
            userPin = storedPassword;
        } else if (authenticateMode == SERVER_VERIFY_MODE_ONCE) {
            if (isLogin) {
                userPin = storedPassword;
            } else {
                WTXT_UserAuthenticate();
                userPin = storedPassword;
            }
        } else if (authenticateMode == SERVER_VERIFY_MODE_ONLYSIGN) {
            if (isLogin) {
                userPin = storedPassword;
            } else {
                WTXT_UserAuthenticate();
                userPin = storedPassword;
            }
        }

        if (userPin == null) {
            WTXTException wtxtException = new WTXTException();
            wtxtException.errorCode = WTXTException.Err_WTXT_USER_CANCEL_OP;
            throw wtxtException;
        }

        byte[] response = WTXTV0_RequestCSRWithUserInfo(userPin, keyID, keyCertType, inputData, wtxtState);
        return response;
    }

    /***
     * import the encrypt keypair master key.
     *
     * @param index       : the service key pair's index.
     * @throws WTXTException
     */
    public void WTXT_ImportSM2CoEncryptKeyPair(int index) throws WTXTException {
        WTXTUInt wtxtState = new WTXTUInt();
        byte[] userPin = null;

        int authenticateMode = WTXTV0_GetServerPinMode();

        if (authenticateMode == SERVER_VERIFY_MODE_ALL) {
            WTXT_UserAuthenticate();
            userPin = storedPassword;
        } else if (authenticateMode == SERVER_VERIFY_MODE_ONCE) {
            if (isLogin) {
                userPin = storedPassword;
            } else {
                WTXT_UserAuthenticate();
                userPin = storedPassword;
            }
        } else if (authenticateMode == SERVER_VERIFY_MODE_ONLYSIGN) {
            if (isLogin) {
                userPin = storedPassword;
            } else {
                WTXT_UserAuthenticate();
                userPin = storedPassword;
            }
        }

        if (userPin == null) {
            WTXTException wtxtException = new WTXTException();
            wtxtException.errorCode = WTXTException.Err_WTXT_USER_CANCEL_OP;
            throw wtxtException;
        }

        WTXTV0_ImportSM2CoEncryptKeyPair(userPin, index, wtxtState);
    }

    /***
     * encode the inputCipher into the ASN1 format cipher.
     *
     * @param inputCipher : the input SM2 raw encrpyed data.
     * @return : the encoded anr arranged data likes SEQUENCE ( X, Y, Hash etc)
     * @throws WTXTException
     */
    public byte[] WTXT_Asn1CipherEncode(WTXTEccCipherBlob inputCipher) throws WTXTException {
        byte[] asn1Cipher = null;
        asn1Cipher = WTXTV0_Asn1CipherEncode(inputCipher);

        return asn1Cipher;
    }

    /***
     * encode the inputSignature into the ASN1 format signature.
     *
     * @param inputSignature : the input SM2 raw signature data.
     * @return : the encoded ANR arranged data likes SEQUENCE(r, s)
     * @throws WTXTException
     */
    public byte[] WTXT_Asn1SignatureEncode(WTXTEccSignatureBlob inputSignature) throws WTXTException {
        byte[] asn1Signature = null;
        asn1Signature = WTXTV0_Asn1SignatureEncode(inputSignature);

        return asn1Signature;
    }

    /***
     * decode the inputCipher into the SM2 raw encrypted data.
     *
     * @param asnCipher : the encoded ANR arranged data likes SEQUENCE ( X, Y, Hash etc)
     * @param cipher: the returned SM2 raw encrpyed data.
     * @throws WTXTException
     */
    public void WTXT_Asn1CipherDecode(byte[] asnCipher, WTXTEccCipherBlob cipher) throws WTXTException {
        WTXTV0_Asn1CipherDecode(asnCipher, cipher);
    }

    /***
     * decode the ASN1 format signature into the SM2 raw signature data.
     *
     * @param asnSignature: the encoded .anr arranged data likes SEQUENCE(r, s).
     * @param signature : the SM2 raw signature data.
     * @throws WTXTException
     */
    public void WTXT_Asn1SignatureDecode(byte[] asnSignature, WTXTEccSignatureBlob signature) throws WTXTException {
        WTXTV0_Asn1SignatureDecode(asnSignature, signature);
    }

    /***
     * get the sub units of the input distinguished name.
     *
     * @param dn     : the dn
     * @param locale : the locale, such as "zh"
     * @throws WTXTException
     */
    public List<String> WTXT_GetSubUnits(String dn, String locale) throws WTXTException {
        // Never returns null. A null locale is sent as empty bytes. If encoding dn throws,
        // including for a null dn, empty bytes are sent for it too.
        byte[] dnData = new byte[0];
        byte[] localeData = new byte[0];

        List<String> subUnits = new ArrayList<String>();

        try {
            if (locale == null)
                locale = "";

            dnData = dn.getBytes("UTF-8");
            localeData = locale.getBytes("UTF-8");
        } catch (Exception ex) {
        }

        byte[] retValue = WTXTV0_GetSubUnits(dnData, localeData);

        // The native result is read as a UTF-8 JSON array of strings. Any decoding or parsing
        // failure is swallowed, so the caller gets the entries added before the failure, possibly
        // none.
        try {
            String retValueString = new String(retValue, "UTF-8");
            JSONArray jsonSubUnits = new JSONArray(retValueString);
            for (int i = 0; i < jsonSubUnits.length(); i++) {
                String s = jsonSubUnits.getString(i);
                subUnits.add(s);
            }
        } catch (Exception ex) {
        }

        return subUnits;
    }

    public void WTXT_RegistUser(WTXTUserInfo userInfo, byte[] password, byte[] localPin, int authMode) throws WTXTException {
        WTXTV0_RegistUser(userInfo, password, localPin, authMode);
    }

    public void WTXT_RequestUrl(byte[] url, byte[] headers, byte[] postData, int flags, int retry, OnResponseInterface callback) throws WTXTException {
        WTXTV0_RequestUrl(url, headers, postData, flags, retry, callback);
    }


    /**
     * Encryption needs no credential, unlike WTXT_DecryptData.
     */
    public byte[] WTXT_EncryptData(int keyID, byte[] userInfo, byte[] inputData) throws WTXTException {
        byte[] encrypted = null;

        encrypted = WTXTV0_EncryptData(keyID, userInfo, inputData);

        return encrypted;
    }

    public byte[] WTXT_DecryptData(int keyID, int serviceKeyID, byte[] inputData) throws WTXTException {
        WTXTUInt wtxtState = new WTXTUInt();
        byte[] userPin = null;

        int authenticateMode = WTXTV0_GetServerPinMode();

        if (authenticateMode == SERVER_VERIFY_MODE_ALL) {
            WTXT_UserAuthenticate();
            userPin = storedPassword;
        } else if (authenticateMode == SERVER_VERIFY_MODE_ONCE) {
            if (isLogin) {
                userPin = storedPassword;
            } else {
                WTXT_UserAuthenticate();
                userPin = storedPassword;
            }
        } else if (authenticateMode == SERVER_VERIFY_MODE_ONLYSIGN) {
            if (isLogin) {
                userPin = storedPassword;
            } else {
                WTXT_UserAuthenticate();
                userPin = storedPassword;
            }
        }

        if (userPin == null) {
            WTXTException wtxtException = new WTXTException();
            wtxtException.errorCode = WTXTException.Err_WTXT_USER_CANCEL_OP;
            throw wtxtException;
        }

        byte[] decrypted = WTXTV0_DecryptData(userPin, keyID, serviceKeyID, inputData, wtxtState);

        return decrypted;
    }

    public byte[] WTXT_SignMessage(int keyID, int serviceKeyID, int hashAlg, byte[] inputData) throws WTXTException {
        WTXTUInt wtxtState = new WTXTUInt();
        byte[] userPin = null;

        int authenticateMode = WTXTV0_GetServerPinMode();

        if (authenticateMode == SERVER_VERIFY_MODE_ALL) {
            WTXT_UserAuthenticate();
            userPin = storedPassword;
        } else if (authenticateMode == SERVER_VERIFY_MODE_ONCE) {
            if (isLogin) {
                userPin = storedPassword;
            } else {
                WTXT_UserAuthenticate();
                userPin = storedPassword;
            }
        } else if (authenticateMode == SERVER_VERIFY_MODE_ONLYSIGN) {
            if (isLogin) {
                userPin = storedPassword;
            } else {
                WTXT_UserAuthenticate();
                userPin = storedPassword;
            }
        }

        if (userPin == null) {
            WTXTException wtxtException = new WTXTException();
            wtxtException.errorCode = WTXTException.Err_WTXT_USER_CANCEL_OP;
            throw wtxtException;
        }

        byte[] signedMessage = WTXTV0_SignMessage(userPin, keyID, serviceKeyID, hashAlg, inputData, wtxtState);

        return signedMessage;
    }

    public void WTXT_VerifySignedMessage(byte[] signedMessage, byte[] userPublicKey) throws WTXTException {
        WTXTV0_VerifySignedMessage(signedMessage, userPublicKey);
    }

    public byte[] WTXT_GetInfoFromSignedMessage(int type, byte[] signedMessage) throws WTXTException {
        byte[] result = WTXTV0_GetInfoFromSignedMessage(type, signedMessage);

        return result;
    }

    public void WTXT_RequestCertCFCA(int keyID, int serviceKeyID, int algorithm, String moduleID, int timeout) throws WTXTException {
        WTXTUInt wtxtState = new WTXTUInt();
        byte[] userPin = null;

        int authenticateMode = WTXTV0_GetServerPinMode();

        if (authenticateMode == SERVER_VERIFY_MODE_ALL) {
            WTXT_UserAuthenticate();
            userPin = storedPassword;
        } else if (authenticateMode == SERVER_VERIFY_MODE_ONCE) {
            if (isLogin) {
                userPin = storedPassword;
            } else {
                WTXT_UserAuthenticate();
                userPin = storedPassword;
            }
        } else if (authenticateMode == SERVER_VERIFY_MODE_ONLYSIGN) {
            if (isLogin) {
                userPin = storedPassword;
            } else {
                WTXT_UserAuthenticate();
                userPin = storedPassword;
            }
        }

        if (userPin == null) {
            WTXTException wtxtException = new WTXTException();
            wtxtException.errorCode = WTXTException.Err_WTXT_USER_CANCEL_OP;
            throw wtxtException;
        }

        // A null moduleID is sent as empty bytes; the default is applied only after authentication
        // succeeded.
        if (moduleID == null)
            moduleID = "";

        WTXTV0_RequestCertCFCA(userPin, keyID, serviceKeyID, algorithm, moduleID.getBytes(), timeout, wtxtState);
    }

    public void WTXT_UpdateUserInfo(byte[] userInfo) throws WTXTException {
        WTXTUInt wtxtState = new WTXTUInt();
        byte[] userPin = null;

        int authenticateMode = WTXTV0_GetServerPinMode();

        if (authenticateMode == SERVER_VERIFY_MODE_ALL) {
            WTXT_UserAuthenticate();
            userPin = storedPassword;
        } else if (authenticateMode == SERVER_VERIFY_MODE_ONCE) {
            if (isLogin) {
                userPin = storedPassword;
            } else {
                WTXT_UserAuthenticate();
                userPin = storedPassword;
            }
        } else if (authenticateMode == SERVER_VERIFY_MODE_ONLYSIGN) {
            if (isLogin) {
                userPin = storedPassword;
            } else {
                WTXT_UserAuthenticate();
                userPin = storedPassword;
            }
        }

        if (userPin == null) {
            WTXTException wtxtException = new WTXTException();
            wtxtException.errorCode = WTXTException.Err_WTXT_USER_CANCEL_OP;
            throw wtxtException;
        }

        WTXTV0_UpdateUserInfo(userPin, userInfo, wtxtState);
    }

    public void WTXT_VerifyPassword(String password, int[] triesRemaining) throws WTXTException {
        // Has the same success effect as a PIN prompt: sets isLogin and caches the bytes for the
        // gated methods. triesRemaining[0] is written only on failure, and only when the array has
        // at least one slot.
        WTXTUInt wtxtState = new WTXTUInt();

        WTXTException wtxtException = null;
        try {
            WTXTV0_VerifyPassword(password.getBytes(), wtxtState);
            isLogin = true;
            storedPassword = password.getBytes();
        } catch (WTXTException ex) {
            wtxtException = ex;
        }

        if (wtxtException != null && triesRemaining != null) {
            if (triesRemaining.length >= 1) {
                triesRemaining[0] = wtxtState.value;
            }
        }

        if (wtxtException != null) {
            throw wtxtException;
        }
    }

    public void WTXT_SetTimeout(int timeout) throws WTXTException {
        WTXTV0_SetTimeout(timeout);
    }

    public void WTXT_Logout() throws WTXTException {
        // Cleared before the native call, so the flag is reset even if logout fails.
        // storedPassword is kept, but while isLogin is false the ONCE and ONLYSIGN gates run
        // WTXT_UserAuthenticate again.
        isLogin = false;
        WTXTV0_Logout();
    }

    public byte[] WTXT_RequestCertWoTrusApply() throws WTXTException {
        return WTXTV0_RequestCertWoTrusApply();
    }

    public void WTXT_RequestCertWoTrusGet(int keyID, int serviceKeyID, byte[] toBeSigned, String moduleID, int timeout) throws WTXTException {
        WTXTUInt wtxtState = new WTXTUInt();
        byte[] userPin = null;

        int authenticateMode = WTXTV0_GetServerPinMode();

        if (authenticateMode == SERVER_VERIFY_MODE_ALL) {
            WTXT_UserAuthenticate();
            userPin = storedPassword;
        } else if (authenticateMode == SERVER_VERIFY_MODE_ONCE) {
            if (isLogin) {
                userPin = storedPassword;
            } else {
                WTXT_UserAuthenticate();
                userPin = storedPassword;
            }
        } else if (authenticateMode == SERVER_VERIFY_MODE_ONLYSIGN) {
            if (isLogin) {
                userPin = storedPassword;
            } else {
                WTXT_UserAuthenticate();
                userPin = storedPassword;
            }
        }

        if (userPin == null) {
            WTXTException wtxtException = new WTXTException();
            wtxtException.errorCode = WTXTException.Err_WTXT_USER_CANCEL_OP;
            throw wtxtException;
        }

        // moduleID is not defaulted here, so it must be non-null or getBytes throws
        // NullPointerException.
        WTXTV0_RequestCertWoTrusGet(userPin, keyID, serviceKeyID, toBeSigned, moduleID.getBytes(), timeout, wtxtState);
    }

    public String WTXT_GetCAs(String requesterEmail, String language) throws WTXTException {
        // Every exception, including a WTXTException from native code and a null requesterEmail,
        // becomes a null return. Callers must test for null rather than catch.
        try {
            if (language == null) {
                language = "";
            }

            byte[] cas = WTXTV0_GetCAs(requesterEmail.getBytes("UTF-8"), language.getBytes("UTF-8"));
            return new String(cas, "UTF-8");
        } catch (Exception ex) {
            return null;
        }
    }

    public void WTXT_RequestCertWithCA(int keyID, int serviceKeyID, String caID, String moduleID, int timeout) throws WTXTException {
        WTXTUInt wtxtState = new WTXTUInt();
        byte[] userPin = null;

        int authenticateMode = WTXTV0_GetServerPinMode();

        if (authenticateMode == SERVER_VERIFY_MODE_ALL) {
            WTXT_UserAuthenticate();
            userPin = storedPassword;
        } else if (authenticateMode == SERVER_VERIFY_MODE_ONCE) {
            if (isLogin) {
                userPin = storedPassword;
            } else {
                WTXT_UserAuthenticate();
                userPin = storedPassword;
            }
        } else if (authenticateMode == SERVER_VERIFY_MODE_ONLYSIGN) {
            if (isLogin) {
                userPin = storedPassword;
            } else {
                WTXT_UserAuthenticate();
                userPin = storedPassword;
            }
        }

        if (userPin == null) {
            WTXTException wtxtException = new WTXTException();
            wtxtException.errorCode = WTXTException.Err_WTXT_USER_CANCEL_OP;
            throw wtxtException;
        }

        // A null caID or moduleID is sent as empty bytes.
        if (caID == null)
            caID = "";

        if (moduleID == null)
            moduleID = "";

        WTXTV0_RequestCertWithCA(userPin, keyID, serviceKeyID, caID.getBytes(), moduleID.getBytes(), timeout, wtxtState);
    }

    public void WTXT_ImportSM2CoEncryptKeyPairWithCA(int keyID, String caID) throws WTXTException {
        WTXTUInt wtxtState = new WTXTUInt();
        byte[] userPin = null;

        int authenticateMode = WTXTV0_GetServerPinMode();

        if (authenticateMode == SERVER_VERIFY_MODE_ALL) {
            WTXT_UserAuthenticate();
            userPin = storedPassword;
        } else if (authenticateMode == SERVER_VERIFY_MODE_ONCE) {
            if (isLogin) {
                userPin = storedPassword;
            } else {
                WTXT_UserAuthenticate();
                userPin = storedPassword;
            }
        } else if (authenticateMode == SERVER_VERIFY_MODE_ONLYSIGN) {
            if (isLogin) {
                userPin = storedPassword;
            } else {
                WTXT_UserAuthenticate();
                userPin = storedPassword;
            }
        }

        if (userPin == null) {
            WTXTException wtxtException = new WTXTException();
            wtxtException.errorCode = WTXTException.Err_WTXT_USER_CANCEL_OP;
            throw wtxtException;
        }

        // A null caID is sent as empty bytes.
        if (caID == null)
            caID = "";

        WTXTV0_ImportSM2CoEncryptKeyPairWithCA(userPin, keyID, caID.getBytes(), wtxtState);
    }

    /**
     * initialize the native library.
     *
     * @param libraryName : the native library file name
     */
    public native void initializeLibraryNative(byte[] libraryName);

    /**
     * finalize the native library.
     *
     * @param libraryName : the native library file name
     */
    public native void finalizeLibraryNative(byte[] libraryName);

    /**
     * The get functions and set functions
     */
    public boolean checkLibrary() {
        boolean isLibraryLoad = false;

        // Any non-zero value counts as loaded; this class itself only reads the field.
        if (0 != this.ckpFunctions)
            isLibraryLoad = true;

        return isLibraryLoad;
    }

    public Context getmContext() {
        return mContext;
    }

    /**
     * Later prompts and the face-mode toast use this context, so it must be an Activity whenever
     * face mode may be requested.
     */
    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public native void WTXTV0_Initialize(byte[] varTokenPath, byte[] varLabel) throws WTXTException;

    public native void WTXTV0_Finalize() throws WTXTException;

    public native void WTXTV0_GetModuleInfo(WTXTModuleInfo varModuleInfo) throws WTXTException;

    public native void WTXTV0_GetModuleState(WTXTUInt varState) throws WTXTException;

    public native void WTXTV0_SelfTest() throws WTXTException;

    public native void WTXTV0_ResetModule() throws WTXTException;

    public native void WTXTV0_ActivateUser(WTXTUserInfo userInfo, byte[] pin) throws WTXTException;

    public native void WTXTV0_ActivateUserWithPassword(WTXTUserInfo userInfo, byte[] pin, byte[] localPin) throws WTXTException;

    public native void WTXTV0_SwitchUser(WTXTUserInfo userInfo) throws WTXTException;

    public native void WTXTV0_ActivateState(WTXTUserInfo userInfo, WTXTUInt varState) throws WTXTException;

    public native void WTXTV0_ChangePassword(byte[] oldPin, byte[] newPin, byte[] localPin, WTXTUInt varState) throws WTXTException;

    public native void WTXTV0_GenRandom(byte[] varOutput) throws WTXTException;

    public native int WTXTV0_GenSM2CoKeyPair(byte[] varPin, int keyID, WTXTUInt varState) throws WTXTException;

    public native void WTXTV0_SM2CoSign(byte[] varPin, int index, int hashAlg,
                                        byte[] varData, WTXTEccSignatureBlob varSignature, WTXTUInt varState) throws WTXTException;

    public native void WTXTV0_SM2Verify(WTXTEccPublicKeyBlob publicKey,
                                        byte[] varData, WTXTEccSignatureBlob signData) throws WTXTException;

    public native void WTXTV0_SM2Encrypt(WTXTEccPublicKeyBlob publicKey,
                                         byte[] input, WTXTEccCipherBlob cipherData) throws WTXTException;

    public native byte[] WTXTV0_SM2CoDecrypt(byte[] varPin, int index, int hashAlg,
                                             WTXTEccCipherBlob cipherData, WTXTUInt wtxtState) throws WTXTException;

    public native void WTXTV0_HashInit(int hashId, WTXTEccPublicKeyBlob pubKey,
                                       byte[] hmacKey, WTXTHandle handle) throws WTXTException;

    public native byte[] WTXTV0_Hash(WTXTHandle handle,
                                     byte[] input) throws WTXTException;

    public native void WTXTV0_HashUpdate(WTXTHandle handle,
                                         byte[] input) throws WTXTException;

    public native byte[] WTXTV0_HashFinal(WTXTHandle handle) throws WTXTException;

    public native void WTXTV0_GenExportSessionKey(int keyAlg,
                                                  WTXTEccPublicKeyBlob pubKey, WTXTEccCipherBlob cipherKey,
                                                  WTXTHandle handle) throws WTXTException;

    public native void WTXTV0_ImportSessionKey(byte[] varPin, int index,
                                               int keyAlg, int hashAlg, WTXTEccCipherBlob encKey,
                                               WTXTHandle handle, WTXTUInt wtxtState) throws WTXTException;

    public native void WTXTV0_EncryptInit(WTXTHandle handle,
                                          WTXTBlockCipherParam blockchipher) throws WTXTException;

    public native byte[] WTXTV0_Encrypt(WTXTHandle handle,
                                        byte[] varData) throws WTXTException;

    public native byte[] WTXTV0_EncryptUpdate(WTXTHandle handle,
                                              byte[] varData) throws WTXTException;

    public native byte[] WTXTV0_EncryptFinal(WTXTHandle handle) throws WTXTException;

    public native void WTXTV0_DecryptInit(WTXTHandle handle,
                                          WTXTBlockCipherParam blockcipher) throws WTXTException;

    public native byte[] WTXTV0_Decrypt(WTXTHandle handle,
                                        byte[] varData) throws WTXTException;

    public native byte[] WTXTV0_DecryptUpdate(WTXTHandle handle,
                                              byte[] varData) throws WTXTException;

    public native byte[] WTXTV0_DecryptFinal(WTXTHandle handle) throws WTXTException;

    public native void WTXTV0_CloseHandle(WTXTHandle varHandle) throws WTXTException;

    public native void WTXTV0_WriteCert(int keyID, int keyCertType,
                                        byte[] input) throws WTXTException;

    public native byte[] WTXTV0_ReadCert(int keyID, int keyCertType) throws WTXTException;

    public native void WTXTV0_DeleteCert(int keyID, int keyCertType) throws WTXTException;

    public native void WTXTV0_DelSM2CoKeyPair(int index, int algorithm) throws WTXTException;

    public native void WTXTV0_ExportSM2CoPublicKey(int index,
                                                   int algorithm, WTXTEccPublicKeyBlob eccPublickKey) throws WTXTException;

    public native void WTXTV0_RequestSmsAck(WTXTUserInfo userInfo) throws WTXTException;

    public native int WTXTV0_GetLocalPinMode() throws WTXTException;

    public native void WTXTV0_SetLocalPinMode(int varMode) throws WTXTException;

    public native void WTXTV0_SetLocalPin(byte[] input) throws WTXTException;

    public native byte[] WTXTV0_GetLocalPin() throws WTXTException;

    public native void WTXTV0_SetServerPinMode(int varMode) throws WTXTException;

    public native int WTXTV0_GetServerPinMode() throws WTXTException;

    public native void WTXTV0_UpdateCert(byte[] varPin, int keyID, int keyCertType, WTXTUInt varState) throws WTXTException;

    public native void WTXTV0_RequestCert(byte[] varPin, int keyID, int keyCertType, WTXTUInt varState) throws WTXTException;

    public native byte[] WTXTV0_RequestCSR(byte[] varPin, int keyID, int keyCertType, WTXTUInt varState) throws WTXTException;

    public native byte[] WTXTV0_RequestCSRWithUserInfo(byte[] varPin, int keyID, int keyCertType, byte[] input, WTXTUInt varState) throws WTXTException;

    public native void WTXTV0_ImportSM2CoEncryptKeyPair(byte[] varPin, int index, WTXTUInt varState) throws WTXTException;

    public native byte[] WTXTV0_Asn1CipherEncode(WTXTEccCipherBlob cipher) throws WTXTException;

    public native byte[] WTXTV0_Asn1SignatureEncode(WTXTEccSignatureBlob signature) throws WTXTException;

    public native void WTXTV0_Asn1CipherDecode(byte[] asn1Cipher, WTXTEccCipherBlob cipher) throws WTXTException;

    public native void WTXTV0_Asn1SignatureDecode(byte[] asn1Signature, WTXTEccSignatureBlob signature) throws WTXTException;

    public native byte[] WTXTV0_GetSubUnits(byte[] dn, byte[] locale) throws WTXTException;

    public native void WTXTV0_RegistUser(WTXTUserInfo userInfo, byte[] password, byte[] localPin, int authMode) throws WTXTException;

    public native void WTXTV0_RequestUrl(byte[] url, byte[] headers, byte[] postData, int flags, int retry, OnResponseInterface callback) throws WTXTException;

    public native byte[] WTXTV0_EncryptData(int keyID, byte[] encryptInfo, byte[] inputSource) throws WTXTException;

    public native byte[] WTXTV0_DecryptData(byte[] varPin, int keyID, int serviceKeyID, byte[] encryptHeader, WTXTUInt varState) throws WTXTException;

    public native byte[] WTXTV0_SignMessage(byte[] varPin, int keyID, int serviceKeyID, int algorithm, byte[] inputData, WTXTUInt varState) throws WTXTException;

    public native void WTXTV0_VerifySignedMessage(byte[] signedMessage, byte[] userPublicKey) throws WTXTException;

    public native byte[] WTXTV0_GetInfoFromSignedMessage(int type, byte[] signedMessage) throws WTXTException;

    public native void WTXTV0_RequestCertCFCA(byte[] varPin, int keyID, int serviceKeyID, int algorithm, byte[] moduleID, int timeout, WTXTUInt varState) throws WTXTException;

    public native void WTXTV0_UpdateUserInfo(byte[] varPin, byte[] userInfo, WTXTUInt varState) throws WTXTException;

    public native void WTXTV0_VerifyPassword(byte[] password, WTXTUInt remainTries) throws WTXTException;

    public native void WTXTV0_SetTimeout(int timeout);

    public native void WTXTV0_Logout();

    public native byte[] WTXTV0_RequestCertWoTrusApply();

    public native void WTXTV0_RequestCertWoTrusGet(byte[] varPin, int keyID, int serviceKeyID, byte[] toBeSigned, byte[] moduleID, int timeout, WTXTUInt varState);

    public native byte[] WTXTV0_GetCAs(byte[] requesterEmail, byte[] locale) throws WTXTException;

    public native void WTXTV0_RequestCertWithCA(byte[] varPin, int keyID, int serviceKeyID, byte[] caID, byte[] moduleID, int timeout, WTXTUInt varState) throws WTXTException;

    public native void WTXTV0_ImportSM2CoEncryptKeyPairWithCA(byte[] varPin, int index, byte[] caID, WTXTUInt varState) throws WTXTException;

    //General SM2/SM3/SM4 Interface
    public native byte[] GeneralSM2GenKeyPair() throws WTXTException;

    public native byte[] GeneralSM2Sign(byte[] varSM2Key, byte[] varData) throws WTXTException;

    public native void GeneralSM2Verify(byte[] varSM2Key, byte[] varData, byte[] varSig) throws WTXTException;

    public native byte[] GeneralSM2Encrypt(byte[] varSM2Key, byte[] varData) throws WTXTException;

    public native byte[] GeneralSM2Decrypt(byte[] varSM2Key, byte[] varData) throws WTXTException;

    /**
     * The SM3 calls carry no handle, unlike WTXT_HashInit, so Start, Update and Final work on a
     * single state kept on the native side.
     */
    public native void GeneralSM3Start() throws WTXTException;

    public native void GeneralSM3Update(byte[] varData) throws WTXTException;

    public native byte[] GeneralSM3Final() throws WTXTException;

    public native void GeneralSM4SetKeyEnc(byte[] varRawKey) throws WTXTException;

    public native void GeneralSM4SetKeyDec(byte[] varRawKey) throws WTXTException;

    public native byte[] GeneralSM4Crypt(byte[] varData, byte[] varIV, int varEnc, int varFlag) throws WTXTException;
}
