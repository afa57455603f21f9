package com.example.sjdcert;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.sjdcert.ofdrw.gm.ses.v4.SESeal;
import com.belrelor.xtkey.wrapper.Util;
import com.belrelor.xtkey.wrapper.WTXTEccCipherBlob;
import com.belrelor.xtkey.wrapper.WTXTEccPublicKeyBlob;
import com.belrelor.xtkey.wrapper.WTXTEccSignatureBlob;
import com.belrelor.xtkey.wrapper.WTXTException;
import com.belrelor.xtkey.wrapper.WTXTHandle;
import com.belrelor.xtkey.wrapper.WTXTImplementation;
import com.belrelor.xtkey.wrapper.WTXTModuleInfo;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.util.encoders.Hex;

public class CertModul extends UniModule {

    private WTXTImplementation imp;

    private String weburl = "https://test.certservice.example/dev-api"; //测试地址

    @UniJSMethod(uiThread = true)
    public void processMessage1(JSONObject options, UniJSCallback callback) {
        String type = options.getString("type").trim(); // 获取传递的 type 参数
        String sign = options.getString("sign").trim(); // 获取传递的 sign 参数
        String uuid = options.getString("uuid").trim(); // 获取传递的 uuid 参数
        String uiKeyIndex = options.getString("uiKeyIndex").trim();
        String webappId = options.getString("appId").trim(); // 获取传递的 appId 参数
        String websecret = options.getString("secret").trim(); // 获取传递的 secret 参数

        //在新线程里操作ukey并提交处理结果

        new Thread() {
            public void run() {
                try {
                    //签名
                    if (type.equals("01")) {
                        Map<String, String> map = new HashMap<String, String>();
                        String signature = sm2CoSign(Integer.parseInt(uiKeyIndex), sign, new WTXTEccSignatureBlob());
                        String cert = Base64.encodeToString(imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex), Integer.parseInt("1")), Base64.NO_WRAP);
                        byte[] signByte = Base64.decode(sign, Base64.DEFAULT);
                        map.put("cert", cert);
                        map.put("signature", signature);
                        map.put("sign", Util.byteToString(signByte));
                        map.put("uuid", uuid);
                        map.put("type", type);
                        byte[] key = websecret.getBytes("UTF-8");
                        SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA1");
                        Mac mac = Mac.getInstance("HmacSHA1");
                        mac.init(signingKey);
                        byte[] rawHmac = mac.doFinal(JSON.toJSONString(map).getBytes("UTF-8"));
                        String str = toHexValue(rawHmac);
                        HttpClient.getUrlResult(weburl + "/jshr/yc/qrcode/result", webappId, str, map, "POST");
                        callBackSuccess(callback);
                    }
                    else if (type.equals("04")) {
                        Map<String, String> map = new HashMap<String, String>();
                        String cert = Base64.encodeToString(imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex), Integer.parseInt("2")), Base64.NO_WRAP);
                        map.put("cert", cert);
                        map.put("signature", "");
                        // 直接回传包体内的 sign
                        map.put("sign", sign);
                        map.put("uuid", uuid);
                        map.put("type", type);
                        byte[] key = websecret.getBytes("UTF-8");
                        SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA1");
                        Mac mac = Mac.getInstance("HmacSHA1");
                        mac.init(signingKey);
                        byte[] rawHmac = mac.doFinal(JSON.toJSONString(map).getBytes("UTF-8"));
                        String str = toHexValue(rawHmac);
                        HttpClient.getUrlResult(weburl + "/jshr/yc/qrcode/result", webappId, str, map, "POST");
                        callBackSuccess(callback);
                    }
                    //解密
                    else if (type.equals("05")) {
                        Map<String, String> map = new HashMap<String, String>();
                        String signature = sm2DecryptBase64(Integer.parseInt(uiKeyIndex), sign);
                        Base64.encodeToString(imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex), Integer.parseInt("1")), Base64.NO_WRAP);
                        map.put("cert", "");
                        map.put("signature", signature);
                        // 直接回传包体内的 sign
                        map.put("sign", sign);
                        map.put("uuid", uuid);
                        map.put("type", type);

                        byte[] key = websecret.getBytes("UTF-8");
                        SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA1");
                        Mac mac = Mac.getInstance("HmacSHA1");
                        mac.init(signingKey);
                        byte[] rawHmac = mac.doFinal(JSON.toJSONString(map).getBytes("UTF-8"));
                        String str = toHexValue(rawHmac);
                        HttpClient.getUrlResult(weburl + "/jshr/yc/qrcode/result", webappId, str, map, "POST");
                        callBackSuccess(callback);
                    }
                    else if (type.equals("06")) {
                        Map<String, String> map = new HashMap<String, String>();
                        // 直接回传包体内的 sign
                        map.put("sign", sign);
                        map.put("uuid", uuid);
                        map.put("type", type);
                        byte[] key = websecret.getBytes("UTF-8");
                        SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA1");
                        Mac mac = Mac.getInstance("HmacSHA1");
                        mac.init(signingKey);
                        byte[] rawHmac = mac.doFinal(JSON.toJSONString(map).getBytes("UTF-8"));
                        String str = toHexValue(rawHmac);
                        HttpClient.getUrlResult(weburl + "/jshr/yc/qrcode/result", webappId, str, map, "POST");
                        callBackSuccess(callback);
                    } else if (type.equals("07")) {
                        //不做杂凑的签名，结果以类型 08 提交
                        Map<String, String> map = new HashMap<String, String>();
                        String signature = sm2CoSignWithNoHash(Integer.parseInt(uiKeyIndex), sign, new WTXTEccSignatureBlob());
                        String cert = Base64.encodeToString(imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex), Integer.parseInt("1")), Base64.NO_WRAP);
                        map.put("cert", cert);
                        map.put("signature", signature);
                        // 直接回传包体内的 sign
                        map.put("sign", sign);
                        map.put("uuid", uuid);
                        map.put("type", "08");
                        byte[] key = websecret.getBytes("UTF-8");
                        SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA1");
                        Mac mac = Mac.getInstance("HmacSHA1");
                        mac.init(signingKey);
                        byte[] rawHmac = mac.doFinal(JSON.toJSONString(map).getBytes("UTF-8"));
                        String str = toHexValue(rawHmac);
                        HttpClient.getUrlResult(weburl + "/jshr/yc/qrcode/result", webappId, str, map, "POST");
                        callBackSuccess(callback);
                    }
                } catch (WTXTException e) {
                    callBackFail("扫码处理失败", callback);
                } catch (Exception e) {
                    callBackFail("扫码处理失败", callback);
                }
            }
        }.start();
    }

    @UniJSMethod(uiThread = true)
    public void reset(JSONObject options, UniJSCallback callback) {

        try {
            imp.WTXT_ResetModule();
            callBackSuccess(callback);
        } catch (WTXTException e) {
            callBackFail("重置失败,错误码：" + e.getErrorCode(), callback);
        } catch (Exception e) {
            callBackFail("重置失败", callback);
        }
    }

    @UniJSMethod(uiThread = true)
    public void getInfo(JSONObject options, UniJSCallback callback) {

        try {
            WTXTModuleInfo WTXTModuleInfo = new WTXTModuleInfo();
            imp.WTXT_GetModuleInfo(WTXTModuleInfo);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userName", new String(WTXTModuleInfo.getUserInfo().getSzUserName()));
            jsonObject.put("mobileNum", new String(WTXTModuleInfo.getUserInfo().getSzMobileNum()));
            callBackSuccess(jsonObject, callback);
        } catch (WTXTException e) {
            callBackFail("获取失败", callback);
        } catch (Exception e) {
            callBackFail("获取失败", callback);
        }
    }


    @UniJSMethod(uiThread = true)
    public void getImageBase64(JSONObject opts, UniJSCallback callback) {
        String path = opts.getString("path");
        try {
            //获取指定目录下的文件内容
            byte[] bytes = Files.readAllBytes(Paths.get(path));
            SESeal instance = SESeal.getInstance(bytes);
            byte[] octets = instance.geteSealInfo().getPicture().getData().getOctets();
            String img = Base64.encodeToString(octets, Base64.NO_WRAP);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("img", img);
            callBackSuccess(jsonObject, callback);
        } catch (Exception e) {
            callBackFail("获取失败", callback);
        }
    }

    @UniJSMethod(uiThread = true)
    public void getCertBase64(JSONObject options, UniJSCallback callback) {
        String uiKeyIndex = options.getString("uiKeyIndex").trim();
        String uiKeyType = options.getString("uiKeyType").trim();

        try {

            byte[] cert = imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex), Integer.parseInt(uiKeyType));
            String pemBase64 = Base64.encodeToString(cert, Base64.NO_WRAP);
            JSONObject certData = setCertData(1, cert);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cert", pemBase64);
            jsonObject.put("certinfo", certData);
            callBackSuccess(jsonObject, callback);
        } catch (WTXTException e) {
            callBackFail("获取失败:" + Integer.toHexString(e.getErrorCode()), callback);
        } catch (Exception e) {
            callBackFail("获取失败", callback);
        }
    }

    @UniJSMethod(uiThread = true)
    public void getCertInfo(JSONObject options, UniJSCallback callback) {
        String uiKeyIndex = options.getString("uiKeyIndex").trim();
        String uiKeyType = options.getString("uiKeyType").trim();

        try {

            byte[] cert = imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex), Integer.parseInt(uiKeyType));
            String pemBase64 = Base64.encodeToString(cert, Base64.NO_WRAP);
            JSONObject certData = setCertData(1, cert);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cert", pemBase64);
            jsonObject.put("certinfo", certData);
            callBackSuccess(jsonObject, callback);
        } catch (WTXTException e) {
            callBackFail("获取失败:" + Integer.toHexString(e.getErrorCode()), callback);
        } catch (Exception e) {
            callBackFail("获取失败", callback);
        }
    }

    public void callBack(JSONObject jsonObject, UniJSCallback callback) {
        if (callback != null) {
            callback.invoke(jsonObject);
        }
    }

    public void callBackSuccess(Map<String, String> detailMap, UniJSCallback callback) {
        if (callback != null) {
            JSONObject object = new JSONObject();
            object.put("code", "0");
            object.put("detail", detailMap);
            callback.invoke(object);
        }
    }

    /**
     * 回调成功
     *
     * @param callback
     */
    public void callBackSuccess(UniJSCallback callback) {
        if (callback != null) {
            JSONObject object = new JSONObject();
            object.put("code", "0");
            callback.invoke(object);
        }
    }

    public void callBackSuccess(UniJSCallback callback, String signature) {
        if (callback != null) {
            JSONObject object = new JSONObject();
            object.put("code", "0");
            object.put("msg", signature);
            callback.invoke(object);
        }
    }

    public void callBackFailWithCode(UniJSCallback callback, String errorMsg, String errorCode) {
        if (callback != null) {
            JSONObject object = new JSONObject();
            object.put("code", errorCode);
            object.put("msg", errorMsg);
            callback.invoke(object);
        }
    }


    /**
     * 回调成功
     *
     * @param jsonObject
     * @param callback
     */
    public void callBackSuccess(JSONObject jsonObject, UniJSCallback callback) {
        if (callback != null) {
            JSONObject object = new JSONObject();
            object.put("code", "0");
            object.put("data", jsonObject);
            callback.invoke(object);
        }
    }

    /**
     * 回调失败
     *
     * @param msg
     * @param callback
     */
    public void callBackFail(String msg, UniJSCallback callback) {
        if (callback != null) {
            JSONObject object = new JSONObject();
            object.put("code", "1");
            object.put("msg", msg);
            callback.invoke(object);
        }
    }

    public void callBackFail1(String msg, String msg1, UniJSCallback callback) {
        if (callback != null) {
            JSONObject object = new JSONObject();
            object.put("code", "1");
            object.put("msg", msg);
            object.put("msg1", msg1);
            callback.invoke(object);
        }
    }

    public static byte[] encryAndDesFile(String fileName) throws IOException {
        ByteArrayOutputStream bops = new ByteArrayOutputStream();
        try (InputStream fis = new FileInputStream(new File(fileName))) {
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = fis.read(buffer)) != -1) {
                bops.write(buffer, 0, len);
            }
        }
        bops.close();
        return bops.toByteArray();
    }


    private JSONObject setCertData(int iCertType, byte[] cert) {
        JSONObject jsonObject = new JSONObject();

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        try {

            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            InputStream certIn = new ByteArrayInputStream(cert);
            X509Certificate certificate = (X509Certificate) factory.generateCertificate(certIn);
            LocalDateTime softTimeStart = LocalDateTime.ofInstant(certificate.getNotBefore().toInstant(), ZoneId.systemDefault());
            LocalDateTime singTimeEnd = LocalDateTime.ofInstant(certificate.getNotAfter().toInstant(), ZoneId.systemDefault());

            String starTime = softTimeStart.format(formatter);
            String endTime = singTimeEnd.format(formatter);
            String name = certificate.getSubjectDN().getName();
            System.out.println("证书拥有者:" + name);
            String sigAlgName = certificate.getSigAlgName();
            System.out.println("证书签名算法:" + sigAlgName);
            certificate.getPublicKey().toString();
            Util.byteToHex(certificate.getPublicKey().getEncoded());
            certificate.getPublicKey().getEncoded();
            jsonObject.put("serialNumber", certificate.getSerialNumber().toString(16));
            jsonObject.put("name", name);
            jsonObject.put("issuser", certificate.getIssuerDN().toString());
            jsonObject.put("starTime", starTime);
            jsonObject.put("endTime", endTime);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    private String getPublicKey(int iCertType, byte[] cert) {
        try {

            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            InputStream certIn = new ByteArrayInputStream(cert);
            X509Certificate certificate = (X509Certificate) factory.generateCertificate(certIn);
            String name = certificate.getSubjectDN().getName();
            System.out.println("证书拥有者:" + name);
            String sigAlgName = certificate.getSigAlgName();
            System.out.println("证书签名算法:" + sigAlgName);
            certificate.getPublicKey().toString();
            String publicKeyStr = Util.byteToHex(certificate.getPublicKey().getEncoded());
            new String(Base64.encodeToString(certificate.getPublicKey().getEncoded(), Base64.NO_WRAP));
            Base64.encodeToString(certificate.getPublicKey().getEncoded(), Base64.NO_WRAP);
            PublicKey pk = certificate.getPublicKey();
            byte[] publicKeyByte = pk.getEncoded();
            String publicKeyStr2 = Util.byteToHex(publicKeyByte);
            System.out.print("\n公钥：" + publicKeyStr2);

            return publicKeyStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 计算二进制数据的十六进制值
     *
     * @param data 二进制数据，为 null 时返回空串
     */
    public static String toHexValue(byte[] data) {
        if (data == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        for (byte num : data) {
            int value = ((int) num) & 0xff;
            if (value < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(value));
        }

        return sb.toString();
    }


    public String sm2Encrypt(int nKeyIndex, String plainData, WTXTEccCipherBlob eccCipherBlob) throws WTXTException {
        String value = null;
        WTXTEccPublicKeyBlob publicKeyBlob = new WTXTEccPublicKeyBlob();
        imp.WTXT_ExportSM2CoPublicKey(nKeyIndex, 2, publicKeyBlob);
        imp.WTXT_SM2Encrypt(publicKeyBlob, plainData.getBytes(), eccCipherBlob);

        //取 X、Y 坐标的后 32 字节，拼成 04 + X + Y + Hash + 密文 的格式
        byte[] xy = new byte[64];
        for (int i = 0; i < 32; i++) {
            xy[i] = eccCipherBlob.getXCoordinate()[i + 32];
        }
        for (int i = 0; i < 32; i++) {
            xy[i + 32] = eccCipherBlob.getYCoordinate()[i + 32];
        }
        value = "04" + Util.byteToHex(xy) + Util.byteToHex(eccCipherBlob.getbHash()) + Util.byteToHex(eccCipherBlob.getPbCipher());
        return value;
    }

    /**
     * SM2签名，先用默认用户ID做杂凑再签名
     *
     * @param nKeyIndex        密钥索引
     * @param base64SourceData Base64 编码的原文
     * @param signatureBlob    签名结果
     * @return DER 编码签名的 Base64 串
     * @throws WTXTException
     */
    public String sm2CoSign(int nKeyIndex, String base64SourceData, WTXTEccSignatureBlob signatureBlob) throws WTXTException {
        byte[] bytesDataToSign = Base64.decode(base64SourceData, Base64.DEFAULT);
        WTXTHandle handle = new WTXTHandle();
        WTXTEccPublicKeyBlob publicKeyBlob = new WTXTEccPublicKeyBlob();
        imp.WTXT_ExportSM2CoPublicKey(nKeyIndex, 1, publicKeyBlob);
        byte[] userID = Util.hexStringToBytes("31323334353637383132333435363738");
        imp.WTXT_HashInit(0, publicKeyBlob, userID, handle);
        byte[] bytesDataHash = imp.WTXT_Hash(handle, bytesDataToSign);
        imp.WTXT_SM2CoSign(nKeyIndex, 1, bytesDataHash, signatureBlob);
        imp.WTXT_CloseHandle(handle);
        //把sm2签名转换为der
        byte[] bytesSign = imp.WTXT_Asn1SignatureEncode(signatureBlob);
        System.out.println(Hex.toHexString(bytesDataHash));
        return Base64.encodeToString(bytesSign, Base64.NO_WRAP);
    }

    public String sm2CoSignP7(int nKeyIndex, String base64SourceData, int size) throws WTXTException {
        byte[] bytesDataToSign = Base64.decode(base64SourceData, Base64.DEFAULT);
        return Base64.encodeToString(imp.WTXT_SignMessage(nKeyIndex, 1, size, bytesDataToSign), Base64.NO_WRAP);

    }


    /**
     * SM2签名（不进行hash）
     *
     * @param keyIndex   密钥索引
     * @param byteshash  Base64 编码的原始消息哈希值
     * @param signBlob   签名结果
     * @return DER 编码签名的 Base64 串
     * @throws WTXTException
     */
    public String sm2CoSignWithNoHash(int keyIndex, String byteshash, WTXTEccSignatureBlob signBlob) throws WTXTException {
        byte[] bytesDataHash = Base64.decode(byteshash, Base64.DEFAULT);
        WTXTEccPublicKeyBlob publicKeyBlob = new WTXTEccPublicKeyBlob();
        imp.WTXT_ExportSM2CoPublicKey(keyIndex, 1, publicKeyBlob);
        imp.WTXT_SM2CoSign(keyIndex, 1, bytesDataHash, signBlob);
        byte[] bytesSign = imp.WTXT_Asn1SignatureEncode(signBlob);
        return Base64.encodeToString(bytesSign, Base64.NO_WRAP);
    }

    /**
     * SM2签名
     *
     * @param keyIndex         密钥索引
     * @param bytesDataToSign  要签名的原文
     * @param signatureBlob    签名结果
     * @return DER 编码的签名
     * @throws WTXTException
     */
    public byte[] sm2CoSignPdf(int keyIndex, byte[] bytesDataToSign, WTXTEccSignatureBlob signatureBlob) throws WTXTException {
        WTXTHandle handle = new WTXTHandle();
        WTXTEccPublicKeyBlob publicKeyBlob = new WTXTEccPublicKeyBlob();
        imp.WTXT_ExportSM2CoPublicKey(keyIndex, 1, publicKeyBlob);
        byte[] userID = Util.hexStringToBytes("31323334353637383132333435363738");
        imp.WTXT_HashInit(0, publicKeyBlob, userID, handle);
        byte[] bytesDataHash = imp.WTXT_Hash(handle, bytesDataToSign);

        imp.WTXT_SM2CoSign(keyIndex, 1, bytesDataHash, signatureBlob);

        imp.WTXT_CloseHandle(handle);

        byte[] bytesSign = imp.WTXT_Asn1SignatureEncode(signatureBlob);
        return bytesSign;
    }


    /**
     * P7签名
     *
     * @param keyIndex         密钥索引
     * @param bytesDataToSign  要签名的原文
     * @param signatureBlob    未使用
     * @return P7 签名数据
     * @throws WTXTException
     */
    public byte[] sm2CoSignPdfP7(int keyIndex, byte[] bytesDataToSign, WTXTEccSignatureBlob signatureBlob) throws WTXTException {
        new WTXTHandle();
        WTXTEccPublicKeyBlob publicKeyBlob = new WTXTEccPublicKeyBlob();
        imp.WTXT_ExportSM2CoPublicKey(keyIndex, 1, publicKeyBlob);

        byte[] bytesSign = imp.WTXT_SignMessage(keyIndex, 1, 0, bytesDataToSign);
        return bytesSign;
    }


    public String sm2Decrypt(int nKeyIndex, String data) throws WTXTException {
        WTXTEccCipherBlob eccCipherBlob = stringToEccCipherBlob(data);
        byte[] recoveredData = imp.WTXT_SM2CoDecrypt(nKeyIndex, 2, eccCipherBlob);
        return Util.byteToString(recoveredData);
    }
    public String sm2DecryptForBase64(int nKeyIndex, String data) throws WTXTException {
        WTXTEccCipherBlob eccCipherBlob = stringToEccCipherBlob(data);
        byte[] recoveredData = imp.WTXT_SM2CoDecrypt(nKeyIndex, 2, eccCipherBlob);
        return Base64.encodeToString(recoveredData, Base64.NO_WRAP);
    }

    public String sm2DecryptP7(int nKeyIndex, String base64Data) throws WTXTException {
        byte[]  userData= Base64.decode(base64Data, Base64.DEFAULT);
        byte[] recoveredData = imp.WTXT_DecryptData(nKeyIndex, 2, userData);
        return Util.byteToString(recoveredData);
    }

    public String sm2DecryptP7For64(int nKeyIndex, String base64Data) throws WTXTException {
        byte[]  userData= Base64.decode(base64Data, Base64.DEFAULT);
        byte[] recoveredData = imp.WTXT_DecryptData(nKeyIndex, 2, userData);
        return Base64.encodeToString(recoveredData, Base64.NO_WRAP);
    }


    public String sm2DecryptBase64(int nKeyIndex, String base64Data) throws WTXTException {
        try {

            WTXTEccCipherBlob eccCipherBlob = pcStringToEccCipherBlob(base64Data);
            byte[] recoveredData = imp.WTXT_SM2CoDecrypt(nKeyIndex, 2, eccCipherBlob);

            return Base64.encodeToString(recoveredData, Base64.NO_WRAP);
        } catch (WTXTException e) {
            // PC 格式解密失败时改用另一种密文格式
            WTXTEccCipherBlob eccCipherBlob = stringToEccCipherBlob(base64Data);
            byte[] recoveredData = imp.WTXT_SM2CoDecrypt(nKeyIndex, 2, eccCipherBlob);
            return Base64.encodeToString(recoveredData, Base64.NO_WRAP);

        }
    }
    public String sm2DecryptBase64Pc(int nKeyIndex, String base64Data) throws WTXTException {

            WTXTEccCipherBlob eccCipherBlob = pcStringToEccCipherBlob(base64Data);
            byte[] recoveredData = imp.WTXT_SM2CoDecrypt(nKeyIndex, 2, eccCipherBlob);

            return Base64.encodeToString(recoveredData, Base64.NO_WRAP);

    }
}
