/*
 * Carries 35 key, signature, hash, cipher and certificate calls between processes over Binder,
 * with a matching client side and service side. A caller gets an implementation from
 * Stub.asInterface. In the service's own process that is the Stub subclass itself. Elsewhere it is
 * a Proxy that writes the interface token and the arguments into a Parcel, sends them under a
 * fixed transaction code and reads the results back. Stub.onTransact checks the token, rebuilds
 * the arguments in the same order, calls the subclass and writes results into the reply. A static
 * fallback held in Proxy answers any call the remote side does not handle.
 */
package com.belrelor.xtkey.wrapper;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method throws RemoteException because a call may cross processes. Every byte[] parameter
 * is sent and then copied back from the reply into the caller's array. Each WTXT object parameter
 * is either sent only or only filled from the reply, never both, as the matching Proxy method
 * shows.
 */
public interface WTXTImplementationV0AIDLService extends IInterface {
    /**
     * Transaction 1. Nothing is sent but the token, and the int is the only value after the
     * reply's exception header.
     */
    int WTXTV0_GetErrorCode() throws RemoteException;

    /**
     * Transaction 2. info is output only: none of its fields are sent, and the Proxy overwrites
     * them from the reply. The caller must pass a non-null object, because the Stub always marks
     * it present.
     */
    void WTXTV0_GetModuleInfo(WTXTModuleInfo info) throws RemoteException;

    /**
     * Transaction 3, with no arguments. Returns one int read straight from the reply.
     */
    int WTXTV0_GetLocalPinMode() throws RemoteException;

    /**
     * Transaction 4. It has the same wire shape as GetLocalPinMode, under its own code.
     */
    int WTXTV0_GetServerPinMode() throws RemoteException;

    /**
     * Transaction 5. The result is rebuilt with createByteArray, so its length is whatever the
     * service sent, and a null result arrives as null.
     */
    byte[] WTXTV0_GetLocalPin() throws RemoteException;

    /**
     * Transaction 6. The password is sent, then the service's copy is written back into the same
     * array and retryCount is filled. retryCount must be non-null on the remote path.
     */
    void WTXTV0_VerifyPassword(byte[] pszPassword, WTXTUInt retryCount) throws RemoteException;

    /**
     * Transaction 7. The service sees a copy with the caller's length, and whatever the
     * implementation leaves in that copy is written back into pRandom.
     */
    void WTXTV0_GenRandom(byte[] pRandom) throws RemoteException;

    /**
     * Transaction 8. Two ints go out in order. The blob is output only and is overwritten from the
     * reply.
     */
    void WTXTV0_ExportSM2CoPublicKey(int ulKeyNo, int ulSubNo, WTXTEccPublicKeyBlob pEccPublicKeyBlob) throws RemoteException;

    /**
     * Transaction 9. Returns an int, copies the password back and fills retryCount. In the reply
     * the int comes first.
     */
    int WTXTV0_GenSM2CoKeyPair(byte[] pszPassword, int ulKeyNo, WTXTUInt retryCount) throws RemoteException;

    /**
     * Transaction 10. Sends two ints, and nothing comes back but the exception header.
     */
    void WTXTV0_DelSM2CoKeyPair(int ulKeyNo, int ulSubNo) throws RemoteException;

    /**
     * Transaction 11. Both arrays are copied back. The signature blob and retryCount are
     * output-only objects filled from the reply, so neither may be null.
     */
    void WTXTV0_SM2CoSign(byte[] pszKeyPassword, int ulKeyNo, int ulSubNo, byte[] pHashData, WTXTEccSignatureBlob pEccSignatureBlob, WTXTUInt retryCount) throws RemoteException;

    /**
     * Transaction 12. The public key and signature blobs are sent only and may be null, since a 0
     * flag marks null. Only pHashData comes back.
     */
    void WTXTV0_SM2Verify(WTXTEccPublicKeyBlob pEccPublicKeyBlob, byte[] pHashData, WTXTEccSignatureBlob pEccSignatureBlob) throws RemoteException;

    /**
     * Transaction 13. The key blob is sent only and may be null. pPlainData is copied back, and
     * pEccCipherBlob is filled from the reply, so it must be non-null.
     */
    void WTXTV0_SM2Encrypt(WTXTEccPublicKeyBlob pEccPublicKeyBlob, byte[] pPlainData, WTXTEccCipherBlob pEccCipherBlob) throws RemoteException;

    /**
     * Transaction 14. The cipher blob is sent only. The reply holds the result array, then the
     * password copy, then retryCount.
     */
    byte[] WTXTV0_SM2CoDecrypt(byte[] pszKeyPassword, int ulKeyNo, int ulSubNo, WTXTEccCipherBlob pEccCipherBlob, WTXTUInt retryCount) throws RemoteException;

    /**
     * Transaction 15. ulAlgID, an optional public key blob and pUserID are sent. pUserID is copied
     * back and pHandle is filled from the reply.
     */
    void WTXTV0_HashInit(int ulAlgID, WTXTEccPublicKeyBlob pEccPublicKeyBlob, byte[] pUserID, WTXTHandle pHandle) throws RemoteException;

    /**
     * Transaction 16. The handle is sent only, so changes the service makes to it never reach the
     * caller. The result array precedes the copied-back input.
     */
    byte[] WTXTV0_Hash(WTXTHandle pHashHandle, byte[] pPlainData) throws RemoteException;

    /**
     * Transaction 17. Same wire shape as Hash but with no return value. pData is still copied back
     * into the caller's array.
     */
    void WTXTV0_HashUpdate(WTXTHandle pHashHandle, byte[] pData) throws RemoteException;

    /**
     * Transaction 18. Sends only the handle and returns a new array built from the reply.
     */
    byte[] WTXTV0_HashFinal(WTXTHandle pHashHandle) throws RemoteException;

    /**
     * Transaction 19. Only ulSubNo and the optional public key blob are sent. pEccCipherBlob and
     * pKeyHandle are both output only and are filled in that order.
     */
    void WTXTV0_GenExportSessionKey(int ulSubNo, WTXTEccPublicKeyBlob pEccPublicKeyBlob, WTXTEccCipherBlob pEccCipherBlob, WTXTHandle pKeyHandle) throws RemoteException;

    /**
     * The three ints travel in declaration order. Proxy names them key number, sub number and algorithm.
     */
    void WTXTV0_ImportSessionKey(byte[] pszPassword, int ulKeyNo, int ulSubNo, int ulSymAlg, WTXTEccCipherBlob pEccCipherBlob, WTXTHandle pKeyHandle, WTXTUInt retryCount) throws RemoteException;

    /**
     * Transaction 21. Both arguments are sent only and may be null. The reply carries nothing but
     * the exception header.
     */
    void WTXTV0_EncryptInit(WTXTHandle pKeyHandle, WTXTBlockCipherParam pBlockCipherParam) throws RemoteException;

    /**
     * Transaction 22. The handle is input only. The reply holds the returned array and then the
     * copied-back plaintext.
     */
    byte[] WTXTV0_Encrypt(WTXTHandle pKeyHandle, byte[] pPlainData) throws RemoteException;

    /**
     * Transaction 23. Same wire shape as Encrypt, under its own code.
     */
    byte[] WTXTV0_EncryptUpdate(WTXTHandle pKeyHandle, byte[] pPlainData) throws RemoteException;

    /**
     * Transaction 24. Sends the handle and returns the array from the reply.
     */
    byte[] WTXTV0_EncryptFinal(WTXTHandle pKeyHandle) throws RemoteException;

    /**
     * Transaction 25. Same wire shape as EncryptInit: two nullable inputs and no data back.
     */
    void WTXTV0_DecryptInit(WTXTHandle pKeyHandle, WTXTBlockCipherParam pBlockCipherParam) throws RemoteException;

