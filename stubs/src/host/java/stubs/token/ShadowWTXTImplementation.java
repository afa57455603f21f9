// Stand-in for the native token library libwtxtgm ("wtxtgm", "wtxtgm-native-lib") and the co-sign /
// CA server behind it: a Robolectric shadow of WTXTImplementation that implements every native
// method in Java with BouncyCastle. Registered in src/test/resources/robolectric.properties.
//
// Module states (WTXTV0_GetModuleState): 0 not initialised, 1 initialised but no user activated,
// 2 user activated, 3 PIN locked (until WTXTV0_ResetModule).
//
// Errors: before WTXTV0_Initialize every WTXTV0_ call throws 0x000F0001 (GetModuleState gives 0;
// Finalize, SetTimeout and Logout pass). Wrong PIN 0x00100007 with the tries left in the WTXTUInt,
// none left 0x00100008; no such key 0x00100009; absent certificate 0x000F000C; a device that
// reports itself rooted (PlatformRequest id 7) is refused activation with 0x00100005.
//
// Token state is process-wide and kept in the token file named by WTXTV0_Initialize(path, label),
// a java.util.Properties text file (byte values as hex), saved after every change:
//   serverUrl               the label (the callers pass the CA / co-sign server URL)
//   user                    id of the current user (mobile number, else name); absent = no user
//   u.<id>.info             420-byte WTXTUserInfo value;  u.<id>.password  SM3 of the account password
//   u.<id>.pin.salt/.hash   PIN = SM3(salt || localPin);  u.<id>.pin.tries  tries left (6 when reset)
//   u.<id>.device           device id (PlatformRequest ANDROID_ID) taken at activation
//   u.<id>.extra            JSON of WTXTV0_UpdateUserInfo (commonName/unitname, idCardNumber/unitidcard, emailAddress)
//   sms.<mobile>            last SMS code recorded by WTXTV0_RequestSmsAck (nothing is sent)
//   localPin, localPinMode  local PIN cache and local auth mode (0 PIN by default);  serverPinMode (2 ONCE by default)
//   keys, keys.next         container indices in creation order (from 0) and the next free index
//   k.<i>.<sub>.key         SM2 private key of container i, sub-key 1 signing / 2 encryption (32 bytes)
//   k.<i>.<type>.cert       DER certificate: 1 signing, 2 encryption, 3 the issuing CA's root;  k.<i>.ca  its CA id
//   ca.<caId>.key/.cert     the local test CA of that id (one issuer per CA id); kept by ResetModule
//   wotrus.apply            data handed out by WTXTV0_RequestCertWoTrusApply, pending its get
// WTXTSm2Attr per container: nVersion 1, uiKeyIndex i, uiKeyState bits 1 signing / 2 encryption key,
// uiCertState bits 1 signing / 2 encryption certificate.
//
// Byte formats: coordinates, r and s are 64-byte fields with the 32-byte value right-aligned.
// SM2 cipher blobs hold C1 (X, Y), C3 (bHash) and C2 (pbCipher, uiCipherLen). ASN.1 signature:
// SEQUENCE{INTEGER r, INTEGER s}; ASN.1 cipher: SEQUENCE{INTEGER x, INTEGER y, OCTET STRING hash,
// OCTET STRING cipher}. HashInit(0, pub, id) starts SM3 over Z(id, pub) (empty id: 1234567812345678).
// Session keys: SM4, CBC with the given IV, padding 1 = PKCS#7 / 0 = none. SignMessage: CMS
// SignedData (SM3, SM2), its int argument 0 = detached, else attached. EncryptData / DecryptData:
// CMS EnvelopedData, SM4-CBC content key SM2-encrypted to the recipient certificate (encryptInfo:
// DER or Base64 certificate; empty = the container's encryption certificate). CSR: DER PKCS#10.
// GetCAs: UTF-8 JSON [{"caID","name"}]; GetSubUnits: UTF-8 JSON array of "label=value" strings
// (labels in Chinese for locale "zh"). RequestUrl: headers as "Name: value" lines, POST when flags
// != 0 or postData is not empty, retried `retry` more times, SetTimeout in seconds (default 30).
// General* calls need no token: GeneralSM2GenKeyPair gives d(32)||X(32)||Y(32); Sign/Verify use
// SM3 with Z (default ID) over the data, signature r(32)||s(32); private keys are d or that
// 96-byte pair, public keys X||Y, 04||X||Y or the pair; Encrypt gives 04||X||Y||C3||C2.
// GeneralSM3* keep one process-wide state. GeneralSM4Crypt(data, iv, enc 1/0, flag): flag bit 0
// CBC (else ECB), bit 1 PKCS#7 padding; the keys are those of SetKeyEnc / SetKeyDec.
package stubs.token;

import static com.belrelor.xtkey.wrapper.WTXTException.*;

import com.belrelor.xtkey.wrapper.OnResponseInterface;
import com.belrelor.xtkey.wrapper.PlatformRequest;
import com.belrelor.xtkey.wrapper.WTXTBlockCipherParam;
import com.belrelor.xtkey.wrapper.WTXTEccCipherBlob;
import com.belrelor.xtkey.wrapper.WTXTEccPublicKeyBlob;
import com.belrelor.xtkey.wrapper.WTXTEccSignatureBlob;
import com.belrelor.xtkey.wrapper.WTXTException;
import com.belrelor.xtkey.wrapper.WTXTHandle;
import com.belrelor.xtkey.wrapper.WTXTImplementation;
import com.belrelor.xtkey.wrapper.WTXTModuleInfo;
import com.belrelor.xtkey.wrapper.WTXTUInt;
import com.belrelor.xtkey.wrapper.WTXTUserInfo;
import com.belrelor.xtkey.wrapper.Util;

import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the native token library by running each shadowed method in Java. The methods
 * share one static TokenFile, which WTXTV0_Initialize opens and t() requires, so token state
 * outlives any single WTXTImplementation instance until the Resetter or WTXTV0_Finalize drops it.
 * Calls that take a PIN run checkPin first, and checkPin counts down the remaining tries in that
 * same file. Hash and SM4 session objects sit in the static HANDLES map under numbers that start
 * at 0x1001 and stay there until WTXTV0_CloseHandle or WTXTV0_Finalize. call() turns any failure
 * that is not a WTXTException into the method's own error code, so a BouncyCastle or JSON error
 * reaches the caller as that code.
 */
@Implements(WTXTImplementation.class)
public class ShadowWTXTImplementation {
    static final int MAX_TRIES = 6;
    static final String DEFAULT_CA = "010001";
    static final String WOTRUS_CA = "WoTrus";

    private static TokenFile token;
    private static final Map<Long, Object> HANDLES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(0x1000);
    private static int timeoutSeconds = 30;
    private static SM3Digest generalSm3;
    private static byte[] generalSm4EncKey;
    private static byte[] generalSm4DecKey;

    @RealObject
    private WTXTImplementation real;

    private static final class HashState {
        final SM3Digest start;
        SM3Digest current;

        HashState(SM3Digest start) {
            this.start = start;
            this.current = new SM3Digest(start);
        }
    }

    private static final class Session {
        final byte[] key;
        BufferedBlockCipher cipher;
        boolean encrypt;

        Session(byte[] key) {
            this.key = key;
        }
    }

    private interface Body<T> {
        T run() throws Exception;
    }

    /** Runs body, turning any failure other than a WTXTException into one with the given code. */
    private static <T> T call(int code, Body<T> body) throws WTXTException {
        try {
            return body.run();
        } catch (WTXTException e) {
            throw e;
        } catch (Exception e) {
            throw new WTXTException(code);
        }
    }

