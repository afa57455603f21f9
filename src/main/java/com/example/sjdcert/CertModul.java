package com.example.sjdcert;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrelor.xtkey.wrapper.WTXTEccCipherBlob;
import com.belrelor.xtkey.wrapper.WTXTEccPublicKeyBlob;
import com.belrelor.xtkey.wrapper.WTXTException;
import com.belrelor.xtkey.wrapper.WTXTImplementation;
import com.belrelor.xtkey.wrapper.WTXTModuleInfo;
import com.belrelor.xtkey.wrapper.WTXTUserInfo;
import com.belrelor.xtkey.wrapper.keyboard.KeyBoardSetting;
import com.belrelor.xtkey.wrapper.verify.VerifyPinSetting;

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
import org.bouncycastle.util.encoders.Hex;

public class CertModul extends UniModule {
    private WTXTImplementation imp;
    private boolean bindSuccess = false;
    private String msQRCodeContent = "";
    private static final String MAC_NAME = "HmacSHA1";
    private static final String ENCODING = "UTF-8";
    private String weburl = "http://dev.portal.example/dev-api";

    private static final String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;
    /**
     * 初始化
     * @param options  需含 weburl，可选 active
     * @param callback 回调
     */
    @UniJSMethod(uiThread = false)
    public void init(JSONObject options, UniJSCallback callback) {
        Activity thisActivity = (Activity) mWXSDKInstance.getContext();
        Activity activity = (Activity) mWXSDKInstance.getContext();
        String url = options.getString("weburl").trim();
        String active = "release";
        if(options.containsKey("active")){
            active = options.getString("active").trim();
        }

        //键盘
        KeyBoardSetting.init()
                .showNumber();

        //PIN码
        VerifyPinSetting.init()
                .setTitle("请输入数字证书PIN码")
                .useCustom();

        if(mWXSDKInstance.getContext()==null) {System.out.println("empty");}
        imp = new WTXTImplementation(mWXSDKInstance.getContext());
        weburl = url;
        String serverURL = "https://cert.portal.example:18443/api/v1/xt";
        if(active.equals("dev")){
            serverURL = "https://cert.portal.example:28443/api/v1/xt";
        }
        try {
            imp.WTXT_Initialize(serverURL);
            callBackSuccess(callback);
        }  catch (WTXTException e) {
            callBackFail("初始化失败", callback);
        }
    }
    /**
     * 申请相机权限
     * @param options
     * @param callback 回调
     */
    @UniJSMethod(uiThread = false)
    public void getCamera(JSONObject options, UniJSCallback callback) {
        Context context =  mWXSDKInstance.getContext();
        Activity activity = (Activity) mWXSDKInstance.getContext();
        if(mWXSDKInstance.getContext()==null) {System.out.println("empty");}
        try {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA},
                    1);
            callBackSuccess(callback);
        }  catch (Exception e) {
            callBackFail("初始化失败", callback);
        }
    }
    /**
     * 申请存储权限
     * @param options
     * @param callback 回调
     */
    @UniJSMethod(uiThread = false)
    public void getStorage(JSONObject options, UniJSCallback callback) {
        Context context =  mWXSDKInstance.getContext();
        Activity activity = (Activity) mWXSDKInstance.getContext();
        if(mWXSDKInstance.getContext()==null) {System.out.println("empty");}
        try {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE},
                    1);
            callBackSuccess(callback);
        }  catch (Exception e) {
            callBackFail("初始化失败", callback);
        }
    }
    /**
     * 申请电话权限
     * @param options
     * @param callback 回调
     */
    @UniJSMethod(uiThread = false)
    public void getPhone(JSONObject options, UniJSCallback callback) {
        Context context =  mWXSDKInstance.getContext();
        Activity activity = (Activity) mWXSDKInstance.getContext();
        if(mWXSDKInstance.getContext()==null) {System.out.println("empty");}
        try {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS},
                    1);
            callBackSuccess(callback);
        }  catch (Exception e) {
            callBackFail("初始化失败", callback);
        }
    }
    /**
     * 读取本机号码
     * @param options
     * @param callback 回调
     */
    @UniJSMethod(uiThread = false)
    public void getPhoneNumber(JSONObject options, UniJSCallback callback) {
        Context context =  mWXSDKInstance.getContext();
        Activity activity = (Activity) mWXSDKInstance.getContext();
        try {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm.getLine1Number();
            if(null == number || number.equals("")) {
                callBackFail("获取手机号失败", callback);
            } else {
                JSONObject json = new JSONObject();
                json.put("phoneNumber", number);
                callBackSuccess(json, callback);
            }
        } catch (Exception e) {
            callBackFail("获取手机号失败", callback);
        }
    }
    /**
     * 按订单下载证书
     * @param options
     * @param callback 回调
     */
    @UniJSMethod(uiThread = true)
    public void downCert(JSONObject options, UniJSCallback callback) {
        String password = options.getString("szPassword").trim();
        String szAppID = options.getString("szAppID").trim();
        String orderid = options.getString("orderid").trim();
        String appId = options.getString("appId").trim();
        String secret = options.getString("secret").trim();
        String uiKeyIndex = options.getString("uiKeyIndex").trim();
        String testOne = options.getString("testOne");

        Thread thread = new Thread() {//创建子线程
            @Override
            public void run() {//子线程实现方法
                String custype = "00";
                String cabackCerttype = "000000";
                String careasoncode = "000000";
                try {
                    String szSignature = "";
                    Map data = new HashMap<>();//创建Map对象
                    data.put("orderid", orderid);//存入键值对
                    byte[] keyBytes = secret.getBytes(ENCODING);
                    SecretKeySpec key = new SecretKeySpec(keyBytes, MAC_NAME);
                    Mac mac = Mac.getInstance(MAC_NAME);
                    mac.init(key);
                    byte[] hexBytes = mac.doFinal(JSON.toJSONString(data).getBytes(ENCODING));
                    szSignature = toHexValue(hexBytes);
                    String  result = HttpClient.getUrlResult(weburl + "/jshr/yc/order/status", appId, szSignature, data, "POST");
                    JSONObject json = JSONObject.parseObject(result);
                    if(json.getJSONObject("data").getString("status").equals("5")) {
                        String cusname = json.getJSONObject("data").getString("cusname");
                        String custel = json.getJSONObject("data").getString("custel");
                        custype = json.getJSONObject("data").getString("custype");
                        Integer year= json.getJSONObject("data").getInteger("year");
                        Integer month = year * 12;
                        String SerialNo = "";
                        if(json.getJSONObject("data").containsKey("oldcetno")) {
                            SerialNo = json.getJSONObject("data").getString("oldcetno");
                        }
                        if(json.getJSONObject("data").containsKey("caType")) {
                            cabackCerttype = json.getJSONObject("data").getString("caType");
                        } else {
                            cabackCerttype = "010001";
                        }
                        String jine = "0";
                        if(json.getJSONObject("data").containsKey("jine")) {
                            jine = json.getJSONObject("data").getString("jine");
                        }
                        //用户信息
                        int cusType;
                        if (custype.equals("01")) {
                            cusType = 1;
                        } else {
                            cusType = 0;
                        }
                        WTXTUserInfo OptUserData = new WTXTUserInfo(cusname, custel, szAppID, String.format("%02d", cusType), "示例单位", 1);

                        // 激活用户
                        imp.WTXT_ActivateUser(OptUserData, "123456", password);

                        if(testOne != null && testOne.equals("1")) {
                            if (cabackCerttype != null && !cabackCerttype.equals("010001") && !cabackCerttype.trim().equals("")) {
                                JSONObject ext = new JSONObject();
                                ext.put("SerialNo", SerialNo);
                                ext.put("year", year);
                                ext.put("platform", "SZTAPP");
                                ext.put("jine", jine);
                                ext.put("OrderNo", orderid);

                                int i = 0;
                                int keyConIndex = 0;
                                WTXTModuleInfo moduleInfo = new WTXTModuleInfo();
                                imp.WTXT_GetModuleInfo(moduleInfo);
                                if (moduleInfo.getpSM2Attr() == null || moduleInfo.getpSM2Attr().length == 0) {
                                    keyConIndex = imp.WTXT_GenSM2CoKeyPair(1);
                                } else {
                                    i = moduleInfo.getpSM2Attr().length - 1;
                                    keyConIndex = moduleInfo.getpSM2Attr()[i].getUiKeyIndex();
                                }
                                imp.WTXT_RequestCertWithCA(keyConIndex, 1, cabackCerttype, ext.toJSONString(), 0);
                                imp.WTXT_ImportSM2CoEncryptKeyPairWithCA(keyConIndex, cabackCerttype);
                            } else {
                                imp.WTXT_RequestCertCFCA(Integer.parseInt(uiKeyIndex), 1, 0, SerialNo == null ? "" : SerialNo, 1);
                            }
                        } else {
                            if (cabackCerttype != null && !cabackCerttype.equals("010001") && !cabackCerttype.trim().equals("")) {
                                JSONObject ext = new JSONObject();
                                ext.put("SerialNo", SerialNo);
                                ext.put("year", year);
                                ext.put("platform", "SZTAPP");
                                ext.put("jine", jine);
                                ext.put("OrderNo", orderid);

                                String extData = ext.toJSONString();

                                int i = 0;
                                int keyConIndex = 0;
                                WTXTModuleInfo moduleInfo = new WTXTModuleInfo();
                                imp.WTXT_GetModuleInfo(moduleInfo);
                                if (moduleInfo.getpSM2Attr() == null || moduleInfo.getpSM2Attr().length == 0) {
                                    keyConIndex = imp.WTXT_GenSM2CoKeyPair(1);
                                } else {
                                    i = moduleInfo.getpSM2Attr().length - 1;
                                    keyConIndex = moduleInfo.getpSM2Attr()[i].getUiKeyIndex();
                                }
                                imp.WTXT_RequestCertWithCA(keyConIndex, 1, cabackCerttype, extData, 0);
                                imp.WTXT_ImportSM2CoEncryptKeyPairWithCA(keyConIndex, cabackCerttype);
                            } else {
                                imp.WTXT_RequestCertCFCA(Integer.parseInt(uiKeyIndex), 1, 0, SerialNo == null ? "" : SerialNo, month);
                            }
                        }
                        byte[] byCert = imp.WTXT_ReadCert(0, 1);
                        CertificateFactory cf = CertificateFactory.getInstance("X.509");
                        X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(byCert));
                        data.clear();
                        data.put("orderid", orderid);//存入键值对
                        data.put("serialNo", cert.getSerialNumber().toString(16));
                        data.put("cert",Base64.encodeToString(byCert, Base64.NO_WRAP));
                        byte[] keyBytes2 = secret.getBytes(ENCODING);
                        SecretKeySpec key2 = new SecretKeySpec(keyBytes2, MAC_NAME);
                        Mac mac2 = Mac.getInstance(MAC_NAME);
                        mac2.init(key2);
                        System.out.println(JSON.toJSONString(data));
                        byte[] hexBytes2 = mac2.doFinal(JSON.toJSONString(data).getBytes(ENCODING));
                        szSignature = toHexValue(hexBytes2);
                        String  stresult = HttpClient.getUrlResult(weburl + "/jshr/yc/cert/install", appId, szSignature, data, "POST");

                        callBackSuccess(callback, cabackCerttype);
                    } else {
                        callBackFail1("下载失败，订单状态异常", careasoncode, callback);
                    }
                } catch (WTXTException wetxte) {
                    System.out.println(String.valueOf(wetxte.getErrorCode()));
                    callBackFail1("下载失败，错误码:" + String.valueOf(wetxte.getErrorCode()), cabackCerttype, callback);
                } catch (Exception e) {
                    callBackFail1("下载失败", cabackCerttype, callback);
                }
            }
        };
        //去执行子线程
        thread.start();  //启动线程
    }
    /**
     * 按订单补发证书
     * @param options
     * @param callback 回调
     */
    @UniJSMethod(uiThread = true)
    public void resetAndDown(JSONObject options, UniJSCallback callback) {
        String password = options.getString("szPassword").trim();
        String szAppID = options.getString("szAppID").trim();
        String orderid = options.getString("orderid").trim();
        String appId = options.getString("appId").trim();
        String secret = options.getString("secret").trim();
        String uiKeyIndex = options.getString("uiKeyIndex").trim();

        Thread thread = new Thread() {//创建子线程
            @Override
            public void run() {//子线程实现方法
                String custype = "00";
                try {
                    String szSignature = "";
                    Map data = new HashMap<>();//创建Map对象
                    data.put("orderid", orderid);//存入键值对
                    byte[] keyBytes = secret.getBytes(ENCODING);
                    SecretKeySpec key = new SecretKeySpec(keyBytes, MAC_NAME);
                    Mac mac = Mac.getInstance(MAC_NAME);
                    mac.init(key);
                    byte[] hexBytes = mac.doFinal(JSON.toJSONString(data).getBytes(ENCODING));
                    szSignature = toHexValue(hexBytes);
                    String  result = HttpClient.getUrlResult(weburl + "/jshr/yc/order/status", appId, szSignature, data, "POST");
                    JSONObject json = JSONObject.parseObject(result);
                    if(json.getJSONObject("data").getString("status").equals("5")) {
                        String cusname = json.getJSONObject("data").getString("cusname");
                        String custel = json.getJSONObject("data").getString("custel");
                        custype = json.getJSONObject("data").getString("custype");
                        Integer year= json.getJSONObject("data").getInteger("year");
                        String SerialNo = "";
                        if(json.getJSONObject("data").containsKey("oldcetno")) {
                            SerialNo = json.getJSONObject("data").getString("oldcetno");
                        }
                        String cabackCerttype = "010001";
                        if(json.getJSONObject("data").containsKey("caType")) {
                            cabackCerttype = json.getJSONObject("data").getString("caType");
                        }
                        String jine = "0";
                        if(json.getJSONObject("data").containsKey("jine")) {
                            jine = json.getJSONObject("data").getString("jine");
                        }
                        Integer month = year * 12;
                        //用户信息
                        int cusType;
                        if (custype.equals("01")) {
                            cusType = 1;
                        } else {
                            cusType = 0;
                        }
                        WTXTUserInfo OptUserData = new WTXTUserInfo(cusname, custel, szAppID, String.format("%02d", cusType), "示例单位", 1);

                        // 激活用户
                        imp.WTXT_ActivateUser(OptUserData, "123456", password);
                        if (cabackCerttype != null && !cabackCerttype.equals("010001") && !cabackCerttype.trim().equals("")) {
                            JSONObject ext = new JSONObject();
                            ext.put("SerialNo", SerialNo);
                            ext.put("year", year);
                            ext.put("platform", "SZTAPP");
                            ext.put("jine", jine);
                            ext.put("OrderNo", orderid);

                            int i = 0;
                            int keyConIndex = 0;
                            WTXTModuleInfo moduleInfo = new WTXTModuleInfo();
                            imp.WTXT_GetModuleInfo(moduleInfo);
                            if (moduleInfo.getpSM2Attr() == null || moduleInfo.getpSM2Attr().length == 0) {
                                keyConIndex = imp.WTXT_GenSM2CoKeyPair(1);
                            } else {
                                i = moduleInfo.getpSM2Attr().length - 1;
                                keyConIndex = moduleInfo.getpSM2Attr()[i].getUiKeyIndex();
                            }
                            imp.WTXT_RequestCertWithCA(keyConIndex, 1, cabackCerttype, ext.toJSONString(), 3);
                            imp.WTXT_ImportSM2CoEncryptKeyPairWithCA(keyConIndex, cabackCerttype);

                            WTXTEccPublicKeyBlob pbEccPublicKey = new WTXTEccPublicKeyBlob();
                            imp.WTXT_ExportSM2CoPublicKey(keyConIndex, 2, pbEccPublicKey);
                            String px = Hex.toHexString(pbEccPublicKey.getXCoordinate());
                            String py = Hex.toHexString(pbEccPublicKey.getYCoordinate());

                            WTXTEccCipherBlob pbEccCipherlBuffer = new WTXTEccCipherBlob();
                            imp.WTXT_SM2Encrypt(pbEccPublicKey, "test".getBytes(), pbEccCipherlBuffer);

                            byte[] decrypt =  imp.WTXT_SM2CoDecrypt(keyConIndex, 2, pbEccCipherlBuffer);
                            String ex = new String(decrypt);
                            byte[] byEncryptCert = imp.WTXT_ReadCert(keyConIndex, 2);
                            CertificateFactory cf = CertificateFactory.getInstance("X.509");
                            X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(byEncryptCert));
                            String publicKeyValue = Hex.toHexString(cert.getPublicKey().getEncoded());
                            System.out.println(publicKeyValue);
                        } else {
                            imp.WTXT_RequestCertCFCA(Integer.parseInt(uiKeyIndex), 1, 3, SerialNo, month);
                        }
                        byte[] byCert = imp.WTXT_ReadCert(0, 1);
                        CertificateFactory cf = CertificateFactory.getInstance("X.509");
                        X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(byCert));
                        data.clear();
                        data.put("orderid", orderid);//存入键值对
                        data.put("serialNo", cert.getSerialNumber().toString(16));
                        data.put("cert",Base64.encodeToString(byCert, Base64.NO_WRAP));
                        byte[] keyBytes2 = secret.getBytes(ENCODING);
                        SecretKeySpec key2 = new SecretKeySpec(keyBytes2, MAC_NAME);
                        Mac mac2 = Mac.getInstance(MAC_NAME);
                        mac2.init(key2);
                        System.out.println(JSON.toJSONString(data));
                        byte[] hexBytes2 = mac2.doFinal(JSON.toJSONString(data).getBytes(ENCODING));
                        szSignature = toHexValue(hexBytes2);
                        String  stresult = HttpClient.getUrlResult(weburl + "/jshr/yc/cert/install", appId, szSignature, data, "POST");

                        callBackSuccess(callback);
                    } else {
                        callBackFail("补发失败，订单状态异常", callback);
                    }
                } catch (WTXTException wetxte) {
                    System.out.println(String.valueOf(wetxte.getErrorCode()));
                    callBackFail("补发失败，错误码:" + String.valueOf(wetxte.getErrorCode()), callback);
                } catch (Exception e) {
                    callBackFail("补发失败", callback);
                }
            }
        };
        //去执行子线程
        thread.start();  //启动线程
    }
    /**
     * 读取设备中的证书
     * @param options  需含 uiKeyIndex、uiKeyType
     * @param callback 回调
     */
    @UniJSMethod(uiThread = true)
    public void readCert(JSONObject options, UniJSCallback callback) {
        String uiKeyIndex = options.getString("uiKeyIndex").trim();
        String uiKeyType = options.getString("uiKeyType").trim();
        Thread thread = new Thread() {//创建子线程
            @Override
            public void run() {//子线程实现方法
                try {
                    JSONObject json = null;
                    byte[] bycCert = imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex), Integer.parseInt(uiKeyType));
                    json = setCertData(1, bycCert);
                    if(null != json && !json.isEmpty()) {
                        callBackSuccess(json, callback);
                    } else {
                        callBackFail("读取信息失败", callback);
                    }
                } catch (WTXTException wetxte) {
                    callBackFail("读取信息失败,错误码：" + String.valueOf(wetxte.getErrorCode()), callback);
                } catch (Exception e) {
                    callBackFail("读取信息失败", callback);
                }
            }
        };
        thread.start();  //启动线程
    }

}