    /**
     * Transaction 26. The reply holds the returned array first, then pEncryptedData copied back.
     */
    byte[] WTXTV0_Decrypt(WTXTHandle pKeyHandle, byte[] pEncryptedData) throws RemoteException;

    /**
     * Transaction 27. Same wire shape as Decrypt.
     */
    byte[] WTXTV0_DecryptUpdate(WTXTHandle pKeyHandle, byte[] pEncryptedData) throws RemoteException;

    /**
     * Transaction 28. Handle in, array out.
     */
    byte[] WTXTV0_DecryptFinal(WTXTHandle pKeyHandle) throws RemoteException;

    /**
     * Transaction 29. The handle is sent only, and nothing comes back but the exception header.
     */
    void WTXTV0_CloseHandle(WTXTHandle pHandle) throws RemoteException;

    /**
     * Transaction 30. Two ints and the certificate bytes are sent, and pCertData is copied back,
     * so the reply must carry an array of the same length.
     */
    void WTXTV0_WriteCert(int ulKeyNo, int ulSubNo, byte[] pCertData) throws RemoteException;

    /**
     * Transaction 31. Two ints go out and one array comes back, which may be null.
     */
    byte[] WTXTV0_ReadCert(int ulKeyNo, int ulSubNo) throws RemoteException;

    /**
     * Transaction 32. Two ints go out and no data comes back.
     */
    void WTXTV0_DeleteCert(int ulKeyNo, int ulSubNo) throws RemoteException;

    /**
     * Transaction 33. The blob is sent only and may be null. Returns a new array from the reply.
     */
    byte[] WTXTV0_Asn1SignatureEncode(WTXTEccSignatureBlob pEccSignatureBlob) throws RemoteException;

    /**
     * Transaction 34. pSignature is sent and copied back. pEccSignatureBlob is output only and
     * must be non-null.
     */
    void WTXTV0_Asn1SignatureDecode(byte[] pSignature, WTXTEccSignatureBlob pEccSignatureBlob) throws RemoteException;

    /**
     * Transaction 35. Both arrays are sent and then copied back in order after the result.
     */
    byte[] WTXTV0_GetSubUnits(byte[] pDN, byte[] pLocale) throws RemoteException;

    /**
     * Service-side Binder object: a subclass supplies the WTXTV0_ methods, and onTransact turns
     * each incoming Parcel into one call on them. It also hosts asInterface and the setter and
     * getter for the fallback implementation.
     */
    public static abstract class Stub extends Binder implements WTXTImplementationV0AIDLService {
        /**
         * Interface token. Proxy writes it first into every request, each onTransact case checks
         * it, and it is also the answer to the descriptor query. The same literal is written
         * inline everywhere else, so changing it means changing every copy on both sides.
         */
        private static final String DESCRIPTOR = "com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService";

        /**
         * Codes run from 1 in the order the methods are declared, matching Binder's
         * FIRST_CALL_TRANSACTION of 1. Proxy sends bare numbers rather than these constants, so
         * renumbering one without editing the matching Proxy call, and the peer process, pairs
         * requests with the wrong handler.
         */
        static final int TRANSACTION_WTXTV0_GetErrorCode = 1;

        static final int TRANSACTION_WTXTV0_GetModuleInfo = 2;

        static final int TRANSACTION_WTXTV0_GetLocalPinMode = 3;

        static final int TRANSACTION_WTXTV0_GetServerPinMode = 4;

        static final int TRANSACTION_WTXTV0_GetLocalPin = 5;

        static final int TRANSACTION_WTXTV0_VerifyPassword = 6;

        static final int TRANSACTION_WTXTV0_GenRandom = 7;

        static final int TRANSACTION_WTXTV0_ExportSM2CoPublicKey = 8;

        static final int TRANSACTION_WTXTV0_GenSM2CoKeyPair = 9;

        static final int TRANSACTION_WTXTV0_DelSM2CoKeyPair = 10;

        static final int TRANSACTION_WTXTV0_SM2CoSign = 11;

        static final int TRANSACTION_WTXTV0_SM2Verify = 12;

        static final int TRANSACTION_WTXTV0_SM2Encrypt = 13;

        static final int TRANSACTION_WTXTV0_SM2CoDecrypt = 14;

        static final int TRANSACTION_WTXTV0_HashInit = 15;

        static final int TRANSACTION_WTXTV0_Hash = 16;

        static final int TRANSACTION_WTXTV0_HashUpdate = 17;

        static final int TRANSACTION_WTXTV0_HashFinal = 18;

        static final int TRANSACTION_WTXTV0_GenExportSessionKey = 19;

        static final int TRANSACTION_WTXTV0_ImportSessionKey = 20;

        static final int TRANSACTION_WTXTV0_EncryptInit = 21;

        static final int TRANSACTION_WTXTV0_Encrypt = 22;

        static final int TRANSACTION_WTXTV0_EncryptUpdate = 23;

        static final int TRANSACTION_WTXTV0_EncryptFinal = 24;

        static final int TRANSACTION_WTXTV0_DecryptInit = 25;

        static final int TRANSACTION_WTXTV0_Decrypt = 26;

        static final int TRANSACTION_WTXTV0_DecryptUpdate = 27;

        static final int TRANSACTION_WTXTV0_DecryptFinal = 28;

        static final int TRANSACTION_WTXTV0_CloseHandle = 29;

        static final int TRANSACTION_WTXTV0_WriteCert = 30;

        static final int TRANSACTION_WTXTV0_ReadCert = 31;

        static final int TRANSACTION_WTXTV0_DeleteCert = 32;

        static final int TRANSACTION_WTXTV0_Asn1SignatureEncode = 33;

        static final int TRANSACTION_WTXTV0_Asn1SignatureDecode = 34;

        /**
         * Highest code in use. Any code the switch does not list falls through to
         * Binder.onTransact.
         */
        static final int TRANSACTION_WTXTV0_GetSubUnits = 35;

        /**
         * Registers this object under the descriptor. That registration is what lets
         * queryLocalInterface in asInterface return it directly to callers in the same process.
         */
        public Stub() {
            attachInterface(this, "com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
        }

        /**
         * Returns null for a null binder. Returns the local object when the binder belongs to this
         * process and implements the interface, so no Parcel is built. Otherwise it wraps the
         * binder in a new Proxy on every call.
         */
        public static WTXTImplementationV0AIDLService asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface iInterface = obj.queryLocalInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
            // The instanceof test keeps an object registered under this descriptor but of another
            // type from being cast.
            if (iInterface != null && iInterface instanceof WTXTImplementationV0AIDLService)
                return (WTXTImplementationV0AIDLService) iInterface;
            return new Proxy(obj);
        }