    @Resetter
    public static void reset() {
        token = null;
        HANDLES.clear();
        timeoutSeconds = 30;
        generalSm3 = null;
        generalSm4EncKey = null;
        generalSm4DecKey = null;
    }

    // ---- library and token lifecycle ----

    /** Replaces the class's static block, which only loads the two native libraries. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void initializeLibraryNative(byte[] libraryName) {
        ReflectionHelpers.setField(real, "ckpFunctions", 1L);
    }

    /** Releases only this instance's library handle; token state stays for the other instances. */
    @Implementation
    protected void finalizeLibraryNative(byte[] libraryName) {
        ReflectionHelpers.setField(real, "ckpFunctions", 0L);
    }

    @Implementation
    protected void WTXTV0_Initialize(byte[] varTokenPath, byte[] varLabel) throws WTXTException {
        token = call(Err_WTXT_FAIL, () -> {
            TokenFile t = new TokenFile(new File(new String(varTokenPath)));
            t.put("serverUrl", new String(varLabel));
            t.save();
            return t;
        });
    }

    @Implementation
    protected void WTXTV0_Finalize() throws WTXTException {
        token = null;
        HANDLES.clear();
    }

    @Implementation
    protected void WTXTV0_GetModuleInfo(WTXTModuleInfo info) throws WTXTException {
        TokenFile t = t();
        String id = t.get("user");
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.writeBytes(Util.intToBytes(1));
        b.writeBytes(id == null ? new byte[420] : t.bytes("u." + id + ".info"));
        List<Integer> keys = containers();
        b.writeBytes(Util.intToBytes(keys.size()));
        for (int i : keys) {
            int keyState = (has("k." + i + ".1.key") ? 1 : 0) | (has("k." + i + ".2.key") ? 2 : 0);
            int certState = (has("k." + i + ".1.cert") ? 1 : 0) | (has("k." + i + ".2.cert") ? 2 : 0);
            for (int v : new int[]{1, i, keyState, certState}) b.writeBytes(Util.intToBytes(v));
        }
        info.setValue(b.toByteArray());
        info.decode();
    }

    @Implementation
    protected void WTXTV0_GetModuleState(WTXTUInt state) throws WTXTException {
        String id = token == null ? null : token.get("user");
        state.setValue(token == null ? 0 : id == null ? 1 : token.getInt("u." + id + ".pin.tries", MAX_TRIES) > 0 ? 2 : 3);
    }

    /**
     * Known-answer tests: SM3 of "abc" and SM4 (GM/T 0004, 0002 examples); SM2 public key of the
     * GM/T 0003 example private key, a pinned signature over that SM3 value and a pinned C1C3C2
     * ciphertext of "abc" under that key.
     */
    @Implementation
    protected void WTXTV0_SelfTest() throws WTXTException {
        t();
        String abc = "66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0";
        if (!Hex.toHexString(Sm2.sm3("abc".getBytes())).equals(abc)) throw new WTXTException(Err_WTXT_HASH);
        byte[] k = Hex.decode("0123456789abcdeffedcba9876543210");
        call(Err_WTXT_CIPHER, () -> {
            if (!Hex.toHexString(Sm2.crypt(Sm2.sm4(true, k, null, false), k, true)).equals("681edf34d206965e86b3e94f536e4246")) {
                throw new IllegalStateException("SM4");
            }
            return null;
        });
        call(Err_WTXT_FAIL, () -> {
            BigInteger d = new BigInteger("3945208f7b2144b13f36e38ac6d39f95889393692860b51a42fb81ef4df7c5b8", 16);
            ECPoint q = Sm2.publicKey(d);
            byte[] c = Hex.decode("0416b89aad32c755958f728d0dc27376fc778c961d57bb2b2b5e28daaf7fb41809322ee600ad97bcb277f63bfd0fef53ba"
                    + "c50902201ce87e0e395b0e8c8e78f4152d2a638320a8d90d94cb6c6f67298389a3e70384876043e600f6cbfbf2b04129ea1254");
            if (!Hex.toHexString(Sm2.fixed(q.getAffineXCoord().toBigInteger(), 32))
                    .equals("09f9df311e5421a150dd7d161e4bc5c672179fad1833fc076bb08ff356f35020")
                    || !Sm2.verifyE(q, Hex.decode(abc), new BigInteger("36b0c6945de0f53a956d69acdc6ac71efb49cbaa11928a43a7e839f33ca61fe1", 16),
                    new BigInteger("5a9dc32853e17fad927727f259935cf6233a7c883a4195ad3810fd0af9c670ed", 16))
                    || !"abc".equals(new String(Sm2.decrypt(d, c)))) {
                throw new IllegalStateException("SM2");
            }
            return null;
        });
    }

    /** Wipes user, PIN, local settings, keys and certificates; the CAs (server side) stay. */
    @Implementation
    protected void WTXTV0_ResetModule() throws WTXTException {
        t().removePrefixes("user", "u.", "localPin", "serverPinMode", "keys", "k.", "sms.", "wotrus.");
        save();
    }

    // ---- users ----

    @Implementation
    protected void WTXTV0_ActivateUser(WTXTUserInfo userInfo, byte[] pin) throws WTXTException {
        activate(userInfo, pin, pin, -1);
    }

    @Implementation
    protected void WTXTV0_ActivateUserWithPassword(WTXTUserInfo userInfo, byte[] pin, byte[] localPin) throws WTXTException {
        activate(userInfo, pin, localPin, -1);
    }

    @Implementation
    protected void WTXTV0_RegistUser(WTXTUserInfo userInfo, byte[] password, byte[] localPin, int authMode) throws WTXTException {
        if (authMode < 0 || authMode > 2) throw new WTXTException(Err_WTXT_INVALID_ARGS);
        activate(userInfo, password, localPin, authMode);
    }

    @Implementation
    protected void WTXTV0_SwitchUser(WTXTUserInfo userInfo) throws WTXTException {
        String id = userId(userInfo);
        if (!has("u." + id + ".info")) throw new WTXTException(Err_WTXT_SRV_MOBILE_NUM_NOT_FOUND);
        t().put("user", id);
        save();
    }

    @Implementation
    protected void WTXTV0_ActivateState(WTXTUserInfo userInfo, WTXTUInt state) throws WTXTException {
        state.setValue(has("u." + userId(userInfo) + ".info") ? 1 : 0);
    }

    @Implementation
    protected void WTXTV0_RequestSmsAck(WTXTUserInfo userInfo) throws WTXTException {
        t();
        String mobile = str(userInfo.getSzMobileNum());
        if (mobile.isEmpty()) throw new WTXTException(Err_WTXT_SRV_MOBILE_NUM_NOT_FOUND);
        token.put("sms." + mobile, String.format("%06d", Sm2.RND.nextInt(1_000_000)));
        save();
    }

    @Implementation
    protected void WTXTV0_UpdateUserInfo(byte[] varPin, byte[] userInfo, WTXTUInt varState) throws WTXTException {
        checkPin(varPin, varState);
        String key = "u." + token.get("user") + ".extra";
        JSONObject extra = call(Err_WTXT_INVALID_ARGS, () -> {
            JSONObject old = new JSONObject(token.get(key) == null ? "{}" : token.get(key));
            JSONObject update = new JSONObject(new String(userInfo, StandardCharsets.UTF_8));
            for (java.util.Iterator<String> it = update.keys(); it.hasNext(); ) {
                String k = it.next();
                old.put(k, update.get(k));
            }
            return old;
        });
        token.put(key, extra.toString());
        save();
    }

