package com.example.sjdcert;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrelor.xtkey.wrapper.WTXTEccSignatureBlob;
import com.belrelor.xtkey.wrapper.WTXTException;
import com.belrelor.xtkey.wrapper.WTXTImplementation;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

// UniApp module: decrypts data and processes QR-code scan messages using the smart-key (WTXT) implementation.
public class CertModul extends UniModule {

    private WTXTImplementation imp;

    @UniJSMethod(uiThread = true)
    public void decryptSM2P7(JSONObject options, final UniJSCallback callback){
        final String pCipher = options.getString("pCipher").trim();
        final String uiKeyIndex = options.getString("uiKeyIndex").trim();
        new Thread() {

            @Override
            public void run() {
                try {
                    String plain =  sm2DecryptP7(Integer.parseInt(uiKeyIndex), pCipher);

                    JSONObject jObj = new JSONObject();
                    jObj.put("plain",plain);
                    callBackSuccess(jObj,callback);
                } catch (WTXTException e) {
                    callBackFail("解密失败"+String.valueOf(e.getErrorCode()),callback);
                }
            }
        }.start();
    }

    //解密字符串
    @UniJSMethod(uiThread = true)
    public void decryptSM2P7ForBase64(JSONObject options, final UniJSCallback callback){
        final String pCipher = options.getString("pCipher").trim();
        final String uiKeyIndex = options.getString("uiKeyIndex").trim();
        new Thread() {

            @Override
            public void run() {
                try {
                    String plain =  sm2DecryptP7For64(Integer.parseInt(uiKeyIndex), pCipher);
                    JSONObject jObj = new JSONObject();
                    jObj.put("plain",plain);
                    callBackSuccess(jObj,callback);
                } catch (WTXTException e) {
                    callBackFail("解密失败"+String.valueOf(e.getErrorCode()),callback);
                }
            }
        }.start();
    }
    /**
     * 处理扫码结果
     */
    @UniJSMethod(uiThread = true)
    public void processMessage(JSONObject options,  final UniJSCallback callback){
        final String type = options.getString("type").trim();
        final String data = options.getString("data");
        options.getString("result");
        final String uuid = options.getString("uuid").trim();
        final String uiKeyIndex = options.getString("uiKeyIndex").trim();
        final String webappId = options.getString("appId").trim();
        final String websecret = options.getString("secret").trim();
        final String userFlag = options.getString("userFlag");
        final String weburl = options.getString("webUrl");
        final String phone = options.getString("phone");
        final String ext = options.getString("ext");
        new Thread() {

            @Override
            public void run() {
                try {
                    if (type.equals("00")) {
                        String data1 = JSONObject.parseObject(data).getString("plainText");
                        String signature = sm2CoSign(Integer.parseInt(uiKeyIndex), data1, new WTXTEccSignatureBlob());
                        byte[] cert = imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex), Integer.parseInt("1"));
                        //证书 Base64
                        String certBase64 = Base64.encodeToString(cert, Base64.NO_WRAP);
                        Base64.decode(data1, Base64.DEFAULT);
                        Map<String, String> queryMap = new HashMap<String, String>();
                        CertificateFactory cf = CertificateFactory.getInstance("X.509");
                        X509Certificate x509cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert));
                        JSONObject json = new JSONObject();
                        json.put("plainText", data1);
                        json.put("signature", signature);
                        json.put("cert", certBase64);
                        json.put("certSn", x509cert.getSerialNumber().toString(16));
                        json.put("appKeyId", webappId);
                        json.put("phone", phone);
                        queryMap.put("result", json.toJSONString());
                        queryMap.put("data", data);
                        queryMap.put("uuid", uuid);
                        queryMap.put("type", type);
                        // 参数签名
                        byte[] sBytes = websecret.getBytes("UTF-8");
                        SecretKeySpec secret = new SecretKeySpec(sBytes, "HmacSHA1");
                        // 生成一个指定 Mac 算法 的 Mac 对象
                        Mac mac = Mac.getInstance("HmacSHA1");
                        // 用给定密钥初始化 Mac 对象
                        mac.init(secret);
                        byte[] digest = mac.doFinal(JSON.toJSONString(queryMap).getBytes("UTF-8"));
                        String mySign = toHexValue(digest);
                        String s1 = HttpClient.getUrlResult(weburl + "/QRCode/UpdateQRResult", webappId, mySign, queryMap, "POST");
                        JSONObject jsonObject = JSONObject.parseObject(s1);
                        String code = jsonObject.getString("code");
                        String msg = jsonObject.getString("msg");
                        if (code.equals("200")) {
                            callBackSuccess(callback);
                        } else {
                            callBackFailWithCode(callback,msg,code);
                        }
                    } else if (type.equals("01")) {
                        String data1 = JSONObject.parseObject(data).getString("plainText");
                        String signature = sm2CoSign(Integer.parseInt(uiKeyIndex), data1, new WTXTEccSignatureBlob());
                        byte[] cert = imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex), Integer.parseInt("1"));
                        //证书 Base64
                        String certBase64 = Base64.encodeToString(cert, Base64.NO_WRAP);
                        Base64.decode(data1, Base64.DEFAULT);
                        Map<String, String> queryMap = new HashMap<String, String>();
                        CertificateFactory cf = CertificateFactory.getInstance("X.509");
                        X509Certificate x509cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert));
                        JSONObject json = new JSONObject();
                        json.put("plainText", data1);
                        json.put("signature", signature);
                        json.put("cert", certBase64);
                        json.put("certSn", x509cert.getSerialNumber().toString(16));
                        json.put("appKeyId", webappId);
                        queryMap.put("result", json.toJSONString());
                        queryMap.put("data", data);
                        queryMap.put("uuid", uuid);
                        queryMap.put("type", type);
                        // 参数签名
                        byte[] sBytes = websecret.getBytes("UTF-8");
                        SecretKeySpec secret = new SecretKeySpec(sBytes, "HmacSHA1");
                        // 生成一个指定 Mac 算法 的 Mac 对象
                        Mac mac = Mac.getInstance("HmacSHA1");
                        // 用给定密钥初始化 Mac 对象
                        mac.init(secret);
                        byte[] digest = mac.doFinal(JSON.toJSONString(queryMap).getBytes("UTF-8"));
                        String mySign = toHexValue(digest);
                        String s1 = HttpClient.getUrlResult(weburl + "/QRCode/UpdateQRResult", webappId, mySign, queryMap, "POST");
                        JSONObject jsonObject = JSONObject.parseObject(s1);
                        String code = jsonObject.getString("code");
                        String msg = jsonObject.getString("msg");
                        if (code.equals("200")) {
                            callBackSuccess(callback);
                        } else {
                            callBackFailWithCode(callback,msg,code);
                        }
                    } else if (type.equals("02")) {
                        byte[] cert = imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex), Integer.parseInt("2"));
                        //证书 Base64
                        String certBase64 = Base64.encodeToString(cert, Base64.NO_WRAP);

                        CertificateFactory cf = CertificateFactory.getInstance("X.509");
                        X509Certificate x509cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert));
                        JSONObject json = new JSONObject();
                        json.put("cert", certBase64);
                        json.put("certSn", x509cert.getSerialNumber().toString(16));
                        json.put("ext", ext);
                        json.put("appKeyId", webappId);
                        Map<String, String> queryMap = new HashMap<String, String>();
                        queryMap.put("result", json.toJSONString());
                        queryMap.put("data", data);
                        queryMap.put("uuid", uuid);
                        queryMap.put("type", type);
                        byte[] sBytes = websecret.getBytes("UTF-8");
                        SecretKeySpec secret = new SecretKeySpec(sBytes, "HmacSHA1");
                        // 生成一个指定 Mac 算法 的 Mac 对象
                        Mac mac = Mac.getInstance("HmacSHA1");
                        // 用给定密钥初始化 Mac 对象
                        mac.init(secret);
                        byte[] digest = mac.doFinal(JSON.toJSONString(queryMap).getBytes("UTF-8"));
                        String mySign = toHexValue(digest);
                        String s1 = HttpClient.getUrlResult(weburl + "/QRCode/UpdateQRResult", webappId, mySign, queryMap, "POST");
                        JSONObject jsonObject = JSONObject.parseObject(s1);
                        String code = jsonObject.getString("code");
                        String msg = jsonObject.getString("msg");
                        if (code.equals("200")) {
                            callBackSuccess(callback);
                        } else {
                            callBackFailWithCode(callback,msg,code);
                        }
                    } else if (type.equals("03")) {
                        String cipherKey = JSONObject.parseObject(data).getString("cipherKey");
                        String sessionKey = sm2DecryptBase64Pc(Integer.parseInt(uiKeyIndex), cipherKey);
                        byte[] cert = imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex), Integer.parseInt("2"));
                        CertificateFactory cf = CertificateFactory.getInstance("X.509");
                        X509Certificate x509cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert));
                        JSONObject json = new JSONObject();
                        json.put("cipherKey", cipherKey);
                        json.put("sessionKey", sessionKey);
                        json.put("certSn", x509cert.getSerialNumber().toString(16));
                        json.put("appKeyId", webappId);
                        Map<String, String> queryMap = new HashMap<String, String>();
                        queryMap.put("result", json.toJSONString());
                        queryMap.put("data", data);
                        queryMap.put("uuid", uuid);
                        queryMap.put("type", type);
                        byte[] sBytes = websecret.getBytes("UTF-8");
                        SecretKeySpec secret = new SecretKeySpec(sBytes, "HmacSHA1");
                        // 生成一个指定 Mac 算法 的 Mac 对象
                        Mac mac = Mac.getInstance("HmacSHA1");
                        // 用给定密钥初始化 Mac 对象
                        mac.init(secret);
                        byte[] digest = mac.doFinal(JSON.toJSONString(queryMap).getBytes("UTF-8"));
                        String mySign = toHexValue(digest);
                        String s1 = HttpClient.getUrlResult(weburl + "/QRCode/UpdateQRResult", webappId, mySign, queryMap, "POST");
                        JSONObject jsonObject = JSONObject.parseObject(s1);
                        String code = jsonObject.getString("code");
                        String msg = jsonObject.getString("msg");
                        if (code.equals("200")) {
                            callBackSuccess(callback);
                        } else {
                            callBackFailWithCode(callback,msg,code);
                        }
                    } else if (type.equals("04")) {//拿签名证书
                        byte[] cert = imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex), Integer.parseInt("1"));
                        //证书 Base64
                        String certBase64 = Base64.encodeToString(cert, Base64.NO_WRAP);
                        JSONObject json = new JSONObject();
                        json.put("userFlag", userFlag);
                        json.put("cert", certBase64);
                        Map<String, String> queryMap = new HashMap<String, String>();
                        queryMap.put("result", json.toJSONString());
                        queryMap.put("data", data);
                        queryMap.put("uuid", uuid);
                        queryMap.put("type", type);
                        byte[] sBytes = websecret.getBytes("UTF-8");
                        SecretKeySpec secret = new SecretKeySpec(sBytes, "HmacSHA1");
                        // 生成一个指定 Mac 算法 的 Mac 对象
                        Mac mac = Mac.getInstance("HmacSHA1");
                        // 用给定密钥初始化 Mac 对象
                        mac.init(secret);
                        byte[] digest = mac.doFinal(JSON.toJSONString(queryMap).getBytes("UTF-8"));
                        String mySign = toHexValue(digest);
                        String s1 = HttpClient.getUrlResult(weburl + "/QRCode/UpdateQRResult", webappId, mySign, queryMap, "POST");
                        JSONObject jsonObject = JSONObject.parseObject(s1);
                        String code = jsonObject.getString("code");
                        String msg = jsonObject.getString("msg");
                        if (code.equals("200")) {
                            callBackSuccess(callback);
                        } else {
                            callBackFailWithCode(callback,msg,code);
                        }
                    } else if (type.equals("05")) {
                        String data1 = JSONObject.parseObject(data).getString("plainText");
                        String signature = sm2CoSignWithNoHash(Integer.parseInt(uiKeyIndex), data1, new WTXTEccSignatureBlob());
                        Base64.encodeToString(imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex), Integer.parseInt("1")), Base64.NO_WRAP);
                        JSONObject json = new JSONObject();
                        json.put("plainText", data1);
                        json.put("signature", signature);
                        Map<String, String> queryMap = new HashMap<String, String>();
                        queryMap.put("result", json.toJSONString());
                        queryMap.put("data", data);
                        queryMap.put("uuid", uuid);
                        queryMap.put("type", "06");
                        byte[] sBytes = websecret.getBytes("UTF-8");
                        SecretKeySpec secret = new SecretKeySpec(sBytes, "HmacSHA1");
                        // 生成一个指定 Mac 算法 的 Mac 对象
                        Mac mac = Mac.getInstance("HmacSHA1");
                        // 用给定密钥初始化 Mac 对象
                        mac.init(secret);
                        byte[] digest = mac.doFinal(JSON.toJSONString(queryMap).getBytes("UTF-8"));
                        String mySign = toHexValue(digest);
                        String s1 = HttpClient.getUrlResult(weburl + "/QRCode/UpdateQRResult", webappId, mySign, queryMap, "POST");
                        JSONObject jsonObject = JSONObject.parseObject(s1);
                        String code = jsonObject.getString("code");
                        String msg = jsonObject.getString("msg");
                        if (code.equals("200")) {
                            callBackSuccess(callback);
                        } else {
                            callBackFailWithCode(callback,msg,code);
                        }
                    }else if (type.equals("08")) {
                        byte[] cert = imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex), Integer.parseInt("1"));
                        //证书 Base64
                        String certBase64 = Base64.encodeToString(cert, Base64.NO_WRAP);

                        JSONObject json = new JSONObject();
                        json.put("cert", certBase64);
                        Map<String, String> queryMap = new HashMap<String, String>();
                        queryMap.put("result", json.toJSONString());
                        queryMap.put("data", data);
                        queryMap.put("uuid", uuid);
                        queryMap.put("type", "08");

                        // 参数签名
                        byte[] sBytes = websecret.getBytes("UTF-8");
                        SecretKeySpec secret = new SecretKeySpec(sBytes, "HmacSHA1");
                        // 生成一个指定 Mac 算法 的 Mac 对象
                        Mac mac = Mac.getInstance("HmacSHA1");
                        // 用给定密钥初始化 Mac 对象
                        mac.init(secret);
                        byte[] digest = mac.doFinal(JSON.toJSONString(queryMap).getBytes("UTF-8"));
                        String mySign = toHexValue(digest);

                        String s1 = HttpClient.getUrlResult(weburl + "/QRCode/UpdateQRResult", webappId, mySign, queryMap, "POST");
                        JSONObject jsonObject = JSONObject.parseObject(s1);
                        String code = jsonObject.getString("code");
                        String msg = jsonObject.getString("msg");
                        if (code.equals("200")) {
                            callBackSuccess(callback);
                        } else {
                            callBackFailWithCode(callback,msg,code);
                        }
                    }else if (type.equals("10")) {
                        String data1 = JSONObject.parseObject(data).getString("plainText");
                        String signature = sm2CoSignWithNoHash(Integer.parseInt(uiKeyIndex), data1, new WTXTEccSignatureBlob());
                        byte[] cert = imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex), Integer.parseInt("1"));
                        //证书 Base64
                        String certBase64 = Base64.encodeToString(cert, Base64.NO_WRAP);
                        Map<String, String> queryMap = new HashMap<String, String>();
                        CertificateFactory cf = CertificateFactory.getInstance("X.509");
                        X509Certificate x509cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert));
                        JSONObject json = new JSONObject();
                        json.put("plainText", data1);
                        json.put("signature", signature);
                        json.put("cert", certBase64);
                        json.put("certSn", x509cert.getSerialNumber().toString(16));
                        json.put("appKeyId", webappId);
                        queryMap.put("result", json.toJSONString());
                        queryMap.put("data", data);
                        queryMap.put("uuid", uuid);
                        queryMap.put("type", type);
                        // 参数签名
                        byte[] sBytes = websecret.getBytes("UTF-8");
                        SecretKeySpec secret = new SecretKeySpec(sBytes, "HmacSHA1");
                        // 生成一个指定 Mac 算法 的 Mac 对象
                        Mac mac = Mac.getInstance("HmacSHA1");
                        // 用给定密钥初始化 Mac 对象
                        mac.init(secret);
                        byte[] digest = mac.doFinal(JSON.toJSONString(queryMap).getBytes("UTF-8"));
                        String mySign = toHexValue(digest);
                        String s1 = HttpClient.getUrlResult(weburl + "/QRCode/UpdateQRResult", webappId, mySign, queryMap, "POST");
                        JSONObject jsonObject = JSONObject.parseObject(s1);
                        String code = jsonObject.getString("code");
                        String msg = jsonObject.getString("msg");
                        if (code.equals("200")) {
                            callBackSuccess(callback);
                        } else {
                            callBackFailWithCode(callback,msg,code);
                        }
                    }else if (type.equals("11")){//拿加密证书
                        byte[] cert = imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex), Integer.parseInt("2"));
                        //证书 Base64
                        String certBase64 = Base64.encodeToString(cert, Base64.NO_WRAP);

                        CertificateFactory cf = CertificateFactory.getInstance("X.509");
                        X509Certificate x509cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert));
                        JSONObject json = new JSONObject();
                        json.put("cert", certBase64);
                        json.put("certSn", x509cert.getSerialNumber().toString(16));
                        json.put("ext", ext);
                        json.put("appKeyId", webappId);
                        Map<String, String> queryMap = new HashMap<String, String>();
                        queryMap.put("result", json.toJSONString());
                        queryMap.put("data", data);
                        queryMap.put("uuid", uuid);
                        queryMap.put("type", type);
                        byte[] sBytes = websecret.getBytes("UTF-8");
                        SecretKeySpec secret = new SecretKeySpec(sBytes, "HmacSHA1");
                        // 生成一个指定 Mac 算法 的 Mac 对象
                        Mac mac = Mac.getInstance("HmacSHA1");
                        // 用给定密钥初始化 Mac 对象
                        mac.init(secret);
                        byte[] digest = mac.doFinal(JSON.toJSONString(queryMap).getBytes("UTF-8"));
                        String mySign = toHexValue(digest);
                        String s1 = HttpClient.getUrlResult(weburl + "/QRCode/UpdateQRResult", webappId, mySign, queryMap, "POST");
                        JSONObject jsonObject = JSONObject.parseObject(s1);
                        String code = jsonObject.getString("code");
                        String msg = jsonObject.getString("msg");
                        if (code.equals("200")) {
                            callBackSuccess(callback);
                        } else {
                            callBackFailWithCode(callback,msg,code);
                        }
                    }else if (type.equals("12")) {
                        String cipherKey = JSONObject.parseObject(data).getString("cipherKey");
                        String sessionKey = sm2DecryptBase64Pc(Integer.parseInt(uiKeyIndex), cipherKey);
                        byte[] cert = imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex), Integer.parseInt("2"));
                        CertificateFactory cf = CertificateFactory.getInstance("X.509");
                        X509Certificate x509cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert));
                        JSONObject json = new JSONObject();
                        json.put("cipherKey", cipherKey);
                        json.put("sessionKey", sessionKey);
                        json.put("certSn", x509cert.getSerialNumber().toString(16));
                        json.put("appKeyId", webappId);
                        Map<String, String> queryMap = new HashMap<String, String>();
                        queryMap.put("result", json.toJSONString());
                        queryMap.put("data", data);
                        queryMap.put("uuid", uuid);
                        queryMap.put("type", type);
                        byte[] sBytes = websecret.getBytes("UTF-8");
                        SecretKeySpec secret = new SecretKeySpec(sBytes, "HmacSHA1");
                        // 生成一个指定 Mac 算法 的 Mac 对象
                        Mac mac = Mac.getInstance("HmacSHA1");
                        // 用给定密钥初始化 Mac 对象
                        mac.init(secret);
                        byte[] digest = mac.doFinal(JSON.toJSONString(queryMap).getBytes("UTF-8"));
                        String mySign = toHexValue(digest);
                        String s1 = HttpClient.getUrlResult(weburl + "/QRCode/UpdateQRResult", webappId, mySign, queryMap, "POST");
                        JSONObject jsonObject = JSONObject.parseObject(s1);
                        String code = jsonObject.getString("code");
                        String msg = jsonObject.getString("msg");
                        if (code.equals("200")) {
                            callBackSuccess(callback);
                        } else {
                            callBackFailWithCode(callback,msg,code);
                        }
                    }
                } catch (WTXTException e) {
                    callBackFail("扫码处理失败"+String.valueOf(e.getErrorCode()),callback);
                } catch (Exception e) {
                    callBackFail("扫码处理失败",callback);
                }
            }
        }.start();
    }

}