        /**
         * The Stub is its own Binder. Proxy instead hands back the remote binder it wraps.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Handles one incoming call. For each known code it checks the token, reads the arguments
         * in the exact order Proxy wrote them, calls the subclass, then writes the no-exception
         * header and the results in the order Proxy reads them. Returning true tells Binder the
         * code was handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION asks for the descriptor and is answered at the bottom, without
            // a token check or exception header.
            if (code != INTERFACE_TRANSACTION) {
                // These locals are shared by all cases and hold different arguments in each. Every
                // case assigns the ones it uses before reading them, so no value carries over from
                // an earlier call.
                int _resultCode;
                int _arg22;
                int _arg33;
                int _arg34;
                WTXTEccPublicKeyBlob _arg0;
                byte[] _arg2;
                byte[] _arg1;
                WTXTBlockCipherParam _arg21;
                byte[] _result;
                WTXTHandle _arg4;
                byte[] _result1;
                WTXTModuleInfo _arg02;
                WTXTUInt _arg13;
                WTXTEccPublicKeyBlob _arg14;
                WTXTEccCipherBlob _arg31;
                WTXTUInt _arg32;
                WTXTEccSignatureBlob _arg41;
                WTXTEccCipherBlob _arg42;
                WTXTHandle _arg43;
                switch (code) {
                    case TRANSACTION_WTXTV0_GetErrorCode:
                        // enforceInterface throws SecurityException when the first token in data
                        // is not this descriptor. A caller built against another interface is
                        // therefore refused before any argument is read.
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        _resultCode = WTXTV0_GetErrorCode();
                        // The zero header written here is what Proxy's readException consumes
                        // before it reads any result value.
                        reply.writeNoException();
                        reply.writeInt(_resultCode);
                        return true;
                    case TRANSACTION_WTXTV0_GetModuleInfo:
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        // Output-only parameter: nothing is read from data for it. A fresh object
                        // is made, the implementation fills it, and it is sent back.
                        _arg02 = new WTXTModuleInfo();
                        WTXTV0_GetModuleInfo(_arg02);
                        reply.writeNoException();
                        // The leading 1 is the presence flag Proxy checks before readFromParcel.
                        // It is always 1 because the object was created here. The 1 given to
                        // writeToParcel is Parcelable's return-value flag.
                        reply.writeInt(1);
                        _arg02.writeToParcel(reply, 1);
                        return true;
                    case TRANSACTION_WTXTV0_GetLocalPinMode:
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        _resultCode = WTXTV0_GetLocalPinMode();
                        reply.writeNoException();
                        reply.writeInt(_resultCode);
                        return true;
                    case TRANSACTION_WTXTV0_GetServerPinMode:
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        _resultCode = WTXTV0_GetServerPinMode();
                        reply.writeNoException();
                        reply.writeInt(_resultCode);
                        return true;
                    case TRANSACTION_WTXTV0_GetLocalPin:
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        // A null result from the implementation is written as a null array, and
                        // Proxy's createByteArray turns it back into null.
                        _result = WTXTV0_GetLocalPin();
                        reply.writeNoException();
                        reply.writeByteArray(_result);
                        return true;
                    case TRANSACTION_WTXTV0_VerifyPassword:
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        // createByteArray allocates a copy with the sender's length. After the
                        // call that copy is written back, so Proxy can overwrite the caller's
                        // array in place.
                        _arg2 = data.createByteArray();
                        _arg13 = new WTXTUInt();
                        WTXTV0_VerifyPassword(_arg2, _arg13);
                        reply.writeNoException();
                        // Written before the retry counter because Proxy reads the array first.
                        reply.writeByteArray(_arg2);
                        reply.writeInt(1);
                        _arg13.writeToParcel(reply, 1);
                        return true;
                    case TRANSACTION_WTXTV0_GenRandom:
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        // The copy has the length of the caller's buffer. For example, a 32-byte
                        // request hands the implementation a 32-byte array, and those 32 bytes go
                        // back in the reply.
                        _arg2 = data.createByteArray();
                        WTXTV0_GenRandom(_arg2);
                        reply.writeNoException();
                        reply.writeByteArray(_arg2);
                        return true;
                    case TRANSACTION_WTXTV0_ExportSM2CoPublicKey:
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        // Key number first, then sub number, matching Proxy's write order.
                        _arg22 = data.readInt();
                        _arg33 = data.readInt();
                        _arg14 = new WTXTEccPublicKeyBlob();
                        WTXTV0_ExportSM2CoPublicKey(_arg22, _arg33, _arg14);
                        reply.writeNoException();
                        reply.writeInt(1);
                        _arg14.writeToParcel(reply, 1);
                        return true;
                    case TRANSACTION_WTXTV0_GenSM2CoKeyPair:
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        _arg2 = data.createByteArray();
                        // Read after the array, matching Proxy's write order of array then int.
                        _arg22 = data.readInt();
                        _arg32 = new WTXTUInt();
                        _resultCode = WTXTV0_GenSM2CoKeyPair(_arg2, _arg22, _arg32);
                        reply.writeNoException();
                        // The int result goes first. Proxy reads it, then the array, then the
                        // flagged counter.
                        reply.writeInt(_resultCode);
                        reply.writeByteArray(_arg2);
                        reply.writeInt(1);
                        _arg32.writeToParcel(reply, 1);
                        return true;
                    case TRANSACTION_WTXTV0_DelSM2CoKeyPair:
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        // Two ints are read, then the call is made. Only the exception header is
                        // returned.
                        _arg22 = data.readInt();
                        _arg33 = data.readInt();
                        WTXTV0_DelSM2CoKeyPair(_arg22, _arg33);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_WTXTV0_SM2CoSign:
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        // Order on the wire is password, key number, sub number, hash array.
                        _arg2 = data.createByteArray();
                        _arg22 = data.readInt();
                        _arg33 = data.readInt();
                        _arg1 = data.createByteArray();
                        // Both output objects are created here and never read from data. The
                        // caller's instances are overwritten from the reply.
                        _arg41 = new WTXTEccSignatureBlob();
                        _arg32 = new WTXTUInt();
                        WTXTV0_SM2CoSign(_arg2, _arg22, _arg33, _arg1, _arg41, _arg32);
                        reply.writeNoException();
                        reply.writeByteArray(_arg2);
                        reply.writeByteArray(_arg1);
                        reply.writeInt(1);
                        _arg41.writeToParcel(reply, 1);
                        reply.writeInt(1);
                        _arg32.writeToParcel(reply, 1);
                        return true;
                    case TRANSACTION_WTXTV0_SM2Verify:
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        // Nullable input object: a 0 flag means the caller passed null, and null
                        // is what the implementation receives. Otherwise CREATOR rebuilds the
                        // object from the bytes that follow.
                        if (data.readInt() != 0) {
                            _arg0 = WTXTEccPublicKeyBlob.CREATOR.createFromParcel(data);
                        } else {
                            _arg0 = null;
                        }
                        _arg2 = data.createByteArray();
                        if (data.readInt() != 0) {
                            _arg41 = WTXTEccSignatureBlob.CREATOR.createFromParcel(data);
                        } else {
                            _arg41 = null;
                        }
                        // The signature blob is input only here, so it is not written back. Only
                        // the hash array returns.
                        WTXTV0_SM2Verify(_arg0, _arg2, _arg41);
                        reply.writeNoException();
                        reply.writeByteArray(_arg2);
                        return true;
                    case TRANSACTION_WTXTV0_SM2Encrypt:
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        if (data.readInt() != 0) {
                            _arg0 = WTXTEccPublicKeyBlob.CREATOR.createFromParcel(data);
                        } else {
                            _arg0 = null;
                        }
                        _arg2 = data.createByteArray();
                        // The output cipher blob is created here. The plaintext copy is written
                        // back before it.
                        _arg42 = new WTXTEccCipherBlob();
                        WTXTV0_SM2Encrypt(_arg0, _arg2, _arg42);
                        reply.writeNoException();
                        reply.writeByteArray(_arg2);
                        reply.writeInt(1);
                        _arg42.writeToParcel(reply, 1);
                        return true;
                    case TRANSACTION_WTXTV0_SM2CoDecrypt:
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        _arg2 = data.createByteArray();
                        _arg22 = data.readInt();
                        _arg33 = data.readInt();
                        // The cipher blob follows both ints and is built only when its flag is
                        // non-zero.
                        if (data.readInt() != 0) {
                            _arg31 = WTXTEccCipherBlob.CREATOR.createFromParcel(data);
                        } else {
                            _arg31 = null;
                        }
                        _arg32 = new WTXTUInt();
                        _arg1 = WTXTV0_SM2CoDecrypt(_arg2, _arg22, _arg33, _arg31, _arg32);
                        reply.writeNoException();
                        // Result array first, then the password copy, then the counter, in the
                        // order Proxy reads them.
                        reply.writeByteArray(_arg1);
                        reply.writeByteArray(_arg2);
                        reply.writeInt(1);
                        _arg32.writeToParcel(reply, 1);
                        return true;
                    case TRANSACTION_WTXTV0_HashInit:
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        // ulAlgID is the first field, ahead of the flagged key blob and the user
                        // ID array.
                        _arg22 = data.readInt();
                        if (data.readInt() != 0) {
                            _arg14 = WTXTEccPublicKeyBlob.CREATOR.createFromParcel(data);
                        } else {
                            _arg14 = null;
                        }
                        _arg2 = data.createByteArray();
                        // The handle is output only and is always sent back non-null with flag 1.
                        _arg4 = new WTXTHandle();
                        WTXTV0_HashInit(_arg22, _arg14, _arg2, _arg4);
                        reply.writeNoException();
                        reply.writeByteArray(_arg2);
                        reply.writeInt(1);
                        _arg4.writeToParcel(reply, 1);
                        return true;
                    case TRANSACTION_WTXTV0_Hash:
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        if (data.readInt() != 0) {
                            // The handle arrives as an input object. Any change the implementation
                            // makes to it is not written to the reply.
                            _arg4 = WTXTHandle.CREATOR.createFromParcel(data);
                        } else {
                            _arg4 = null;
                        }
                        _arg2 = data.createByteArray();
                        // The result precedes the copied-back input array in the reply.
                        _result1 = WTXTV0_Hash(_arg4, _arg2);
                        reply.writeNoException();
                        reply.writeByteArray(_result1);
                        reply.writeByteArray(_arg2);
                        return true;
                    case TRANSACTION_WTXTV0_HashUpdate:
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        if (data.readInt() != 0) {
                            _arg4 = WTXTHandle.CREATOR.createFromParcel(data);
                        } else {
                            _arg4 = null;
                        }
                        _arg2 = data.createByteArray();
                        // No return value, so only the copied-back data array follows the header.
                        WTXTV0_HashUpdate(_arg4, _arg2);
                        reply.writeNoException();
                        reply.writeByteArray(_arg2);
                        return true;
                    case TRANSACTION_WTXTV0_HashFinal:
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        if (data.readInt() != 0) {
                            _arg4 = WTXTHandle.CREATOR.createFromParcel(data);
                        } else {
                            _arg4 = null;
                        }
                        // Only a result array is written; the handle is not sent back.
                        _result1 = WTXTV0_HashFinal(_arg4);
                        reply.writeNoException();
                        reply.writeByteArray(_result1);
                        return true;
                    case TRANSACTION_WTXTV0_GenExportSessionKey:
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        _arg22 = data.readInt();
                        if (data.readInt() != 0) {
                            _arg14 = WTXTEccPublicKeyBlob.CREATOR.createFromParcel(data);
                        } else {
                            _arg14 = null;
                        }
                        // Two output objects, cipher blob then handle, are written in that order
                        // and read in that order by Proxy.
                        _arg42 = new WTXTEccCipherBlob();
                        _arg43 = new WTXTHandle();
                        WTXTV0_GenExportSessionKey(_arg22, _arg14, _arg42, _arg43);
                        reply.writeNoException();
                        reply.writeInt(1);
                        _arg42.writeToParcel(reply, 1);
                        reply.writeInt(1);
                        _arg43.writeToParcel(reply, 1);
                        return true;
                    case TRANSACTION_WTXTV0_ImportSessionKey:
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        // The password array comes first, ahead of the three ints.
                        _arg2 = data.createByteArray();
                        _arg22 = data.readInt();
                        _arg33 = data.readInt();
                        _arg34 = data.readInt();
                        if (data.readInt() != 0) {
                            _arg31 = WTXTEccCipherBlob.CREATOR.createFromParcel(data);
                        } else {
                            _arg31 = null;
                        }
                        _arg43 = new WTXTHandle();
                        _arg32 = new WTXTUInt();
                        // Ints are read in the order key number, sub number, algorithm. On reply the
                        // password is copied back, then the handle, then the holder.
                        WTXTV0_ImportSessionKey(_arg2, _arg22, _arg33, _arg34, _arg31, _arg43, _arg32);
                        reply.writeNoException();
                        reply.writeByteArray(_arg2);
                        reply.writeInt(1);
                        _arg43.writeToParcel(reply, 1);
                        reply.writeInt(1);
                        _arg32.writeToParcel(reply, 1);
                        return true;
                    case TRANSACTION_WTXTV0_EncryptInit:
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        // Two nullable inputs, handle then block cipher parameter, each behind its
                        // own flag.
                        if (data.readInt() != 0) {
                            _arg4 = WTXTHandle.CREATOR.createFromParcel(data);
                        } else {
                            _arg4 = null;
                        }
                        if (data.readInt() != 0) {
                            _arg21 = WTXTBlockCipherParam.CREATOR.createFromParcel(data);
                        } else {
                            _arg21 = null;
                        }
                        // Neither object is written back, so the reply is just the header.
                        WTXTV0_EncryptInit(_arg4, _arg21);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_WTXTV0_Encrypt:
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        if (data.readInt() != 0) {
                            _arg4 = WTXTHandle.CREATOR.createFromParcel(data);
                        } else {
                            _arg4 = null;
                        }
                        _arg2 = data.createByteArray();
                        // The returned array goes first, then the plaintext copy.
                        _result = WTXTV0_Encrypt(_arg4, _arg2);
                        reply.writeNoException();
                        reply.writeByteArray(_result);
                        reply.writeByteArray(_arg2);
                        return true;
                    case TRANSACTION_WTXTV0_EncryptUpdate:
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        if (data.readInt() != 0) {
                            _arg4 = WTXTHandle.CREATOR.createFromParcel(data);
                        } else {
                            _arg4 = null;
                        }
                        _arg2 = data.createByteArray();
                        // Same reply order as the single-call Encrypt case: result, then the
                        // copied input.
                        _result = WTXTV0_EncryptUpdate(_arg4, _arg2);
                        reply.writeNoException();
                        reply.writeByteArray(_result);
                        reply.writeByteArray(_arg2);
                        return true;
                    case TRANSACTION_WTXTV0_EncryptFinal:
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        if (data.readInt() != 0) {
                            _arg4 = WTXTHandle.CREATOR.createFromParcel(data);
                        } else {
                            _arg4 = null;
                        }
                        // This call has no data array. The result may be null and is written as
                        // such.
                        _result = WTXTV0_EncryptFinal(_arg4);
                        reply.writeNoException();
                        reply.writeByteArray(_result);
                        return true;
                    case TRANSACTION_WTXTV0_DecryptInit:
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        if (data.readInt() != 0) {
                            _arg4 = WTXTHandle.CREATOR.createFromParcel(data);
                        } else {
                            _arg4 = null;
                        }
                        if (data.readInt() != 0) {
                            _arg21 = WTXTBlockCipherParam.CREATOR.createFromParcel(data);
                        } else {
                            _arg21 = null;
                        }
                        // Same layout as EncryptInit, under code 25.
                        WTXTV0_DecryptInit(_arg4, _arg21);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_WTXTV0_Decrypt:
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        if (data.readInt() != 0) {
                            _arg4 = WTXTHandle.CREATOR.createFromParcel(data);
                        } else {
                            _arg4 = null;
                        }
                        _arg2 = data.createByteArray();
                        // The returned array goes first, then the copied-back ciphertext.
                        _result = WTXTV0_Decrypt(_arg4, _arg2);
                        reply.writeNoException();
                        reply.writeByteArray(_result);
                        reply.writeByteArray(_arg2);
                        return true;
                    case TRANSACTION_WTXTV0_DecryptUpdate:
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        if (data.readInt() != 0) {
                            _arg4 = WTXTHandle.CREATOR.createFromParcel(data);
                        } else {
                            _arg4 = null;
                        }
                        _arg2 = data.createByteArray();
                        // Same reply order as Decrypt.
                        _result = WTXTV0_DecryptUpdate(_arg4, _arg2);
                        reply.writeNoException();
                        reply.writeByteArray(_result);
                        reply.writeByteArray(_arg2);
                        return true;
                    case TRANSACTION_WTXTV0_DecryptFinal:
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        if (data.readInt() != 0) {
                            _arg4 = WTXTHandle.CREATOR.createFromParcel(data);
                        } else {
                            _arg4 = null;
                        }
                        // Only the final result array is returned.
                        _result = WTXTV0_DecryptFinal(_arg4);
                        reply.writeNoException();
                        reply.writeByteArray(_result);
                        return true;
                    case TRANSACTION_WTXTV0_CloseHandle:
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        if (data.readInt() != 0) {
                            _arg4 = WTXTHandle.CREATOR.createFromParcel(data);
                        } else {
                            _arg4 = null;
                        }
                        // The handle is input only, so the reply has only the header.
                        WTXTV0_CloseHandle(_arg4);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_WTXTV0_WriteCert:
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        // Key and sub numbers precede the certificate bytes, in Proxy's write
                        // order.
                        _arg22 = data.readInt();
                        _arg33 = data.readInt();
                        _arg2 = data.createByteArray();
                        WTXTV0_WriteCert(_arg22, _arg33, _arg2);
                        reply.writeNoException();
                        // The certificate array is copied back, so Proxy expects the same length
                        // in the reply.
                        reply.writeByteArray(_arg2);
                        return true;
                    case TRANSACTION_WTXTV0_ReadCert:
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        _arg22 = data.readInt();
                        _arg33 = data.readInt();
                        // A null certificate result travels as a null array.
                        _result = WTXTV0_ReadCert(_arg22, _arg33);
                        reply.writeNoException();
                        reply.writeByteArray(_result);
                        return true;
                    case TRANSACTION_WTXTV0_DeleteCert:
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        _arg22 = data.readInt();
                        _arg33 = data.readInt();
                        // This call has no output beyond the exception header.
                        WTXTV0_DeleteCert(_arg22, _arg33);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_WTXTV0_Asn1SignatureEncode:
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        if (data.readInt() != 0) {
                            // The blob is an optional input; null is passed through when its flag
                            // is 0.
                            _arg41 = WTXTEccSignatureBlob.CREATOR.createFromParcel(data);
                        } else {
                            _arg41 = null;
                        }
                        _result = WTXTV0_Asn1SignatureEncode(_arg41);
                        reply.writeNoException();
                        reply.writeByteArray(_result);
                        return true;
                    case TRANSACTION_WTXTV0_Asn1SignatureDecode:
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        _arg2 = data.createByteArray();
                        // The output blob is built here, and the input signature bytes go back
                        // before it.
                        _arg41 = new WTXTEccSignatureBlob();
                        WTXTV0_Asn1SignatureDecode(_arg2, _arg41);
                        reply.writeNoException();
                        reply.writeByteArray(_arg2);
                        reply.writeInt(1);
                        _arg41.writeToParcel(reply, 1);
                        return true;
                    case TRANSACTION_WTXTV0_GetSubUnits:
                        data.enforceInterface("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                        _arg2 = data.createByteArray();
                        // The second array is read after the first, matching Proxy's order.
                        _arg1 = data.createByteArray();
                        _result = WTXTV0_GetSubUnits(_arg2, _arg1);
                        reply.writeNoException();
                        // Proxy's three array reads depend on this write order. Swapping any two
                        // would put bytes into the wrong caller array, or make readByteArray throw
                        // if the lengths differ.
                        reply.writeByteArray(_result);
                        reply.writeByteArray(_arg2);
                        reply.writeByteArray(_arg1);
                        return true;
                }
                // All other codes go to Binder.onTransact. For a code it does not know it returns
                // false, and the client's transact reports that false.
                return super.onTransact(code, data, reply, flags);
            }
            // Answers the descriptor query. This path writes no exception header.
            reply.writeString("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
            return true;
        }

        /**
         * Client used when the service lives in another process. Each method obtains two pooled
         * Parcels, writes the token and arguments, and calls transact with flags 0, so the call
         * blocks until the reply arrives. It rethrows any remote exception before reading results,
         * and holds no state besides the binder.
         */
        private static class Proxy implements WTXTImplementationV0AIDLService {
            /**
             * Static, so every Proxy instance shares it through the Stub's setter and getter. When
             * set, it answers any call whose transact returns false.
             */
            public static WTXTImplementationV0AIDLService sDefaultImpl;