    // ---- PIN and local authentication ----

    @Implementation
    protected void WTXTV0_VerifyPassword(byte[] password, WTXTUInt remainTries) throws WTXTException {
        checkPin(password, remainTries);
    }

    @Implementation
    protected void WTXTV0_ChangePassword(byte[] oldPin, byte[] newPin, byte[] localPin, WTXTUInt varState) throws WTXTException {
        checkPin(oldPin, varState);
        if (newPin == null || newPin.length == 0) throw new WTXTException(Err_WTXT_INVALID_ARGS);
        setPin(token.get("user"), newPin);
        save();
    }

    @Implementation
    protected int WTXTV0_GetLocalPinMode() throws WTXTException {
        return t().getInt("localPinMode", 0);
    }

    @Implementation
    protected void WTXTV0_SetLocalPinMode(int varMode) throws WTXTException {
        if (varMode < 0 || varMode > 2) throw new WTXTException(Err_WTXT_INVALID_ARGS);
        t().putInt("localPinMode", varMode);
        save();
    }

    @Implementation
    protected void WTXTV0_SetLocalPin(byte[] input) throws WTXTException {
        t().putBytes("localPin", input);
        save();
    }

    @Implementation
    protected byte[] WTXTV0_GetLocalPin() throws WTXTException {
        if (t().get("user") == null) throw new WTXTException(Err_WTXT_NOT_INITIALIZE);
        byte[] pin = token.bytes("localPin");
        return pin == null ? new byte[0] : pin;
    }

    @Implementation
    protected void WTXTV0_SetServerPinMode(int varMode) throws WTXTException {
        if (varMode < 1 || varMode > 3) throw new WTXTException(Err_WTXT_INVALID_ARGS);
        t().putInt("serverPinMode", varMode);
        save();
    }

    /** 0 while no user is activated, then the server's policy (ONCE unless set). */
    @Implementation
    protected int WTXTV0_GetServerPinMode() throws WTXTException {
        return t().get("user") == null ? 0 : token.getInt("serverPinMode", 2);
    }

    /** The stand-in server keeps no session, so there is nothing to end. */
    @Implementation
    protected void WTXTV0_Logout() {
    }

    @Implementation
    protected void WTXTV0_SetTimeout(int timeout) {
        timeoutSeconds = timeout > 0 ? timeout : 30;
    }

    // ---- key containers and certificate store ----

    @Implementation
    protected void WTXTV0_GenRandom(byte[] varOutput) throws WTXTException {
        t();
        if (varOutput == null) throw new WTXTException(Err_WTXT_GEN_RANDOM);
        Sm2.RND.nextBytes(varOutput);
    }

    /** A new container with sub-key keyID (1 signing, 2 encryption); returns its index. */
    @Implementation
    protected int WTXTV0_GenSM2CoKeyPair(byte[] varPin, int keyID, WTXTUInt varState) throws WTXTException {
        checkPin(varPin, varState);
        int index = token.getInt("keys.next", 0);
        newKey(index, keyID);
        save();
        return index;
    }

    /** algorithm 1 or 2 deletes that sub-key and its certificate, 0 the whole container. */
    @Implementation
    protected void WTXTV0_DelSM2CoKeyPair(int index, int algorithm) throws WTXTException {
        List<Integer> keys = containers();
        if (!keys.contains(index)) throw new WTXTException(Err_WTXT_SERVER_COPRIVATEKEY_NOT_FOUND);
        if (algorithm != 0) {
            sub(algorithm);
            token.removePrefixes("k." + index + "." + algorithm + ".");
        }
        if (algorithm == 0 || !has("k." + index + "." + (3 - algorithm) + ".key")) {
            token.removePrefixes("k." + index + ".");
            keys.remove(Integer.valueOf(index));
            putContainers(keys);
        }
        save();
    }

    @Implementation
    protected void WTXTV0_ExportSM2CoPublicKey(int index, int algorithm, WTXTEccPublicKeyBlob eccPublickKey) throws WTXTException {
        ECPoint q = Sm2.publicKey(key(index, algorithm));
        eccPublickKey.setBitLen(256);
        eccPublickKey.setXCoordinate(Sm2.fixed(q.getAffineXCoord().toBigInteger(), 64));
        eccPublickKey.setYCoordinate(Sm2.fixed(q.getAffineYCoord().toBigInteger(), 64));
    }

    @Implementation
    protected void WTXTV0_WriteCert(int keyID, int keyCertType, byte[] input) throws WTXTException {
        if (!containers().contains(keyID)) throw new WTXTException(Err_WTXT_SERVER_COPRIVATEKEY_NOT_FOUND);
        if (keyCertType < 1 || keyCertType > 3) throw new WTXTException(Err_WTXT_INVALID_ARGS);
        X509CertificateHolder cert = call(Err_WTXT_WRITE_CERT, () -> new X509CertificateHolder(input));
        if (keyCertType != 3 && has("k." + keyID + "." + keyCertType + ".key")
                && !call(Err_WTXT_WRITE_CERT, () -> Sm2.certKey(cert)).equals(Sm2.publicKey(key(keyID, keyCertType)))) {
            throw new WTXTException(Err_WTXT_WRITE_CERT);
        }
        token.putBytes("k." + keyID + "." + keyCertType + ".cert", input);
        save();
    }

    @Implementation
    protected byte[] WTXTV0_ReadCert(int keyID, int keyCertType) throws WTXTException {
        byte[] der = t().bytes("k." + keyID + "." + keyCertType + ".cert");
        if (der == null) throw new WTXTException(Err_WTXT_CERT_NOT_FOUND);
        return der;
    }

    @Implementation
    protected void WTXTV0_DeleteCert(int keyID, int keyCertType) throws WTXTException {
        WTXTV0_ReadCert(keyID, keyCertType);
        token.put("k." + keyID + "." + keyCertType + ".cert", null);
        save();
    }

    // ---- SM2 ----

    /** Signs varData as the e-value (already hashed) with sub-key hashAlg of container index. */
    @Implementation
    protected void WTXTV0_SM2CoSign(byte[] varPin, int index, int hashAlg, byte[] varData, WTXTEccSignatureBlob varSignature,
                                    WTXTUInt varState) throws WTXTException {
        checkPin(varPin, varState);
        BigInteger d = key(index, hashAlg);
        if (varData == null || varData.length == 0) throw new WTXTException(Err_WTXT_SM2_SIGN);
        putSignature(varSignature, Sm2.signE(d, varData));
    }

    @Implementation
    protected void WTXTV0_SM2Verify(WTXTEccPublicKeyBlob publicKey, byte[] varData, WTXTEccSignatureBlob signData) throws WTXTException {
        t();
        ECPoint q = point(publicKey);
        BigInteger[] rs = rs(signData);
        if (varData == null || !Sm2.verifyE(q, varData, rs[0], rs[1])) throw new WTXTException(Err_WTXT_SM2_VERIFY);
    }

    @Implementation
    protected void WTXTV0_SM2Encrypt(WTXTEccPublicKeyBlob publicKey, byte[] input, WTXTEccCipherBlob cipherData) throws WTXTException {
        t();
        ECPoint q = point(publicKey);
        putCipher(cipherData, call(Err_WTXT_SM2_ENCRYPT, () -> Sm2.encrypt(q, input)));
    }

    @Implementation
    protected byte[] WTXTV0_SM2CoDecrypt(byte[] varPin, int index, int hashAlg, WTXTEccCipherBlob cipherData, WTXTUInt wtxtState)
            throws WTXTException {
        checkPin(varPin, wtxtState);
        BigInteger d = key(index, hashAlg);
        return call(Err_WTXT_SM2_DECRYPT, () -> Sm2.decrypt(d, cipher(cipherData)));
    }

    @Implementation
    protected byte[] WTXTV0_Asn1SignatureEncode(WTXTEccSignatureBlob signature) throws WTXTException {
        t();
        BigInteger[] rs = rs(signature);
        return call(Err_WTXT_INVALID_ARGS, () -> Sm2.derSignature(rs[0], rs[1]));
    }

    @Implementation
    protected void WTXTV0_Asn1SignatureDecode(byte[] asn1Signature, WTXTEccSignatureBlob signature) throws WTXTException {
        t();
        putSignature(signature, call(Err_WTXT_INVALID_ARGS, () -> Sm2.parseDerSignature(asn1Signature)));
    }

    @Implementation
    protected byte[] WTXTV0_Asn1CipherEncode(WTXTEccCipherBlob cipher) throws WTXTException {
        t();
        return call(Err_WTXT_INVALID_ARGS, () -> Sm2.asn1Cipher(cipher(cipher)));
    }

    @Implementation
    protected void WTXTV0_Asn1CipherDecode(byte[] asn1Cipher, WTXTEccCipherBlob cipher) throws WTXTException {
        t();
        putCipher(cipher, call(Err_WTXT_INVALID_ARGS, () -> Sm2.rawCipher(asn1Cipher)));
    }

    // ---- SM3 ----

    @Implementation
    protected void WTXTV0_HashInit(int hashId, WTXTEccPublicKeyBlob pubKey, byte[] hmacKey, WTXTHandle handle) throws WTXTException {
        t();
        if (hashId != 0) throw new WTXTException(Err_WTXT_INVALID_ARGS);
        SM3Digest d = new SM3Digest();
        if (pubKey != null) {
            byte[] z = Sm2.z(hmacKey == null || hmacKey.length == 0 ? Sm2.DEFAULT_ID : hmacKey, point(pubKey));
            d.update(z, 0, z.length);
        }
        handle.setValue(newHandle(new HashState(d)));
    }

    /** One-shot over input from the handle's start; the handle stays open. */
    @Implementation
    protected byte[] WTXTV0_Hash(WTXTHandle handle, byte[] input) throws WTXTException {
        SM3Digest d = new SM3Digest(handleOf(handle, HashState.class, Err_WTXT_HASH).start);
        return digest(d, input);
    }

    @Implementation
    protected void WTXTV0_HashUpdate(WTXTHandle handle, byte[] input) throws WTXTException {
        handleOf(handle, HashState.class, Err_WTXT_HASH).current.update(input, 0, input.length);
    }

    @Implementation
    protected byte[] WTXTV0_HashFinal(WTXTHandle handle) throws WTXTException {
        HashState h = handleOf(handle, HashState.class, Err_WTXT_HASH);
        byte[] out = digest(h.current, new byte[0]);
        h.current = new SM3Digest(h.start);
        return out;
    }

    // ---- SM4 session keys ----

    @Implementation
    protected void WTXTV0_GenExportSessionKey(int keyAlg, WTXTEccPublicKeyBlob pubKey, WTXTEccCipherBlob cipherKey, WTXTHandle handle)
            throws WTXTException {
        t();
        if (keyAlg != 0) throw new WTXTException(Err_WTXT_INVALID_ARGS);
        ECPoint q = point(pubKey);
        byte[] key = new byte[16];
        Sm2.RND.nextBytes(key);
        putCipher(cipherKey, call(Err_WTXT_SM2_ENCRYPT, () -> Sm2.encrypt(q, key)));
        handle.setValue(newHandle(new Session(key)));
    }

    /** Decrypts the wrapped SM4 key with sub-key keyAlg of container index; hashAlg 0 = SM4. */
    @Implementation
    protected void WTXTV0_ImportSessionKey(byte[] varPin, int index, int keyAlg, int hashAlg, WTXTEccCipherBlob encKey, WTXTHandle handle,
                                           WTXTUInt wtxtState) throws WTXTException {
        checkPin(varPin, wtxtState);
        if (hashAlg != 0) throw new WTXTException(Err_WTXT_INVALID_ARGS);
        BigInteger d = key(index, keyAlg);
        byte[] key = call(Err_WTXT_SM2_DECRYPT, () -> Sm2.decrypt(d, cipher(encKey)));
        if (key.length != 16) throw new WTXTException(Err_WTXT_SM2_DECRYPT);
        handle.setValue(newHandle(new Session(key)));
    }

    @Implementation
    protected void WTXTV0_EncryptInit(WTXTHandle handle, WTXTBlockCipherParam param) throws WTXTException {
        cipherInit(handle, param, true);
    }

    @Implementation
    protected byte[] WTXTV0_Encrypt(WTXTHandle handle, byte[] varData) throws WTXTException {
        return cipherRun(handle, true, varData, true);
    }

    @Implementation
    protected byte[] WTXTV0_EncryptUpdate(WTXTHandle handle, byte[] varData) throws WTXTException {
        return cipherRun(handle, true, varData, false);
    }

    @Implementation
    protected byte[] WTXTV0_EncryptFinal(WTXTHandle handle) throws WTXTException {
        return cipherRun(handle, true, new byte[0], true);
    }

    @Implementation
    protected void WTXTV0_DecryptInit(WTXTHandle handle, WTXTBlockCipherParam param) throws WTXTException {
        cipherInit(handle, param, false);
    }

    @Implementation
    protected byte[] WTXTV0_Decrypt(WTXTHandle handle, byte[] varData) throws WTXTException {
        return cipherRun(handle, false, varData, true);
    }

    @Implementation
    protected byte[] WTXTV0_DecryptUpdate(WTXTHandle handle, byte[] varData) throws WTXTException {
        return cipherRun(handle, false, varData, false);
    }

    @Implementation
    protected byte[] WTXTV0_DecryptFinal(WTXTHandle handle) throws WTXTException {
        return cipherRun(handle, false, new byte[0], true);
    }

    @Implementation
    protected void WTXTV0_CloseHandle(WTXTHandle varHandle) throws WTXTException {
        if (HANDLES.remove(varHandle.getValue()) == null) throw new WTXTException(Err_WTXT_INVALID_ARGS);
    }

    // ---- enrollment with the local test CA ----

    @Implementation
    protected void WTXTV0_RequestCert(byte[] varPin, int keyID, int keyCertType, WTXTUInt varState) throws WTXTException {
        checkPin(varPin, varState);
        issue(keyID, keyCertType, caOf(keyID), 12);
    }

    /** Renews an existing certificate from its own CA. */
    @Implementation
    protected void WTXTV0_UpdateCert(byte[] varPin, int keyID, int keyCertType, WTXTUInt varState) throws WTXTException {
        checkPin(varPin, varState);
        sub(keyCertType);
        WTXTV0_ReadCert(keyID, keyCertType);
        issue(keyID, keyCertType, caOf(keyID), 12);
    }

    @Implementation
    protected byte[] WTXTV0_RequestCSR(byte[] varPin, int keyID, int keyCertType, WTXTUInt varState) throws WTXTException {
        checkPin(varPin, varState);
        BigInteger d = key(keyID, keyCertType);
        return call(Err_WTXT_FAIL, () -> TestCa.csr(d, subject()));
    }