            /**
             * Binder of the remote Stub; every call goes through it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Hands out the remote binder, not this wrapper.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Returns the same descriptor string that every request carries as its token.
             */
            public String getInterfaceDescriptor() {
                return "com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService";
            }

            /**
             * transact returns false when the remote side did not handle code 1. Only then, and
             * only if a fallback is set, is the call answered locally. Otherwise readException
             * rethrows any exception the service recorded, and the int is read.
             */
            public int WTXTV0_GetErrorCode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null)
                        return WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_GetErrorCode();
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    // Both Parcels are recycled in finally, so they return to the pool even when
                    // the remote call or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * info is touched only when the reply marks it present. The Stub always sends 1, so a
             * normal remote call overwrites info. On the fallback path, info gets whatever the
             * fallback sets.
             */
            public void WTXTV0_GetModuleInfo(WTXTModuleInfo info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    boolean _status = this.mRemote.transact(2, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null) {
                        WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_GetModuleInfo(info);
                        return;
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        info.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same pattern as GetErrorCode, under code 3.
             */
            public int WTXTV0_GetLocalPinMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    boolean _status = this.mRemote.transact(3, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null)
                        return WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_GetLocalPinMode();
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same pattern, under code 4.
             */
            public int WTXTV0_GetServerPinMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    boolean _status = this.mRemote.transact(4, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null)
                        return WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_GetServerPinMode();
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The result is a new array whose size comes from the reply.
             */
            public byte[] WTXTV0_GetLocalPin() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    boolean _status = this.mRemote.transact(5, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null)
                        return WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_GetLocalPin();
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * readByteArray copies the echoed array into pszPassword in place and throws if the
             * lengths differ. For example, an 8-byte password with a 9-byte echo throws instead of
             * truncating. retryCount must be non-null, since the Stub always marks it present.
             */
            public void WTXTV0_VerifyPassword(byte[] pszPassword, WTXTUInt retryCount) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    _data.writeByteArray(pszPassword);
                    boolean _status = this.mRemote.transact(6, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null) {
                        WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_VerifyPassword(pszPassword, retryCount);
                        return;
                    }
                    _reply.readException();
                    _reply.readByteArray(pszPassword);
                    if (_reply.readInt() != 0) {
                        retryCount.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sending pRandom tells the service its length. The reply's copy is written into the
             * same array object, so the caller sees the bytes without any return value.
             */
            public void WTXTV0_GenRandom(byte[] pRandom) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    _data.writeByteArray(pRandom);
                    boolean _status = this.mRemote.transact(7, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null) {
                        WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_GenRandom(pRandom);
                        return;
                    }
                    _reply.readException();
                    _reply.readByteArray(pRandom);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The key blob is not sent at all; only its filled form returns, read into the
             * caller's object.
             */
            public void WTXTV0_ExportSM2CoPublicKey(int ulKeyNo, int ulSubNo, WTXTEccPublicKeyBlob pEccPublicKeyBlob) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    _data.writeInt(ulKeyNo);
                    _data.writeInt(ulSubNo);
                    boolean _status = this.mRemote.transact(8, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null) {
                        WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_ExportSM2CoPublicKey(ulKeyNo, ulSubNo, pEccPublicKeyBlob);
                        return;
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        pEccPublicKeyBlob.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The int result is read before the array and counter, matching the Stub's write
             * order. It is held in _result until the output parameters are filled.
             */
            public int WTXTV0_GenSM2CoKeyPair(byte[] pszPassword, int ulKeyNo, WTXTUInt retryCount) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    _data.writeByteArray(pszPassword);
                    _data.writeInt(ulKeyNo);
                    boolean _status = this.mRemote.transact(9, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null)
                        return WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_GenSM2CoKeyPair(pszPassword, ulKeyNo, retryCount);
                    _reply.readException();
                    // Must be read first; reading the array first would take the result int as a
                    // length.
                    int _result = _reply.readInt();
                    _reply.readByteArray(pszPassword);
                    if (_reply.readInt() != 0) {
                        retryCount.readFromParcel(_reply);
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Two ints in, and only the exception check back.
             */
            public void WTXTV0_DelSM2CoKeyPair(int ulKeyNo, int ulSubNo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    _data.writeInt(ulKeyNo);
                    _data.writeInt(ulSubNo);
                    boolean _status = this.mRemote.transact(10, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null) {
                        WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_DelSM2CoKeyPair(ulKeyNo, ulSubNo);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Both arrays are copied back before the two output objects are filled.
             */
            public void WTXTV0_SM2CoSign(byte[] pszKeyPassword, int ulKeyNo, int ulSubNo, byte[] pHashData, WTXTEccSignatureBlob pEccSignatureBlob, WTXTUInt retryCount) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    _data.writeByteArray(pszKeyPassword);
                    _data.writeInt(ulKeyNo);
                    _data.writeInt(ulSubNo);
                    _data.writeByteArray(pHashData);
                    boolean _status = this.mRemote.transact(11, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null) {
                        WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_SM2CoSign(pszKeyPassword, ulKeyNo, ulSubNo, pHashData, pEccSignatureBlob, retryCount);
                        return;
                    }
                    _reply.readException();
                    _reply.readByteArray(pszKeyPassword);
                    _reply.readByteArray(pHashData);
                    // Each output object has its own flag, read immediately before that object's
                    // fields.
                    if (_reply.readInt() != 0) {
                        pEccSignatureBlob.readFromParcel(_reply);
                    }
                    if (_reply.readInt() != 0) {
                        retryCount.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Each nullable input is preceded by 1 and its fields, or is a lone 0 for null. Flag 0
             * given to writeToParcel marks these as plain arguments rather than return values.
             */
            public void WTXTV0_SM2Verify(WTXTEccPublicKeyBlob pEccPublicKeyBlob, byte[] pHashData, WTXTEccSignatureBlob pEccSignatureBlob) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    if (pEccPublicKeyBlob != null) {
                        _data.writeInt(1);
                        pEccPublicKeyBlob.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeByteArray(pHashData);
                    if (pEccSignatureBlob != null) {
                        _data.writeInt(1);
                        pEccSignatureBlob.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = this.mRemote.transact(12, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null) {
                        WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_SM2Verify(pEccPublicKeyBlob, pHashData, pEccSignatureBlob);
                        return;
                    }
                    _reply.readException();
                    // Only the hash array comes back; the signature blob the caller passed is not
                    // updated.
                    _reply.readByteArray(pHashData);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * pEccCipherBlob is not written into the request at all; it only receives the reply.
             */
            public void WTXTV0_SM2Encrypt(WTXTEccPublicKeyBlob pEccPublicKeyBlob, byte[] pPlainData, WTXTEccCipherBlob pEccCipherBlob) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    if (pEccPublicKeyBlob != null) {
                        _data.writeInt(1);
                        pEccPublicKeyBlob.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeByteArray(pPlainData);
                    boolean _status = this.mRemote.transact(13, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null) {
                        WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_SM2Encrypt(pEccPublicKeyBlob, pPlainData, pEccCipherBlob);
                        return;
                    }
                    _reply.readException();
                    _reply.readByteArray(pPlainData);
                    if (_reply.readInt() != 0) {
                        pEccCipherBlob.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The result array is built before the password copy is read, since the Stub writes
             * them in that order.
             */
            public byte[] WTXTV0_SM2CoDecrypt(byte[] pszKeyPassword, int ulKeyNo, int ulSubNo, WTXTEccCipherBlob pEccCipherBlob, WTXTUInt retryCount) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    _data.writeByteArray(pszKeyPassword);
                    _data.writeInt(ulKeyNo);
                    _data.writeInt(ulSubNo);
                    if (pEccCipherBlob != null) {
                        _data.writeInt(1);
                        pEccCipherBlob.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = this.mRemote.transact(14, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null)
                        return WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_SM2CoDecrypt(pszKeyPassword, ulKeyNo, ulSubNo, pEccCipherBlob, retryCount);
                    _reply.readException();
                    byte[] _result = _reply.createByteArray();
                    _reply.readByteArray(pszKeyPassword);
                    // retryCount is updated only when the flag is non-zero; otherwise it keeps its
                    // prior value.
                    if (_reply.readInt() != 0)
                        retryCount.readFromParcel(_reply);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * ulAlgID is written before the key blob flag, matching the Stub's reads.
             */
            public void WTXTV0_HashInit(int ulAlgID, WTXTEccPublicKeyBlob pEccPublicKeyBlob, byte[] pUserID, WTXTHandle pHandle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    _data.writeInt(ulAlgID);
                    if (pEccPublicKeyBlob != null) {
                        _data.writeInt(1);
                        pEccPublicKeyBlob.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeByteArray(pUserID);
                    boolean _status = this.mRemote.transact(15, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null) {
                        WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_HashInit(ulAlgID, pEccPublicKeyBlob, pUserID, pHandle);
                        return;
                    }
                    _reply.readException();
                    // pUserID receives the echoed bytes, then pHandle is filled. The handle is the
                    // WTXTHandle type that the hash calls and CloseHandle later send back in as
                    // input.
                    _reply.readByteArray(pUserID);
                    if (_reply.readInt() != 0) {
                        pHandle.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The handle is written with flag 0 as an input, and none of it returns. The result
             * comes back as a new array ahead of the copied plaintext.
             */
            public byte[] WTXTV0_Hash(WTXTHandle pHashHandle, byte[] pPlainData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    if (pHashHandle != null) {
                        _data.writeInt(1);
                        pHashHandle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeByteArray(pPlainData);
                    boolean _status = this.mRemote.transact(16, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null)
                        return WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_Hash(pHashHandle, pPlainData);
                    _reply.readException();
                    byte[] _result = _reply.createByteArray();
                    _reply.readByteArray(pPlainData);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Like Hash but returns nothing; pData is still overwritten from the reply.
             */
            public void WTXTV0_HashUpdate(WTXTHandle pHashHandle, byte[] pData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    if (pHashHandle != null) {
                        _data.writeInt(1);
                        pHashHandle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeByteArray(pData);
                    boolean _status = this.mRemote.transact(17, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null) {
                        WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_HashUpdate(pHashHandle, pData);
                        return;
                    }
                    _reply.readException();
                    _reply.readByteArray(pData);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends only the handle and returns a new array.
             */
            public byte[] WTXTV0_HashFinal(WTXTHandle pHashHandle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    if (pHashHandle != null) {
                        _data.writeInt(1);
                        pHashHandle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = this.mRemote.transact(18, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null)
                        return WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_HashFinal(pHashHandle);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Fills two caller objects, cipher blob then key handle, each only if its flag is set.
             */
            public void WTXTV0_GenExportSessionKey(int ulSubNo, WTXTEccPublicKeyBlob pEccPublicKeyBlob, WTXTEccCipherBlob pEccCipherBlob, WTXTHandle pKeyHandle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    _data.writeInt(ulSubNo);
                    if (pEccPublicKeyBlob != null) {
                        _data.writeInt(1);
                        pEccPublicKeyBlob.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = this.mRemote.transact(19, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null) {
                        WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_GenExportSessionKey(ulSubNo, pEccPublicKeyBlob, pEccCipherBlob, pKeyHandle);
                        return;
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        pEccCipherBlob.readFromParcel(_reply);
                    }
                    if (_reply.readInt() != 0) {
                        pKeyHandle.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Ints are written in the order key number, sub number, algorithm, and the service reads
             * them in that order.
             */
            public void WTXTV0_ImportSessionKey(byte[] pszPassword, int ulKeyNo, int ulSubNo, int ulSymAlg, WTXTEccCipherBlob pEccCipherBlob, WTXTHandle pKeyHandle, WTXTUInt retryCount) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    _data.writeByteArray(pszPassword);
                    _data.writeInt(ulKeyNo);
                    _data.writeInt(ulSubNo);
                    _data.writeInt(ulSymAlg);
                    if (pEccCipherBlob != null) {
                        _data.writeInt(1);
                        pEccCipherBlob.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = this.mRemote.transact(20, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null) {
                        WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_ImportSessionKey(pszPassword, ulKeyNo, ulSubNo, ulSymAlg, pEccCipherBlob, pKeyHandle, retryCount);
                        return;
                    }
                    _reply.readException();
                    // pKeyHandle and retryCount must be non-null here, because the Stub always
                    // sends them with flag 1 and readFromParcel is then called on them.
                    _reply.readByteArray(pszPassword);
                    if (_reply.readInt() != 0) {
                        pKeyHandle.readFromParcel(_reply);
                    }
                    if (_reply.readInt() != 0) {
                        retryCount.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Two nullable inputs, handle then parameters; the reply carries no data.
             */
            public void WTXTV0_EncryptInit(WTXTHandle pKeyHandle, WTXTBlockCipherParam pBlockCipherParam) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    if (pKeyHandle != null) {
                        _data.writeInt(1);
                        pKeyHandle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (pBlockCipherParam != null) {
                        _data.writeInt(1);
                        pBlockCipherParam.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = this.mRemote.transact(21, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null) {
                        WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_EncryptInit(pKeyHandle, pBlockCipherParam);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Returns the new array and overwrites pPlainData in place with the service's copy,
             * which must keep its length.
             */
            public byte[] WTXTV0_Encrypt(WTXTHandle pKeyHandle, byte[] pPlainData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    if (pKeyHandle != null) {
                        _data.writeInt(1);
                        pKeyHandle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeByteArray(pPlainData);
                    boolean _status = this.mRemote.transact(22, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null)
                        return WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_Encrypt(pKeyHandle, pPlainData);
                    _reply.readException();
                    byte[] _result = _reply.createByteArray();
                    _reply.readByteArray(pPlainData);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same wire layout as Encrypt, under code 23.
             */
            public byte[] WTXTV0_EncryptUpdate(WTXTHandle pKeyHandle, byte[] pPlainData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    if (pKeyHandle != null) {
                        _data.writeInt(1);
                        pKeyHandle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeByteArray(pPlainData);
                    boolean _status = this.mRemote.transact(23, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null)
                        return WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_EncryptUpdate(pKeyHandle, pPlainData);
                    _reply.readException();
                    byte[] _result = _reply.createByteArray();
                    _reply.readByteArray(pPlainData);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Only the handle is sent; the final array returns.
             */
            public byte[] WTXTV0_EncryptFinal(WTXTHandle pKeyHandle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    if (pKeyHandle != null) {
                        _data.writeInt(1);
                        pKeyHandle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = this.mRemote.transact(24, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null)
                        return WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_EncryptFinal(pKeyHandle);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Mirror of EncryptInit, under code 25.
             */
            public void WTXTV0_DecryptInit(WTXTHandle pKeyHandle, WTXTBlockCipherParam pBlockCipherParam) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    if (pKeyHandle != null) {
                        _data.writeInt(1);
                        pKeyHandle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (pBlockCipherParam != null) {
                        _data.writeInt(1);
                        pBlockCipherParam.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = this.mRemote.transact(25, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null) {
                        WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_DecryptInit(pKeyHandle, pBlockCipherParam);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Returns the new array and copies the ciphertext back into pEncryptedData.
             */
            public byte[] WTXTV0_Decrypt(WTXTHandle pKeyHandle, byte[] pEncryptedData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    if (pKeyHandle != null) {
                        _data.writeInt(1);
                        pKeyHandle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeByteArray(pEncryptedData);
                    boolean _status = this.mRemote.transact(26, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null)
                        return WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_Decrypt(pKeyHandle, pEncryptedData);
                    _reply.readException();
                    byte[] _result = _reply.createByteArray();
                    _reply.readByteArray(pEncryptedData);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same layout as Decrypt, under code 27.
             */
            public byte[] WTXTV0_DecryptUpdate(WTXTHandle pKeyHandle, byte[] pEncryptedData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    if (pKeyHandle != null) {
                        _data.writeInt(1);
                        pKeyHandle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeByteArray(pEncryptedData);
                    boolean _status = this.mRemote.transact(27, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null)
                        return WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_DecryptUpdate(pKeyHandle, pEncryptedData);
                    _reply.readException();
                    byte[] _result = _reply.createByteArray();
                    _reply.readByteArray(pEncryptedData);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Handle in, array out, under code 28.
             */
            public byte[] WTXTV0_DecryptFinal(WTXTHandle pKeyHandle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    if (pKeyHandle != null) {
                        _data.writeInt(1);
                        pKeyHandle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = this.mRemote.transact(28, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null)
                        return WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_DecryptFinal(pKeyHandle);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The handle is sent as input, so this call does not change the caller's object on the
             * remote path.
             */
            public void WTXTV0_CloseHandle(WTXTHandle pHandle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    if (pHandle != null) {
                        _data.writeInt(1);
                        pHandle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = this.mRemote.transact(29, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null) {
                        WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_CloseHandle(pHandle);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The service's copy of pCertData is read back into the caller's array, which must
             * match its length.
             */
            public void WTXTV0_WriteCert(int ulKeyNo, int ulSubNo, byte[] pCertData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    _data.writeInt(ulKeyNo);
                    _data.writeInt(ulSubNo);
                    _data.writeByteArray(pCertData);
                    boolean _status = this.mRemote.transact(30, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null) {
                        WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_WriteCert(ulKeyNo, ulSubNo, pCertData);
                        return;
                    }
                    _reply.readException();
                    _reply.readByteArray(pCertData);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Two ints in, a new array back.
             */
            public byte[] WTXTV0_ReadCert(int ulKeyNo, int ulSubNo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    _data.writeInt(ulKeyNo);
                    _data.writeInt(ulSubNo);
                    boolean _status = this.mRemote.transact(31, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null)
                        return WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_ReadCert(ulKeyNo, ulSubNo);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Two ints in, only the exception check back.
             */
            public void WTXTV0_DeleteCert(int ulKeyNo, int ulSubNo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    _data.writeInt(ulKeyNo);
                    _data.writeInt(ulSubNo);
                    boolean _status = this.mRemote.transact(32, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null) {
                        WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_DeleteCert(ulKeyNo, ulSubNo);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Blob in, new array back; a null blob is sent as flag 0.
             */
            public byte[] WTXTV0_Asn1SignatureEncode(WTXTEccSignatureBlob pEccSignatureBlob) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    if (pEccSignatureBlob != null) {
                        _data.writeInt(1);
                        pEccSignatureBlob.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = this.mRemote.transact(33, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null)
                        return WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_Asn1SignatureEncode(pEccSignatureBlob);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * pSignature is overwritten with the echoed bytes, then pEccSignatureBlob is filled if
             * flagged.
             */
            public void WTXTV0_Asn1SignatureDecode(byte[] pSignature, WTXTEccSignatureBlob pEccSignatureBlob) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    _data.writeByteArray(pSignature);
                    boolean _status = this.mRemote.transact(34, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null) {
                        WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_Asn1SignatureDecode(pSignature, pEccSignatureBlob);
                        return;
                    }
                    _reply.readException();
                    _reply.readByteArray(pSignature);
                    if (_reply.readInt() != 0) {
                        pEccSignatureBlob.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Three arrays come back in order: the returned one, then pDN, then pLocale.
             */
            public byte[] WTXTV0_GetSubUnits(byte[] pDN, byte[] pLocale) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.belrelor.xtkey.wrapper.WTXTImplementationV0AIDLService");
                    _data.writeByteArray(pDN);
                    _data.writeByteArray(pLocale);
                    boolean _status = this.mRemote.transact(35, _data, _reply, 0);
                    if (!_status && WTXTImplementationV0AIDLService.Stub.getDefaultImpl() != null)
                        return WTXTImplementationV0AIDLService.Stub.getDefaultImpl().WTXTV0_GetSubUnits(pDN, pLocale);
                    // pDN and pLocale are each overwritten in place. A length change on the
                    // service side makes readByteArray throw.
                    _reply.readException();
                    byte[] _result = _reply.createByteArray();
                    _reply.readByteArray(pDN);
                    _reply.readByteArray(pLocale);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Returns the fallback held in Proxy's static field, or null if none was set.
         */
        public static WTXTImplementationV0AIDLService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Sets the shared fallback at most once. A second call throws even when it passes null. A
         * null first call returns false and leaves the field unset, so a later call can still set
         * it.
         */
        public static boolean setDefaultImpl(WTXTImplementationV0AIDLService impl) {
            if (Proxy.sDefaultImpl != null)
                throw new IllegalStateException("setDefaultImpl() called twice");
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }
    }

    /**
     * Does nothing: every int method returns 0, every array method returns null, and every void
     * method leaves its output parameters as the caller passed them. It has no Binder behind it.
     */
    class Default implements WTXTImplementationV0AIDLService {
        /**
         * This 0 cannot be told apart from a real 0 returned by the service.
         */
        public int WTXTV0_GetErrorCode() throws RemoteException {
            return 0;
        }

        public void WTXTV0_GetModuleInfo(WTXTModuleInfo info) throws RemoteException {
        }

        public int WTXTV0_GetLocalPinMode() throws RemoteException {
            return 0;
        }

        public int WTXTV0_GetServerPinMode() throws RemoteException {
            return 0;
        }

        public byte[] WTXTV0_GetLocalPin() throws RemoteException {
            return null;
        }

        /**
         * Leaves both the password array and retryCount unchanged.
         */
        public void WTXTV0_VerifyPassword(byte[] pszPassword, WTXTUInt retryCount) throws RemoteException {
        }

        public void WTXTV0_GenRandom(byte[] pRandom) throws RemoteException {
        }

        public void WTXTV0_ExportSM2CoPublicKey(int ulKeyNo, int ulSubNo, WTXTEccPublicKeyBlob pEccPublicKeyBlob) throws RemoteException {
        }

        /**
         * Returns 0 and leaves retryCount as passed.
         */
        public int WTXTV0_GenSM2CoKeyPair(byte[] pszPassword, int ulKeyNo, WTXTUInt retryCount) throws RemoteException {
            return 0;
        }

        public void WTXTV0_DelSM2CoKeyPair(int ulKeyNo, int ulSubNo) throws RemoteException {
        }

        /**
         * Leaves the signature blob and retryCount unfilled.
         */
        public void WTXTV0_SM2CoSign(byte[] pszKeyPassword, int ulKeyNo, int ulSubNo, byte[] pHashData, WTXTEccSignatureBlob pEccSignatureBlob, WTXTUInt retryCount) throws RemoteException {
        }

        public void WTXTV0_SM2Verify(WTXTEccPublicKeyBlob pEccPublicKeyBlob, byte[] pHashData, WTXTEccSignatureBlob pEccSignatureBlob) throws RemoteException {
        }

        public void WTXTV0_SM2Encrypt(WTXTEccPublicKeyBlob pEccPublicKeyBlob, byte[] pPlainData, WTXTEccCipherBlob pEccCipherBlob) throws RemoteException {
        }

        public byte[] WTXTV0_SM2CoDecrypt(byte[] pszKeyPassword, int ulKeyNo, int ulSubNo, WTXTEccCipherBlob pEccCipherBlob, WTXTUInt retryCount) throws RemoteException {
            return null;
        }

        /**
         * Leaves pHandle as passed, so a caller gets no handle from this fallback.
         */
        public void WTXTV0_HashInit(int ulAlgID, WTXTEccPublicKeyBlob pEccPublicKeyBlob, byte[] pUserID, WTXTHandle pHandle) throws RemoteException {
        }

        public byte[] WTXTV0_Hash(WTXTHandle pHashHandle, byte[] pPlainData) throws RemoteException {
            return null;
        }

        public void WTXTV0_HashUpdate(WTXTHandle pHashHandle, byte[] pData) throws RemoteException {
        }

        public byte[] WTXTV0_HashFinal(WTXTHandle pHashHandle) throws RemoteException {
            return null;
        }

        /**
         * Leaves both the cipher blob and the key handle unfilled.
         */
        public void WTXTV0_GenExportSessionKey(int ulSubNo, WTXTEccPublicKeyBlob pEccPublicKeyBlob, WTXTEccCipherBlob pEccCipherBlob, WTXTHandle pKeyHandle) throws RemoteException {
        }

        public void WTXTV0_ImportSessionKey(byte[] pszPassword, int ulKeyNo, int ulSubNo, int ulSymAlg, WTXTEccCipherBlob pEccCipherBlob, WTXTHandle pKeyHandle, WTXTUInt retryCount) throws RemoteException {
        }

        public void WTXTV0_EncryptInit(WTXTHandle pKeyHandle, WTXTBlockCipherParam pBlockCipherParam) throws RemoteException {
        }

        public byte[] WTXTV0_Encrypt(WTXTHandle pKeyHandle, byte[] pPlainData) throws RemoteException {
            return null;
        }

        public byte[] WTXTV0_EncryptUpdate(WTXTHandle pKeyHandle, byte[] pPlainData) throws RemoteException {
            return null;
        }

        public byte[] WTXTV0_EncryptFinal(WTXTHandle pKeyHandle) throws RemoteException {
            return null;
        }

        public void WTXTV0_DecryptInit(WTXTHandle pKeyHandle, WTXTBlockCipherParam pBlockCipherParam) throws RemoteException {
        }

        public byte[] WTXTV0_Decrypt(WTXTHandle pKeyHandle, byte[] pEncryptedData) throws RemoteException {
            return null;
        }

        public byte[] WTXTV0_DecryptUpdate(WTXTHandle pKeyHandle, byte[] pEncryptedData) throws RemoteException {
            return null;
        }

        public byte[] WTXTV0_DecryptFinal(WTXTHandle pKeyHandle) throws RemoteException {
            return null;
        }

        public void WTXTV0_CloseHandle(WTXTHandle pHandle) throws RemoteException {
        }

        public void WTXTV0_WriteCert(int ulKeyNo, int ulSubNo, byte[] pCertData) throws RemoteException {
        }

        public byte[] WTXTV0_ReadCert(int ulKeyNo, int ulSubNo) throws RemoteException {
            return null;
        }

        public void WTXTV0_DeleteCert(int ulKeyNo, int ulSubNo) throws RemoteException {
        }

        public byte[] WTXTV0_Asn1SignatureEncode(WTXTEccSignatureBlob pEccSignatureBlob) throws RemoteException {
            return null;
        }

        public void WTXTV0_Asn1SignatureDecode(byte[] pSignature, WTXTEccSignatureBlob pEccSignatureBlob) throws RemoteException {
        }

        public byte[] WTXTV0_GetSubUnits(byte[] pDN, byte[] pLocale) throws RemoteException {
            return null;
        }

        /**
         * Returns null; there is no Binder behind this object.
         */
        public IBinder asBinder() {
            return null;
        }
    }
}