    /** Subject from "key:value;" pairs: Country, Province, City, Company, Department, Name, E-mail or the X.500 short names. */
    @Implementation
    protected byte[] WTXTV0_RequestCSRWithUserInfo(byte[] varPin, int keyID, int keyCertType, byte[] input, WTXTUInt varState)
            throws WTXTException {
        checkPin(varPin, varState);
        BigInteger d = key(keyID, keyCertType);
        X500Name subject = call(Err_WTXT_INVALID_ARGS, () -> {
            X500NameBuilder b = new X500NameBuilder(BCStyle.INSTANCE);
            for (String pair : new String(input, StandardCharsets.UTF_8).split(";")) {
                if (pair.trim().isEmpty()) continue;
                int i = pair.indexOf(':');
                String name = pair.substring(0, i).trim();
                String[] known = {"Country", "C", "Province", "ST", "City", "L", "Company", "O", "Department", "OU",
                        "Name", "CN", "E-mail", "E"};
                for (int k = 0; k < known.length; k += 2) {
                    if (known[k].equalsIgnoreCase(name)) name = known[k + 1];
                }
                b.addRDN(BCStyle.INSTANCE.attrNameToOID(name), pair.substring(i + 1).trim());
            }
            return b.build();
        });
        return call(Err_WTXT_FAIL, () -> TestCa.csr(d, subject));
    }

    /**
     * Issues the signing certificate from CA "010001". algorithm is the request type (0 new, 1 renew,
     * 2 change user info, 3 reissue; each issues afresh), moduleID the old serial, timeout the months (0: 12).
     */
    @Implementation
    protected void WTXTV0_RequestCertCFCA(byte[] varPin, int keyID, int serviceKeyID, int algorithm, byte[] moduleID, int timeout,
                                          WTXTUInt varState) throws WTXTException {
        checkPin(varPin, varState);
        issue(keyID, serviceKeyID, DEFAULT_CA, timeout > 0 ? timeout : 12);
    }

    /** Issues the certificate from CA caID; moduleID is the order JSON, its "year" the validity. */
    @Implementation
    protected void WTXTV0_RequestCertWithCA(byte[] varPin, int keyID, int serviceKeyID, byte[] caID, byte[] moduleID, int timeout,
                                            WTXTUInt varState) throws WTXTException {
        checkPin(varPin, varState);
        String ca = new String(caID).trim();
        if (ca.isEmpty()) throw new WTXTException(Err_WTXT_INVALID_ARGS);
        int years = call(Err_WTXT_INVALID_ARGS, () -> moduleID.length == 0 ? 1
                : new JSONObject(new String(moduleID, StandardCharsets.UTF_8)).optInt("year", 1));
        issue(keyID, serviceKeyID, ca, Math.max(1, years) * 12);
    }

    @Implementation
    protected void WTXTV0_ImportSM2CoEncryptKeyPair(byte[] varPin, int index, WTXTUInt varState) throws WTXTException {
        checkPin(varPin, varState);
        importEncryptKey(index, caOf(index));
    }

    @Implementation
    protected void WTXTV0_ImportSM2CoEncryptKeyPairWithCA(byte[] varPin, int index, byte[] caID, WTXTUInt varState) throws WTXTException {
        checkPin(varPin, varState);
        String ca = new String(caID).trim();
        importEncryptKey(index, ca.isEmpty() ? caOf(index) : ca);
    }

    @Implementation
    protected byte[] WTXTV0_GetCAs(byte[] requesterEmail, byte[] locale) throws WTXTException {
        TreeSet<String> ids = new TreeSet<>(List.of(DEFAULT_CA, WOTRUS_CA));
        for (String k : t().keys()) {
            if (k.startsWith("ca.") && k.endsWith(".cert")) ids.add(k.substring(3, k.length() - 5));
        }
        boolean zh = new String(locale, StandardCharsets.UTF_8).startsWith("zh");
        JSONArray a = new JSONArray();
        for (String id : ids) {
            String name = (zh ? "本地测试CA " : "Local Test CA ") + id;
            a.put(call(Err_WTXT_FAIL, () -> new JSONObject().put("caID", id).put("name", name)));
        }
        return a.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Hands out 32 random bytes that RequestCertWoTrusGet must get back. */
    @Implementation
    protected byte[] WTXTV0_RequestCertWoTrusApply() throws WTXTException {
        byte[] data = new byte[32];
        Sm2.RND.nextBytes(data);
        t().putBytes("wotrus.apply", data);
        save();
        return data;
    }

    /** Signs the applied data with sub-key serviceKeyID; the CA checks it and issues (timeout: months, 0: 12). */
    @Implementation
    protected void WTXTV0_RequestCertWoTrusGet(byte[] varPin, int keyID, int serviceKeyID, byte[] toBeSigned, byte[] moduleID,
                                               int timeout, WTXTUInt varState) throws WTXTException {
        checkPin(varPin, varState);
        byte[] applied = token.bytes("wotrus.apply");
        if (applied == null || !Arrays.areEqual(applied, toBeSigned)) throw new WTXTException(Err_WTXT_SRV_INVALID_SIGNATURE);
        if (!has("k." + keyID + "." + serviceKeyID + ".key")) newKey(keyID, serviceKeyID);
        BigInteger d = key(keyID, serviceKeyID);
        boolean proved = call(Err_WTXT_SM2_SIGN, () -> {
            SM2Signer s = new SM2Signer();
            s.init(true, new ParametersWithRandom(new ECPrivateKeyParameters(d, Sm2.DOMAIN), Sm2.RND));
            s.update(toBeSigned, 0, toBeSigned.length);
            byte[] sig = s.generateSignature();
            s.init(false, new ECPublicKeyParameters(Sm2.publicKey(d), Sm2.DOMAIN));
            s.update(toBeSigned, 0, toBeSigned.length);
            return s.verifySignature(sig);
        });
        if (!proved) throw new WTXTException(Err_WTXT_SRV_INVALID_SIGNATURE);
        token.put("wotrus.apply", null);
        issue(keyID, serviceKeyID, WOTRUS_CA, timeout > 0 ? timeout : 12);
    }

    // ---- PKCS#7 ----

    @Implementation
    protected byte[] WTXTV0_SignMessage(byte[] varPin, int keyID, int serviceKeyID, int algorithm, byte[] inputData, WTXTUInt varState)
            throws WTXTException {
        checkPin(varPin, varState);
        BigInteger d = key(keyID, serviceKeyID);
        byte[] cert = WTXTV0_ReadCert(keyID, serviceKeyID);
        return call(Err_WTXT_SM2_SIGN, () -> TestCa.sign(d, new X509CertificateHolder(cert), inputData, algorithm != 0));
    }

    @Implementation
    protected void WTXTV0_VerifySignedMessage(byte[] signedMessage, byte[] userPublicKey) throws WTXTException {
        t();
        CMSSignedData sd = signedData(signedMessage);
        if (sd.getSignedContent() == null) throw new WTXTException(Err_WTXT_INVALID_ARGS);
        ECPoint q = userPublicKey == null || userPublicKey.length == 0 ? null
                : call(Err_WTXT_INVALID_ARGS, () -> Sm2.parsePublic(userPublicKey));
        if (!call(Err_WTXT_SM2_VERIFY, () -> TestCa.verify(sd, q))) throw new WTXTException(Err_WTXT_SM2_VERIFY);
    }

    @Implementation
    protected byte[] WTXTV0_GetInfoFromSignedMessage(int type, byte[] signedMessage) throws WTXTException {
        t();
        CMSSignedData sd = signedData(signedMessage);
        return call(Err_WTXT_INVALID_ARGS, () -> {
            SignerInformation si = sd.getSignerInfos().getSigners().iterator().next();
            if (type == 1) return (byte[]) sd.getSignedContent().getContent();
            if (type == 2) return ((X509CertificateHolder) sd.getCertificates().getMatches(si.getSID()).iterator().next()).getEncoded();
            if (type == 3) return si.getSignature();
            throw new IllegalArgumentException("type " + type);
        });
    }

    @Implementation
    protected byte[] WTXTV0_EncryptData(int keyID, byte[] encryptInfo, byte[] inputSource) throws WTXTException {
        byte[] der = encryptInfo == null || encryptInfo.length == 0 ? WTXTV0_ReadCert(keyID, 2) : encryptInfo;
        X509CertificateHolder to = call(Err_WTXT_INVALID_ARGS, () -> der[0] == 0x30 ? new X509CertificateHolder(der)
                : new X509CertificateHolder(Base64.decode(new String(der, StandardCharsets.US_ASCII).trim())));
        return call(Err_WTXT_SM2_ENCRYPT, () -> TestCa.envelope(to, inputSource));
    }

    @Implementation
    protected byte[] WTXTV0_DecryptData(byte[] varPin, int keyID, int serviceKeyID, byte[] encryptHeader, WTXTUInt varState)
            throws WTXTException {
        checkPin(varPin, varState);
        BigInteger d = key(keyID, serviceKeyID);
        return call(Err_WTXT_SM2_DECRYPT, () -> TestCa.open(d, encryptHeader));
    }

    // ---- utilities and network ----

    @Implementation
    protected byte[] WTXTV0_GetSubUnits(byte[] dn, byte[] locale) throws WTXTException {
        t();
        boolean zh = new String(locale, StandardCharsets.UTF_8).startsWith("zh");
        String[] zhLabels = {"CN", "通用名", "O", "组织", "OU", "部门", "C", "国家", "ST", "省份", "L", "城市", "E", "邮箱"};
        return call(Err_WTXT_INVALID_ARGS, () -> {
            JSONArray a = new JSONArray();
            for (RDN rdn : new X500Name(BCStyle.INSTANCE, new String(dn, StandardCharsets.UTF_8)).getRDNs()) {
                for (AttributeTypeAndValue av : rdn.getTypesAndValues()) {
                    String label = BCStyle.INSTANCE.oidToDisplayName(av.getType());
                    if (label == null) label = av.getType().getId();
                    for (int i = 0; zh && i < zhLabels.length; i += 2) {
                        if (zhLabels[i].equals(label)) label = zhLabels[i + 1];
                    }
                    a.put(label + "=" + IETFUtils.valueToString(av.getValue()));
                }
            }
            return a.toString().getBytes(StandardCharsets.UTF_8);
        });
    }

    /** A real HTTP request; header (status line and "Name: value" lines) then body go to callback. */
    @Implementation
    protected void WTXTV0_RequestUrl(byte[] url, byte[] headers, byte[] postData, int flags, int retry, OnResponseInterface callback)
            throws WTXTException {
        t();
        URL target = call(Err_WTXT_INVALID_ARGS, () -> new URL(new String(url, StandardCharsets.UTF_8)));
        int code = Err_WTXT_NET_CONNECT;
        for (int attempt = 0; attempt <= Math.max(0, retry); attempt++) {
            HttpURLConnection c = null;
            boolean connected = false;
            try {
                c = (HttpURLConnection) target.openConnection();
                c.setConnectTimeout(timeoutSeconds * 1000);
                c.setReadTimeout(timeoutSeconds * 1000);
                for (String line : new String(headers == null ? new byte[0] : headers, StandardCharsets.UTF_8).split("\r?\n")) {
                    int i = line.indexOf(':');
                    if (i > 0) c.setRequestProperty(line.substring(0, i).trim(), line.substring(i + 1).trim());
                }
                if (flags != 0 || (postData != null && postData.length > 0)) {
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                }
                c.connect();
                connected = true;
                if (c.getDoOutput()) {
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(postData == null ? new byte[0] : postData);
                    }
                }
                int status = c.getResponseCode();
                if (status < 0) throw new IOException("no HTTP status line");
                StringBuilder h = new StringBuilder(c.getHeaderField(0)).append("\r\n");
                for (int i = 1; c.getHeaderFieldKey(i) != null; i++) {
                    h.append(c.getHeaderFieldKey(i)).append(": ").append(c.getHeaderField(i)).append("\r\n");
                }
                InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
                byte[] body = in == null ? new byte[0] : in.readAllBytes();
                callback.OnResponseHeader(h.toString().getBytes(StandardCharsets.UTF_8));
                callback.OnResponseBody(body);
                return;
            } catch (SocketTimeoutException e) {
                code = connected ? Err_WTXT_NET_RECV_DATA : Err_WTXT_NET_CONNECT;
            } catch (IOException e) {
                code = connected ? Err_WTXT_NET_RECV_PARSE : Err_WTXT_NET_CONNECT;
            } finally {
                if (c != null) c.disconnect();
            }
        }
        throw new WTXTException(code);
    }

    // ---- General SM2 / SM3 / SM4 (no token needed) ----

    @Implementation
    protected byte[] GeneralSM2GenKeyPair() throws WTXTException {
        BigInteger d = Sm2.newPrivateKey();
        ECPoint q = Sm2.publicKey(d);
        return Arrays.concatenate(Sm2.fixed(d, 32), Sm2.fixed(q.getAffineXCoord().toBigInteger(), 32),
                Sm2.fixed(q.getAffineYCoord().toBigInteger(), 32));
    }

    @Implementation
    protected byte[] GeneralSM2Sign(byte[] varSM2Key, byte[] varData) throws WTXTException {
        BigInteger d = generalPrivate(varSM2Key);
        return call(Err_WTXT_SM2_SIGN, () -> {
            SM2Signer s = new SM2Signer(PlainDSAEncoding.INSTANCE);
            s.init(true, new ParametersWithRandom(new ECPrivateKeyParameters(d, Sm2.DOMAIN), Sm2.RND));
            s.update(varData, 0, varData.length);
            return s.generateSignature();
        });
    }

    @Implementation
    protected void GeneralSM2Verify(byte[] varSM2Key, byte[] varData, byte[] varSig) throws WTXTException {
        ECPoint q = generalPublic(varSM2Key);
        boolean ok = call(Err_WTXT_SM2_VERIFY, () -> {
            SM2Signer s = new SM2Signer(PlainDSAEncoding.INSTANCE);
            s.init(false, new ECPublicKeyParameters(q, Sm2.DOMAIN));
            s.update(varData, 0, varData.length);
            return s.verifySignature(varSig);
        });
        if (!ok) throw new WTXTException(Err_WTXT_SM2_VERIFY);
    }

    @Implementation
    protected byte[] GeneralSM2Encrypt(byte[] varSM2Key, byte[] varData) throws WTXTException {
        ECPoint q = generalPublic(varSM2Key);
        return call(Err_WTXT_SM2_ENCRYPT, () -> Sm2.encrypt(q, varData));
    }

    @Implementation
    protected byte[] GeneralSM2Decrypt(byte[] varSM2Key, byte[] varData) throws WTXTException {
        BigInteger d = generalPrivate(varSM2Key);
        return call(Err_WTXT_SM2_DECRYPT, () -> Sm2.decrypt(d, varData));
    }

    @Implementation
    protected void GeneralSM3Start() throws WTXTException {
        generalSm3 = new SM3Digest();
    }

    @Implementation
    protected void GeneralSM3Update(byte[] varData) throws WTXTException {
        if (generalSm3 == null || varData == null) throw new WTXTException(Err_WTXT_HASH);
        generalSm3.update(varData, 0, varData.length);
    }

    @Implementation
    protected byte[] GeneralSM3Final() throws WTXTException {
        if (generalSm3 == null) throw new WTXTException(Err_WTXT_HASH);
        byte[] out = digest(generalSm3, new byte[0]);
        generalSm3 = null;
        return out;
    }

    @Implementation
    protected void GeneralSM4SetKeyEnc(byte[] varRawKey) throws WTXTException {
        generalSm4EncKey = sm4Key(varRawKey);
    }

    @Implementation
    protected void GeneralSM4SetKeyDec(byte[] varRawKey) throws WTXTException {
        generalSm4DecKey = sm4Key(varRawKey);
    }

    @Implementation
    protected byte[] GeneralSM4Crypt(byte[] varData, byte[] varIV, int varEnc, int varFlag) throws WTXTException {
        byte[] key = varEnc != 0 ? generalSm4EncKey : generalSm4DecKey;
        if (key == null || ((varFlag & 1) != 0 && (varIV == null || varIV.length != 16))) throw new WTXTException(Err_WTXT_CIPHER);
        return call(Err_WTXT_CIPHER, () -> Sm2.crypt(Sm2.sm4(varEnc != 0, key, (varFlag & 1) != 0 ? varIV : null, (varFlag & 2) != 0),
                varData, true));
    }

    // ---- helpers ----

    private static TokenFile t() throws WTXTException {
        if (token == null) throw new WTXTException(Err_WTXT_NOT_INITIALIZE);
        return token;
    }

    private static void save() throws WTXTException {
        call(Err_WTXT_FAIL, () -> {
            token.save();
            return null;
        });
    }

    private static boolean has(String key) throws WTXTException {
        return t().get(key) != null;
    }

    /** Trailing zero padding stripped, the rest as UTF-8. */
    private static String str(byte[] b) {
        int n = b == null ? 0 : b.length;
        while (n > 0 && b[n - 1] == 0) n--;
        return n == 0 ? "" : new String(b, 0, n, StandardCharsets.UTF_8);
    }

    private static WTXTUserInfo userInfo(byte[] value) {
        WTXTUserInfo u = new WTXTUserInfo();
        u.setValue(value);
        u.decode();
        return u;
    }

    /** The mobile number, else the name. */
    private static String userId(WTXTUserInfo u) throws WTXTException {
        t();
        String id = u == null ? "" : str(u.getSzMobileNum());
        if (id.isEmpty() && u != null) id = str(u.getSzUserName());
        if (id.isEmpty()) throw new WTXTException(Err_WTXT_INVALID_ARGS);
        return id;
    }

    /**
     * Registers or re-activates the user and makes localPin the PIN; key containers stay. The
     * device must report itself safe (PlatformRequest id 7) and its id (id 4) is recorded.
     */
    private static void activate(WTXTUserInfo info, byte[] password, byte[] localPin, int authMode) throws WTXTException {
        String id = userId(info);
        if (localPin == null || localPin.length == 0) throw new WTXTException(Err_WTXT_INVALID_ARGS);
        if ("false".equals(new String(PlatformRequest.PlatformRequestData(7)))) {
            throw new WTXTException(Err_WTXT_SRV_DEVICE_NOT_SAFE);
        }
        byte[] value = call(Err_WTXT_INVALID_ARGS, () -> {
            info.encode();
            return info.getValue();
        });
        String u = "u." + id + ".";
        token.putBytes(u + "info", value);
        token.putBytes(u + "password", Sm2.sm3(password == null ? new byte[0] : password));
        token.put(u + "device", new String(PlatformRequest.PlatformRequestData(4)));
        setPin(id, localPin);
        token.put("user", id);
        token.putBytes("localPin", localPin);
        if (authMode >= 0) token.putInt("localPinMode", authMode);
        save();
    }

    private static void setPin(String id, byte[] pin) {
        byte[] salt = new byte[16];
        Sm2.RND.nextBytes(salt);
        token.putBytes("u." + id + ".pin.salt", salt);
        token.putBytes("u." + id + ".pin.hash", Sm2.sm3(salt, pin));
        token.putInt("u." + id + ".pin.tries", MAX_TRIES);
    }

    /** Wrong PIN: one try less, the tries left in state, 0x00100007; none left: 0x00100008 until reset. */
    private static synchronized void checkPin(byte[] pin, WTXTUInt state) throws WTXTException {
        String id = t().get("user");
        if (id == null) throw new WTXTException(Err_WTXT_NOT_INITIALIZE);
        String u = "u." + id + ".pin.";
        int tries = token.getInt(u + "tries", MAX_TRIES);
        byte[] hash = Sm2.sm3(token.bytes(u + "salt"), pin == null ? new byte[0] : pin);
        if (tries > 0 && MessageDigest.isEqual(hash, token.bytes(u + "hash"))) {
            if (tries != MAX_TRIES) {
                token.putInt(u + "tries", MAX_TRIES);
                save();
            }
            if (state != null) state.setValue(MAX_TRIES);
            return;
        }
        tries = Math.max(0, tries - 1);
        token.putInt(u + "tries", tries);
        save();
        if (state != null) state.setValue(tries);
        throw new WTXTException(tries == 0 ? Err_WTXT_SERVER_PASSWORD_LOCKED : Err_WTXT_SRV_VERIFY_PASSWORD_FAIL);
    }

    private static List<Integer> containers() throws WTXTException {
        List<Integer> list = new ArrayList<>();
        String s = t().get("keys");
        if (s != null && !s.isEmpty()) {
            for (String i : s.split(",")) list.add(Integer.parseInt(i));
        }
        return list;
    }

    private static void putContainers(List<Integer> list) {
        StringBuilder b = new StringBuilder();
        for (int i : list) b.append(b.length() == 0 ? "" : ",").append(i);
        token.put("keys", b.toString());
    }

    private static void addContainer(int index) throws WTXTException {
        if (index < 0) throw new WTXTException(Err_WTXT_INVALID_ARGS);
        List<Integer> list = containers();
        if (!list.contains(index)) list.add(index);
        putContainers(list);
        token.putInt("keys.next", Math.max(token.getInt("keys.next", 0), index + 1));
    }

    private static void sub(int sub) throws WTXTException {
        if (sub != 1 && sub != 2) throw new WTXTException(Err_WTXT_INVALID_ARGS);
    }

    private static void newKey(int index, int sub) throws WTXTException {
        sub(sub);
        addContainer(index);
        token.putBytes("k." + index + "." + sub + ".key", Sm2.fixed(Sm2.newPrivateKey(), 32));
        token.put("k." + index + "." + sub + ".cert", null);
    }

    private static BigInteger key(int index, int sub) throws WTXTException {
        sub(sub);
        byte[] d = t().bytes("k." + index + "." + sub + ".key");
        if (d == null) throw new WTXTException(Err_WTXT_SERVER_COPRIVATEKEY_NOT_FOUND);
        return new BigInteger(1, d);
    }

    private static String caOf(int index) throws WTXTException {
        String ca = t().get("k." + index + ".ca");
        return ca == null ? DEFAULT_CA : ca;
    }

    /** Subject from the current user and its UpdateUserInfo data. */
    private static X500Name subject() throws Exception {
        String id = token.get("user");
        WTXTUserInfo u = userInfo(token.bytes("u." + id + ".info"));
        JSONObject x = new JSONObject(token.get("u." + id + ".extra") == null ? "{}" : token.get("u." + id + ".extra"));
        X500NameBuilder b = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.C, "CN");
        String unit = x.optString("unitname", str(u.getSzUnit()));
        if (!unit.isEmpty()) b.addRDN(BCStyle.O, unit);
        String name = x.optString("commonName", str(u.getSzUserName()));
        b.addRDN(BCStyle.CN, name.isEmpty() ? id : name);
        String idCard = x.optString("idCardNumber", x.optString("unitidcard", ""));
        if (!idCard.isEmpty()) b.addRDN(BCStyle.SERIALNUMBER, idCard);
        if (!x.optString("emailAddress", "").isEmpty()) b.addRDN(BCStyle.E, x.getString("emailAddress"));
        return b.build();
    }

    /** Issues the certificate of sub-key type (1 signing, 2 encryption), making the key first if the container has none. */
    private static void issue(int index, int type, String caId, int months) throws WTXTException {
        sub(type);
        if (!has("k." + index + "." + type + ".key")) newKey(index, type);
        ECPoint q = Sm2.publicKey(key(index, type));
        call(Err_WTXT_FAIL, () -> {
            token.putBytes("k." + index + "." + type + ".cert", TestCa.issue(token, caId, subject(), q, months, type == 1).getEncoded());
            token.putBytes("k." + index + ".3.cert", TestCa.root(token, caId).getEncoded());
            token.put("k." + index + ".ca", caId);
            return null;
        });
        save();
    }

    private static void importEncryptKey(int index, String caId) throws WTXTException {
        if (!containers().contains(index)) throw new WTXTException(Err_WTXT_SERVER_COPRIVATEKEY_NOT_FOUND);
        newKey(index, 2);
        issue(index, 2, caId, 12);
    }

    private static ECPoint point(WTXTEccPublicKeyBlob b) throws WTXTException {
        return call(Err_WTXT_INVALID_ARGS, () -> Sm2.point(b.getXCoordinate(), b.getYCoordinate()));
    }

    /** 04||X||Y||C3||C2 from a cipher blob (C2 cut to uiCipherLen when that is shorter). */
    private static byte[] cipher(WTXTEccCipherBlob b) throws Exception {
        byte[] c2 = b.getPbCipher();
        if (b.getUiCipherLen() > 0 && b.getUiCipherLen() < c2.length) c2 = Arrays.copyOf(c2, b.getUiCipherLen());
        if (b.getbHash().length != 32) throw new IllegalArgumentException("C3");
        return Arrays.concatenate(new byte[]{4}, Sm2.fixed(new BigInteger(1, b.getXCoordinate()), 32),
                Sm2.fixed(new BigInteger(1, b.getYCoordinate()), 32), Arrays.concatenate(b.getbHash(), c2));
    }

    /** r and s from a signature blob (two 64-byte fields, the values right-aligned). */
    private static BigInteger[] rs(WTXTEccSignatureBlob b) throws WTXTException {
        return call(Err_WTXT_INVALID_ARGS, () -> {
            b.encode();
            byte[] v = b.getValue();
            return new BigInteger[]{new BigInteger(1, Arrays.copyOf(v, 64)), new BigInteger(1, Arrays.copyOfRange(v, 64, 128))};
        });
    }

    private static void putSignature(WTXTEccSignatureBlob b, BigInteger[] rs) throws WTXTException {
        b.setValue(call(Err_WTXT_INVALID_ARGS, () -> Arrays.concatenate(Sm2.fixed(rs[0], 64), Sm2.fixed(rs[1], 64))));
        b.decode();
    }

    private static void putCipher(WTXTEccCipherBlob b, byte[] c) {
        b.setXCoordinate(Arrays.concatenate(new byte[32], Arrays.copyOfRange(c, 1, 33)));
        b.setYCoordinate(Arrays.concatenate(new byte[32], Arrays.copyOfRange(c, 33, 65)));
        b.setbHash(Arrays.copyOfRange(c, 65, 97));
        b.setPbCipher(Arrays.copyOfRange(c, 97, c.length));
        b.setUiCipherLen(c.length - 97);
    }

    private static long newHandle(Object state) {
        long h = NEXT_HANDLE.incrementAndGet();
        HANDLES.put(h, state);
        return h;
    }

    private static <T> T handleOf(WTXTHandle handle, Class<T> type, int code) throws WTXTException {
        Object o = handle == null ? null : HANDLES.get(handle.getValue());
        if (!type.isInstance(o)) throw new WTXTException(code);
        return type.cast(o);
    }

    private static byte[] digest(SM3Digest d, byte[] input) throws WTXTException {
        if (input == null) throw new WTXTException(Err_WTXT_HASH);
        d.update(input, 0, input.length);
        byte[] out = new byte[32];
        d.doFinal(out, 0);
        return out;
    }

    /** IV: uiIVLen bytes of bIV when uiIVLen is set, else all of bIV (16 bytes); padding 1 PKCS#7, 0 none. */
    private static void cipherInit(WTXTHandle handle, WTXTBlockCipherParam param, boolean encrypt) throws WTXTException {
        Session s = handleOf(handle, Session.class, Err_WTXT_CIPHER);
        byte[] iv = param.getbIV() == null ? null
                : param.getUiIVLen() > 0 ? Arrays.copyOf(param.getbIV(), param.getUiIVLen()) : param.getbIV();
        int padding = param.getUiPaddingType();
        if (iv == null || iv.length != 16 || padding < 0 || padding > 1) throw new WTXTException(Err_WTXT_INVALID_ARGS);
        s.cipher = Sm2.sm4(encrypt, s.key, iv, padding == 1);
        s.encrypt = encrypt;
    }

    private static byte[] cipherRun(WTXTHandle handle, boolean encrypt, byte[] data, boolean last) throws WTXTException {
        Session s = handleOf(handle, Session.class, Err_WTXT_CIPHER);
        if (s.cipher == null || s.encrypt != encrypt || data == null) throw new WTXTException(Err_WTXT_CIPHER);
        try {
            return Sm2.crypt(s.cipher, data, last);
        } catch (Exception e) {
            s.cipher.reset();
            throw new WTXTException(Err_WTXT_CIPHER);
        }
    }

    private static CMSSignedData signedData(byte[] message) throws WTXTException {
        return call(Err_WTXT_INVALID_ARGS, () -> new CMSSignedData(message));
    }

    private static BigInteger generalPrivate(byte[] key) throws WTXTException {
        if (key == null || (key.length != 32 && key.length != 96)) throw new WTXTException(Err_WTXT_INVALID_ARGS);
        return new BigInteger(1, Arrays.copyOf(key, 32));
    }

    private static ECPoint generalPublic(byte[] key) throws WTXTException {
        return call(Err_WTXT_INVALID_ARGS, () -> Sm2.parsePublic(key.length == 96 ? Arrays.copyOfRange(key, 32, 96) : key));
    }

    private static byte[] sm4Key(byte[] key) throws WTXTException {
        if (key == null || key.length != 16) throw new WTXTException(Err_WTXT_INVALID_ARGS);
        return key.clone();
    }
}
