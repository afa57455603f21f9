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

import javax.crypto.SecretKey;
import com.belrelor.xtkey.wrapper.Util;
import com.belrelor.xtkey.wrapper.WTXTEccSignatureBlob;
import com.belrelor.xtkey.wrapper.WTXTHandle;
import com.itextpdf.text.pdf.security.MakeSignature;
import org.ofdrw.gm.ses.v4.SESeal;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.PublicKey;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import org.ofdrw.gm.ses.v4.TBS_Sign;
import com.example.sjdcert.ofdrw.sign.signContainer.GMExternalSignatureContainer;
import com.example.sjdcert.ofdrw.sign.signContainer.RectangleCentre;
import com.example.sjdcert.ofdrw.sign.signContainer.SESV4ContainerV2;
import com.belrelor.xtkey.wrapper.WTXTBlockCipherParam;
import com.itextpdf.awt.geom.Rectangle2D;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import org.apache.commons.io.FileUtils;
import com.itextpdf.text.pdf.security.ExternalSignatureContainer;
import org.ofdrw.gm.ses.v4.SES_Signature;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfString;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.ofdrw.gm.ses.v4.SES_CertList;
import org.ofdrw.gm.ses.v1.SES_ESPictrueInfo;
import org.ofdrw.gm.ses.v4.SES_ESPropertyInfo;
import org.ofdrw.gm.ses.v1.SES_Header;
import org.ofdrw.gm.ses.v4.SES_SealInfo;
import com.example.sjdcert.ofdrw.sign.signContainer.PdfIndirectReference1;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.pdf.PdfAnnotation;
import com.itextpdf.text.pdf.PdfAppearance;
import com.itextpdf.text.pdf.PdfDate;
import com.itextpdf.text.pdf.PdfFormField;
import com.itextpdf.text.pdf.PdfIndirectReference;
import com.itextpdf.text.pdf.PdfSignature;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.security.ExternalBlankSignatureContainer;
import java.net.URL;
import java.security.cert.CRL;
import java.security.cert.Certificate;
import java.util.Calendar;
import java.util.UUID;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

// 模块类，继承UniModule类，为JS提供方法
// UniApp module: decrypts data and processes QR-code scan messages using the smart-key (WTXT) implementation.
/**
 * 证书签章功能模块
 */
public class CertModul extends UniModule {
    /**
     * Must be set before either sealing method runs, since both hash through it.
     */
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
                        int certIndex = Integer.parseInt(uiKeyIndex);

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
                                certIndex = keyConIndex;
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
                                certIndex = keyConIndex;
                            } else {
                                imp.WTXT_RequestCertCFCA(Integer.parseInt(uiKeyIndex), 1, 0, SerialNo == null ? "" : SerialNo, month);
                            }
                        }
                        byte[] byCert = imp.WTXT_ReadCert(certIndex, 1);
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

                        if(!JSONObject.parseObject(stresult).getString("code").equals("200")) {
                            callBackFail1("下载失败", cabackCerttype, callback);
                            return;
                        }
                        callBackSuccess(callback, cabackCerttype);
                    } else {
                        callBackFail1("下载失败，订单状态异常", careasoncode, callback);
                    }
                } catch (WTXTException e) {
                    System.out.println(String.valueOf(e.getErrorCode()));
                    callBackFail1("下载失败，错误码:" + String.valueOf(e.getErrorCode()), cabackCerttype, callback);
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
                        int certIndex = Integer.parseInt(uiKeyIndex);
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
                            certIndex = keyConIndex;

                            WTXTEccPublicKeyBlob pbEccPublicKey = new WTXTEccPublicKeyBlob();
                            imp.WTXT_ExportSM2CoPublicKey(keyConIndex, 2, pbEccPublicKey);
                            String px = Hex.toHexString(pbEccPublicKey.getXCoordinate());
                            String py = Hex.toHexString(pbEccPublicKey.getYCoordinate());

                            WTXTEccCipherBlob pbEccCipherBuffer = new WTXTEccCipherBlob();
                            imp.WTXT_SM2Encrypt(pbEccPublicKey, "test".getBytes(), pbEccCipherBuffer);

                            byte[] decrypt =  imp.WTXT_SM2CoDecrypt(keyConIndex, 2, pbEccCipherBuffer);
                            String ex = new String(decrypt);
                            byte[] byEncryptCert = imp.WTXT_ReadCert(keyConIndex, 2);
                            CertificateFactory cf = CertificateFactory.getInstance("X.509");
                            X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(byEncryptCert));
                            String publicKeyValue = Hex.toHexString(cert.getPublicKey().getEncoded());
                            System.out.println(publicKeyValue);
                        } else {
                            imp.WTXT_RequestCertCFCA(Integer.parseInt(uiKeyIndex), 1, 3, SerialNo, month);
                        }
                        byte[] byCert = imp.WTXT_ReadCert(certIndex, 1);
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

                        if(!JSONObject.parseObject(stresult).getString("code").equals("200")) {
                            callBackFail("补发失败", callback);
                            return;
                        }
                        callBackSuccess(callback);
                    } else {
                        callBackFail("补发失败，订单状态异常", callback);
                    }
                } catch (WTXTException e) {
                    System.out.println(String.valueOf(e.getErrorCode()));
                    callBackFail("补发失败，错误码:" + String.valueOf(e.getErrorCode()), callback);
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
                    byte[] byCert = imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex), Integer.parseInt(uiKeyType));
                    json = setCertData(1, byCert);
                    if(null != json && !json.isEmpty()) {
                        callBackSuccess(json, callback);
                    } else {
                        callBackFail("读取信息失败", callback);
                    }
                } catch (WTXTException e) {
                    callBackFail("读取信息失败,错误码：" + String.valueOf(e.getErrorCode()), callback);
                } catch (Exception e) {
                    callBackFail("读取信息失败", callback);
                }
            }
        };
        thread.start();  //启动线程
    }


    //更新证书
    @UniJSMethod(uiThread = true)
    public void updateCert(JSONObject options, UniJSCallback callback){
        String uiKeyIndex = options.getString("uiKeyIndex").trim();
        String orderid = options.getString("orderid").trim();
        String webappId = options.getString("appId").trim();
        String websecret = options.getString("secret").trim();
        String appid = options.getString("szAppID").trim();
        String pin = options.getString("szPassword").trim();

        new Thread() {
            @Override
            public void run() {
                try {
                    Map<Object,Object> map2web = new HashMap<Object,Object>();
                    map2web.put("orderid",orderid);

                    SecretKey localMac = new SecretKeySpec(websecret.getBytes("UTF-8"), "HmacSHA1");
                    Mac mac = Mac.getInstance("HmacSHA1");
                    mac.init(localMac);
                    String sign = toHexValue(mac.doFinal(JSON.toJSONString(map2web).getBytes("UTF-8")));//签名值
                    JSONObject result = JSONObject.parseObject(HttpClient.getUrlResult(weburl+"/jshr/yc/order/status", webappId, sign, map2web, "POST"));
                    //订单状态判断
                    if(!result.getJSONObject("data").getString("status").equals("5")){
                        callBackFail("订单状态错误", callback);
                        return;
                    }
                    String czrxm = "";
                    String czryddh = "";
                    String userType = "";//用户类型
                    String oldSerialNo = "";//旧证书SerialNo(证书唯一标识)
                    String caType = "";//CA类型
                    String jine = "";//支付金额
                    try{
                        userType = result.getJSONObject("data").getString("custype");
                        czrxm = result.getJSONObject("data").getString("cusname");
                        czryddh = result.getJSONObject("data").getString("custel");
                        if(userType.equals("01")){//对公：01; 对私：00
                            userType = "01";
                        }else{
                            userType = "00";
                        }
                        if(result.getJSONObject("data").containsKey("oldcetno")){
                            oldSerialNo = result.getJSONObject("data").getString("oldcetno");
                        }
                        if(result.getJSONObject("data").containsKey("caType")){
                            caType = result.getJSONObject("data").getString("caType");
                        }else{
                            caType = "010001";
                        }
                        if(result.getJSONObject("data").containsKey("jine")){
                            jine = result.getJSONObject("data").getString("jine");
                        }else{
                            jine = "0";
                        }
                        String ordertype = result.getJSONObject("data").getString("ordertype");
                        int certIndex = Integer.parseInt(uiKeyIndex);
                        if(ordertype.equals("03")){
                            int year = result.getJSONObject("data").getInteger("year");
                            int month = year * 12;//证书有效期（月）

                            if(caType != null && !caType.equals("010001") && !caType.trim().equals("")){//多CA的
                                JSONObject localSZHR = new JSONObject();
                                localSZHR.put("SerialNo",oldSerialNo);
                                localSZHR.put("year",year);
                                localSZHR.put("platform","SZTAPP");
                                localSZHR.put("jine",jine);
                                localSZHR.put("OrderNo",orderid);
                                //先读取模块信息,做判断
                                WTXTModuleInfo moduleInfo = new WTXTModuleInfo();
                                imp.WTXT_GetModuleInfo(moduleInfo);
                                JSONObject.toJSONString(moduleInfo);
                                //进行用户激活
                                WTXTUserInfo newUserInfo = new WTXTUserInfo(czrxm, czryddh, appid, userType, "示例科技", 1);
                                imp.WTXT_ActivateUser(newUserInfo, "123456", pin);
                                //取已有或生成SM2协同密钥对
                                int uiKeyIndexs;
                                if(moduleInfo.getpSM2Attr() == null || moduleInfo.getpSM2Attr().length == 0){
                                    uiKeyIndexs = imp.WTXT_GenSM2CoKeyPair(1);
                                }else{
                                    uiKeyIndexs = moduleInfo.getpSM2Attr()[moduleInfo.getpSM2Attr().length - 1].getUiKeyIndex();
                                }
                                //多证申请
                                localSZHR.toJSONString();
                                imp.WTXT_RequestCertWithCA(uiKeyIndexs,1,caType,localSZHR.toJSONString(),1);
                                //导入协同加密密钥对
                                imp.WTXT_ImportSM2CoEncryptKeyPairWithCA(uiKeyIndexs,caType);
                                certIndex = uiKeyIndexs;
                            }else{
                                //先读取模块信息,做判断
                                WTXTModuleInfo moduleInfo = new WTXTModuleInfo();
                                imp.WTXT_GetModuleInfo(moduleInfo);
                                JSONObject.toJSONString(moduleInfo);
                                //进行用户激活
                                WTXTUserInfo newUserInfo = new WTXTUserInfo(czrxm, czryddh, appid, userType, "示例科技", 1);
                                imp.WTXT_ActivateUser(newUserInfo, "123456", pin);
                                //取已有或生成SM2协同密钥对
                                int uiKeyIndexs;
                                if(moduleInfo.getpSM2Attr() == null || moduleInfo.getpSM2Attr().length == 0){
                                    uiKeyIndexs = imp.WTXT_GenSM2CoKeyPair(1);
                                }else{
                                    uiKeyIndexs = moduleInfo.getpSM2Attr()[moduleInfo.getpSM2Attr().length - 1].getUiKeyIndex();
                                }
                                //CFCA证书申请
                                imp.WTXT_RequestCertCFCA(uiKeyIndexs,1,1,oldSerialNo,month);
                                certIndex = uiKeyIndexs;
                            }
                        }else if(ordertype.equals("41")){//修改用户信息
                            JSONObject userInfoJson = new JSONObject();
                            if(userType.equals("01")){//对公
                                userInfoJson.put("unitname",result.getJSONObject("data").getString("cusname"));
                                userInfoJson.put("unitidcard",result.getJSONObject("data").getString("cuszjhm"));
                                if(result.getJSONObject("data").getString("cuszjlx").equals("38_N")){
                                    userInfoJson.put("unittype","N");
                                }else{
                                    userInfoJson.put("unittype","Z");
                                }
                            }else{//对私
                                userInfoJson.put("commonName",result.getJSONObject("data").getString("cusname"));
                                userInfoJson.put("idCardNumber",result.getJSONObject("data").getString("cuszjhm"));
                                if(result.getJSONObject("data").getString("cuszjlx").equals("34_0")){
                                    userInfoJson.put("personagetype","0");
                                }else{
                                    userInfoJson.put("personagetype","Z");
                                }
                            }
                            userInfoJson.put("emailAddress",result.getJSONObject("data").getString("jbrEmail"));
                            String userInfoStr = JSON.toJSONString(userInfoJson);
                            try{
                                imp.WTXT_UpdateUserInfo(userInfoStr.getBytes());
                            }catch (WTXTException ex){
                                if(ex.getErrorCode() == 983056){
                                    //该错误码时改为重新激活用户
                                    WTXTUserInfo newUserInfo = new WTXTUserInfo(czrxm, czryddh, appid, userType, "示例科技", 1);
                                    imp.WTXT_ActivateUser(newUserInfo, "123456", pin);
                                }else{
                                    callBackFail("更新失败，错误码："+String.valueOf(ex.getErrorCode()), callback);
                                    return;
                                }
                            }
                            if(caType != null && !caType.equals("010001") && !caType.trim().equals("")){//多CA的
                                JSONObject localSZHRs = new JSONObject();
                                localSZHRs.put("SerialNo",oldSerialNo);
                                localSZHRs.put("platform","SZTAPP");
                                localSZHRs.put("jine",jine);
                                localSZHRs.put("OrderNo",orderid);
                                //先取得模块信息
                                WTXTModuleInfo moduleInfo = new WTXTModuleInfo();
                                imp.WTXT_GetModuleInfo(moduleInfo);
                                int uiKeyIndexs;
                                if(moduleInfo.getpSM2Attr() == null || moduleInfo.getpSM2Attr().length == 0){
                                    uiKeyIndexs = imp.WTXT_GenSM2CoKeyPair(1);
                                }else{
                                    uiKeyIndexs = moduleInfo.getpSM2Attr()[moduleInfo.getpSM2Attr().length - 1].getUiKeyIndex();
                                }
                                //多证申请
                                imp.WTXT_RequestCertWithCA(uiKeyIndexs,1,caType,localSZHRs.toJSONString(),2);
                                imp.WTXT_ImportSM2CoEncryptKeyPairWithCA(uiKeyIndexs,caType);
                                certIndex = uiKeyIndexs;
                            }else{
                                imp.WTXT_RequestCertCFCA(Integer.parseInt(uiKeyIndex),1,2,oldSerialNo,0);
                            }
                        }else if(ordertype.equals("21")){
                            if(caType != null && !caType.equals("010001") && !caType.trim().equals("")){//多CA的
                                //组装请求参数
                                JSONObject localSZHRs = new JSONObject();
                                localSZHRs.put("SerialNo",oldSerialNo);
                                localSZHRs.put("platform","SZTAPP");
                                localSZHRs.put("jine",jine);
                                localSZHRs.put("OrderNo",orderid);
                                //先取得模块信息
                                WTXTModuleInfo moduleInfo = new WTXTModuleInfo();
                                imp.WTXT_GetModuleInfo(moduleInfo);
                                int uiKeyIndexs;
                                if(moduleInfo.getpSM2Attr() == null || moduleInfo.getpSM2Attr().length == 0){
                                    uiKeyIndexs = imp.WTXT_GenSM2CoKeyPair(1);
                                }else{
                                    uiKeyIndexs = moduleInfo.getpSM2Attr()[moduleInfo.getpSM2Attr().length - 1].getUiKeyIndex();
                                }
                                //多证申请
                                imp.WTXT_RequestCertWithCA(uiKeyIndexs,1,caType,localSZHRs.toJSONString(),3);
                                imp.WTXT_ImportSM2CoEncryptKeyPairWithCA(uiKeyIndexs,caType);
                                certIndex = uiKeyIndexs;
                            }else{//CFCA标准重申
                                imp.WTXT_RequestCertCFCA(Integer.parseInt(uiKeyIndex),1,3,oldSerialNo,0);
                            }
                        }else{
                            //订单类型错误
                            callBackFail("订单类型错误", callback);
                            return;
                        }


                        byte[] cert = imp.WTXT_ReadCert(certIndex,1);
                        X509Certificate x509Cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert));
                        Map<Object,Object> map = new HashMap<Object,Object>();
                        map.put("orderid",orderid);
                        map.put("serialNo",x509Cert.getSerialNumber().toString(16));
                        map.put("cert",Base64.encodeToString(cert, Base64.NO_WRAP));

                        SecretKey skey = new SecretKeySpec(websecret.getBytes("UTF-8"), "HmacSHA1");
                        mac = Mac.getInstance("HmacSHA1");
                        mac.init(skey);
                        String cerSign = toHexValue(mac.doFinal(JSON.toJSONString(map).getBytes("UTF-8")));//签名值
                        JSONObject installResult = JSONObject.parseObject(HttpClient.getUrlResult(weburl+"/jshr/yc/cert/install", webappId, cerSign, map, "POST"));
                        if(!installResult.getString("code").equals("200")){
                            callBackFail("更新失败", callback);
                            return;
                        }
                        callBackSuccess(callback);
                        return;
                    }catch (WTXTException e){
                        System.out.println(String.valueOf(e.getErrorCode()));
                        callBackFail("更新失败，错误码："+String.valueOf(e.getErrorCode()), callback);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("test00000001");
                    callBackFail("更新失败", callback);
                    return;
                }
            }
        }.start();

    }

    //修改PIN码
    @UniJSMethod(uiThread = true)
    public void changePassword(JSONObject options, UniJSCallback callback){
        String szOldPassword = options.getString("szOldPassword").trim();
        String szNewPassword = options.getString("szNewPassword").trim();

        final int[] retryCount = new int[1];

        new Thread() {
            @Override
            public void run() {
                try {
                    imp.WTXT_ChangePassword(szOldPassword, szNewPassword, szNewPassword, retryCount);
                    callBackSuccess(callback);
                } catch (WTXTException e) {
                    if(retryCount[0] >= 0){
                        System.out.println("修改失败，剩余次数"+retryCount[0]+"次");
                        callBackFail("修改失败，剩余次数"+retryCount[0]+"次", callback);
                    }else{
                        callBackFail("修改失败", callback);
                    }
                }catch (Exception e) {
                    callBackFail("修改失败", callback);
                }
            }
        }.start();

    }

    //重置
    @UniJSMethod(uiThread = true)
    public void resetPassword(JSONObject options, UniJSCallback callback){
        String pin = options.getString("pin").trim();//PIN码
        String appid = options.getString("szAppID").trim();//用户ID
        String orderid = options.getString("orderid").trim();
        String webappId = options.getString("appId").trim();
        String websecret = options.getString("secret").trim();
        String uiKeyIndex = options.getString("uiKeyIndex").trim();


        new Thread() {
            @Override
            public void run() {
                try {
                    //先读取模块信息,做判断
                    WTXTModuleInfo moduleInfo = new WTXTModuleInfo();
                    imp.WTXT_GetModuleInfo(moduleInfo);

                    String userType = new String(moduleInfo.getUserInfo().getSzUUID());//用户类型(00:对私,01:对公)(证书证件类型)
                    String czryddh = new String(moduleInfo.getUserInfo().getSzMobileNum());//操作人移动电话号码
                    String DevVersion = String.valueOf(moduleInfo.getnVersion());//版本号
                    String czrxm = new String(moduleInfo.getUserInfo().getSzUserName());//操作人姓名
                    String unit = new String(moduleInfo.getUserInfo().getSzUnit());//单位
                    //重置
                    imp.WTXT_ResetModule();
                    //构造用户信息
                    WTXTUserInfo userInfo = new WTXTUserInfo(czrxm, czryddh, appid,userType,unit,Integer.parseInt(DevVersion));
                    //激活
                    imp.WTXT_ActivateUser(userInfo, "123456", pin);

                    Map<Object,Object> map2web = new HashMap<Object,Object>();
                    map2web.put("orderid",orderid);

                    SecretKey localMac = new SecretKeySpec(websecret.getBytes("UTF-8"), "HmacSHA1");
                    Mac mac = Mac.getInstance("HmacSHA1");
                    mac.init(localMac);
                    String sign = toHexValue(mac.doFinal(JSON.toJSONString(map2web).getBytes("UTF-8")));//签名值
                    JSONObject result = JSONObject.parseObject(HttpClient.getUrlResult(weburl+"/jshr/yc/order/status", webappId, sign, map2web, "POST"));
                    String oldSerialNo = "";//证书唯一标识
                    String caType = "";//CA类型
                    String jine = "0";//支付金额
                    if(result.getJSONObject("data").containsKey("oldcetno")){
                        oldSerialNo = result.getJSONObject("data").getString("oldcetno");
                    }
                    if(result.getJSONObject("data").containsKey("caType")){
                        caType = result.getJSONObject("data").getString("caType");
                    }else{
                        caType = "010001";
                    }
                    if(result.getJSONObject("data").containsKey("jine")){
                        jine = result.getJSONObject("data").getString("jine");
                    }
                    int certIndex = Integer.parseInt(uiKeyIndex);
                    if(caType != null && !caType.equals("010001") && !caType.trim().equals("")){//多CA的
                        //组装请求参数
                        JSONObject localSZHRs = new JSONObject();
                        localSZHRs.put("SerialNo",oldSerialNo);
                        localSZHRs.put("platform","SZTAPP");
                        localSZHRs.put("jine",jine);
                        localSZHRs.put("OrderNo",orderid);
                        //先取得模块信息
                        WTXTModuleInfo moduleInfos = new WTXTModuleInfo();
                        imp.WTXT_GetModuleInfo(moduleInfos);
                        int uiKeyIndexs;
                        if(moduleInfos.getpSM2Attr() == null || moduleInfos.getpSM2Attr().length == 0){
                            uiKeyIndexs = imp.WTXT_GenSM2CoKeyPair(1);
                        }else{
                            uiKeyIndexs = moduleInfos.getpSM2Attr()[moduleInfos.getpSM2Attr().length - 1].getUiKeyIndex();
                        }
                        //多证申请
                        imp.WTXT_RequestCertWithCA(uiKeyIndexs,1,caType,localSZHRs.toJSONString(),3);
                        imp.WTXT_ImportSM2CoEncryptKeyPairWithCA(uiKeyIndexs,caType);
                        certIndex = uiKeyIndexs;
                        //导出协同公钥，做一次SM2加解密
                        WTXTEccPublicKeyBlob eccPubKey = new WTXTEccPublicKeyBlob();
                        imp.WTXT_ExportSM2CoPublicKey(uiKeyIndexs,2,eccPubKey);
                        WTXTEccCipherBlob cipherBlob = new WTXTEccCipherBlob();
                        imp.WTXT_SM2Encrypt(eccPubKey,"test".getBytes(),cipherBlob);
                        byte[] realData = imp.WTXT_SM2CoDecrypt(uiKeyIndexs,2,cipherBlob);
                        new String(realData);
                    }else{
                        imp.WTXT_RequestCertCFCA(Integer.parseInt(uiKeyIndex),1,3,oldSerialNo,0);
                    }


                    byte[] cert = imp.WTXT_ReadCert(certIndex,1);
                    X509Certificate x509Cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert));
                    Map<Object,Object> map = new HashMap<Object,Object>();
                    map.put("orderid",orderid);
                    map.put("serialNo",x509Cert.getSerialNumber().toString(16));
                    map.put("cert", Base64.encodeToString(cert, Base64.NO_WRAP));

                    SecretKey skey = new SecretKeySpec(websecret.getBytes("UTF-8"), "HmacSHA1");
                    mac = Mac.getInstance("HmacSHA1");
                    mac.init(skey);
                    System.out.println(JSON.toJSONString(map));
                    String cerSign = toHexValue(mac.doFinal(JSON.toJSONString(map).getBytes("UTF-8")));//签名值
                    JSONObject installResult = JSONObject.parseObject(HttpClient.getUrlResult(weburl+"/jshr/yc/cert/install", webappId, cerSign, map, "POST"));
                    if(!installResult.getString("code").equals("200")){
                        callBackFail("重置失败", callback);
                        return;
                    }
                    callBackSuccess(callback);
                } catch (WTXTException e) {
                    callBackFail("重置失败，错误码："+String.valueOf(e.getErrorCode()), callback);
                }catch (Exception e) {
                    callBackFail("重置失败", callback);
                }
            }
        }.start();
    }




    //sm2协同签名
    // pbData：需要签名的字符串
    @UniJSMethod(uiThread = true)
    public void sm2CoSign(JSONObject options, UniJSCallback callback) {
        final String uiKeyIndex = options.getString("uiKeyIndex").trim();
        options.getString("uiKeyType").trim();
        final String pbData = options.getString("pbData").trim();
        new Thread() {
            @Override
            public void run() {
                try {
                    String result = sm2CoSign(Integer.parseInt(uiKeyIndex),pbData, new WTXTEccSignatureBlob());
                    byte[] pCertData = imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex),1);
                    String cert = Base64.encodeToString(pCertData, Base64.NO_WRAP);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("signature",result);
                    jsonObject.put("cert",cert);
                    jsonObject.put("certinfo",setCertData(1,pCertData));
                    callBackSuccess(jsonObject,callback);
                }  catch (WTXTException e) {
                    callBackFail("签名失败"+ String.valueOf(e.getErrorCode()),callback);
                }catch (Exception e) {
                    callBackFail("签名失败",callback);
                }

            }
        }.start();
    }

    //sm2P7签名
    @UniJSMethod(uiThread = true)
    public void sm2CoSignP7(JSONObject options, UniJSCallback callback) {
        final String uiKeyIndex = options.getString("uiKeyIndex").trim();
        options.getString("uiKeyType").trim();
        final String pbData = options.getString("pbData").trim();
        final String uiFlag = options.getString("uiFlag").trim();
        new Thread() {
            @Override
            public void run() {
                try {
                    String result = sm2CoSignP7(Integer.parseInt(uiKeyIndex),pbData, Integer.parseInt(uiFlag));
                    byte[] pCertData = imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex),1);
                    String cert = Base64.encodeToString(pCertData, Base64.NO_WRAP);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("signature",result);
                    jsonObject.put("cert",cert);
                    jsonObject.put("certinfo",setCertData(1,pCertData));
                    callBackSuccess(jsonObject,callback);
                }  catch (WTXTException e) {
                    callBackFail("签名失败"+ String.valueOf(e.getErrorCode()),callback);
                }catch (Exception e) {
                    callBackFail("签名失败",callback);
                }

            }
        }.start();
    }

    //sm2CoSignWithNoHash无hash签名
    @UniJSMethod(uiThread = true)
    public void sm2CoSignNoHash(JSONObject options, UniJSCallback callback) {
        final String uiKeyIndex = options.getString("uiKeyIndex").trim();
        options.getString("uiKeyType").trim();
        final String pbData = options.getString("pbData").trim();
        new Thread() {
            @Override
            public void run() {
                try {
                    String result = sm2CoSignWithNoHash(Integer.parseInt(uiKeyIndex),pbData, new WTXTEccSignatureBlob());
                    byte[] pCertData = imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex),1);
                    String cert = Base64.encodeToString(pCertData, Base64.NO_WRAP);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("signature",result);
                    jsonObject.put("cert",cert);
                    jsonObject.put("certinfo",setCertData(1,pCertData));
                    callBackSuccess(jsonObject,callback);
                }  catch (WTXTException e) {
                    callBackFail("签名失败"+ String.valueOf(e.getErrorCode()),callback);
                }catch (Exception e) {
                    callBackFail("签名失败",callback);
                }

            }
        }.start();
    }

    //pdf关键字盖章/签章  keyWord 按关键字签章的关键字  sealPath 盖章用的印章图片
//    src 源文件
//    dest 目标文件，作为格式串使用

    @UniJSMethod(uiThread = true)
    public void sm2CoSignPdfByKeyWord(JSONObject options, UniJSCallback callback) {
        final String uiKeyIndex = options.getString("uiKeyIndex").trim();
        options.getString("uiKeyType").trim();
        final String src = options.getString("src").trim();
        final String dest = options.getString("dest").trim();
        final String sealPath = options.getString("sealPath").trim();
        final String keyWord = options.getString("keyWord").trim();
        new Thread() {
            @Override
            public void run() {
                try {
                    signByKeyWordByContext(src,String.format(dest,3),
                                sealPath,uiKeyIndex,
                                keyWord, "SM3",
                                null, MakeSignature.CryptoStandard.CMS, "Test 3", "Ghent");
                    callBackSuccess(callback);
                }  catch (WTXTException e) {
                    callBackFail("盖章失败，请确认关键字无误",callback);
                }catch (Exception e) {
                    callBackFail("盖章失败，请确认关键字无误",callback);
                }
            }
        }.start();
    }

// 图片签名 签章
    @UniJSMethod(uiThread = true)
    public void sm2CoSignPdfBySubImg(JSONObject options, UniJSCallback callback) {
        final String uiKeyIndex = options.getString("uiKeyIndex").trim();
        options.getString("uiKeyType").trim();
        final String src = options.getString("src").trim();
        final String dest = options.getString("dest").trim();
        final String sealPath = options.getString("sealPath").trim();
        final String heightPoint = options.getString("heightPoint").trim();
        new Thread() {
            @Override
            public void run() {
                try {
                    signBySubImageByContext(src,String.format(dest,3),
                                sealPath, Float.parseFloat(heightPoint),
                                uiKeyIndex, "CA", "SM3",
                                null, MakeSignature.CryptoStandard.CMS, "Test 3", "Ghent");
                    callBackSuccess(callback);
                }  catch (WTXTException e) {
                    callBackFail("盖章失败",callback);
                }catch (Exception e) {
                    callBackFail("盖章失败",callback);
                }
            }
        }.start();
    }

    //pdf根据坐标签名/盖章
    @UniJSMethod(uiThread = true)
    public void sm2CoSignPdfByPoint(JSONObject options, UniJSCallback callback) {
        final String uiKeyIndex = options.getString("uiKeyIndex").trim();
        options.getString("uiKeyType").trim();
        final String src = options.getString("src").trim();
        final String dest = options.getString("dest").trim();
        final String sealPath = options.getString("sealPath").trim();
        final String heightPoint = options.getString("heightPoint").trim();
        final String widthPoint = options.getString("widthPoint").trim();
        final String pageNumber = options.getString("pageNumber").trim();
        new Thread() {
            @Override
            public void run() {
                try {
                    signByPoint(src,String.format(dest,3),
                                sealPath,
                                Float.parseFloat(widthPoint), Float.parseFloat(heightPoint),
                                Integer.parseInt(pageNumber), uiKeyIndex,
                                "CA", "SM3",
                                null, MakeSignature.CryptoStandard.CMS, "Test 3", "Ghent");
                    callBackSuccess(callback);
                }  catch (WTXTException e) {
                    callBackFail("盖章失败",callback);
                }catch (Exception e) {
                    callBackFail("盖章失败",callback);
                }
            }
        }.start();
    }

    //pdf原文签名/盖章
    @UniJSMethod(uiThread = true)
    public void sm2CoSignPdfByOriginalText(JSONObject options, UniJSCallback callback) {
        final String uiKeyIndex = options.getString("uiKeyIndex").trim();
        options.getString("uiKeyType").trim();
        final String src = options.getString("src").trim();
        final String dest = options.getString("dest").trim();
        final String sealPath = options.getString("sealPath").trim();
        final String heightPoint = options.getString("heightPoint").trim();
        final String widthPoint = options.getString("widthPoint").trim();
        final String pageNumber = options.getString("pageNumber").trim();
        new Thread() {
            @Override
            public void run() {
                try {
                    signByOriginalText(src,String.format(dest,3),
                                sealPath,
                                Float.parseFloat(widthPoint), Float.parseFloat(heightPoint),
                                Integer.parseInt(pageNumber), uiKeyIndex,
                                "CA", "SM3",
                                null, MakeSignature.CryptoStandard.CMS, "Test 3", "Ghent");
                    callBackSuccess(callback);
                }  catch (WTXTException e) {
                    callBackFail("盖章失败",callback);
                }catch (Exception e) {
                    callBackFail("盖章失败",callback);
                }
            }
        }.start();
    }

    //页码签名/盖章
    @UniJSMethod(uiThread = true)
    public void sm2CoSignPdfByPage(JSONObject options, UniJSCallback callback) {
        final String uiKeyIndex = options.getString("uiKeyIndex").trim();
        options.getString("uiKeyType").trim();
        final String src = options.getString("src").trim();
        final String dest = options.getString("dest").trim();
        final String sealPath = options.getString("sealPath").trim();
        final String heightPoint = options.getString("heightPoint").trim();
        final String widthPoint = options.getString("widthPoint").trim();
        final String startPage = options.getString("startPage").trim();
        final String endPage = options.getString("endPage").trim();
        new Thread() {
            @Override
            public void run() {

                try {
                    signByPageForOneContext(src,String.format(dest,3),
                            sealPath,
                            Float.parseFloat(widthPoint), Float.parseFloat(heightPoint),
                            Integer.parseInt(startPage), Integer.parseInt(endPage), uiKeyIndex,
                            "CA", "SM3",
                            null, MakeSignature.CryptoStandard.CMS, "Test 3", "Ghent");
                    callBackSuccess(callback);
                }  catch (WTXTException e) {
                    callBackFail("盖章失败",callback);
                }catch (Exception e) {
                    callBackFail("盖章失败",callback);
                }

            }
        }.start();
    }

    //pdf盖章，页码参数固定为2和3
    @UniJSMethod(uiThread = true)
    public void sm2CoSignPdfByPdfs(JSONObject options, UniJSCallback callback) {
        final String uiKeyIndex = options.getString("uiKeyIndex").trim();
        options.getString("uiKeyType").trim();
        final String src = options.getString("src").trim();
        final String dest = options.getString("dest").trim();
        final String sealPath = options.getString("sealPath").trim();
        final String heightPoint = options.getString("heightPoint").trim();
        final String widthPoint = options.getString("widthPoint").trim();
        options.getString("pageNumber").trim();
        new Thread() {
            @Override
            public void run() {
                try {
                    signByPdf(src,String.format(dest,3),
                            sealPath,
                            Float.parseFloat(widthPoint), Float.parseFloat(heightPoint),
                            2,
                            3,
                            uiKeyIndex,
                            "CA", "SM3",
                            null, MakeSignature.CryptoStandard.CMS, "Test 3", "Ghent");
                    callBackSuccess(callback);
                }  catch (WTXTException e) {
                    callBackFail("盖章失败",callback);
                }catch (Exception e) {
                    callBackFail("盖章失败",callback);
                }

            }
        }.start();
    }

    //验证pdf
    @UniJSMethod(uiThread = true)
    public void verifyPdf(JSONObject options, UniJSCallback callback) {
        options.getString("uiKeyIndex").trim();
        options.getString("uiKeyType").trim();
        final String src = options.getString("src").trim();
        options.getString("dest").trim();
        options.getString("sealPath").trim();
        options.getString("heightPoint").trim();
        options.getString("widthPoint").trim();
        options.getString("pageNumber").trim();
        new Thread() {
            @Override
            public void run() {
                try {
                    verify(src);
                    callBackSuccess(callback);
                }  catch (WTXTException e) {
                    callBackFail("盖章失败",callback);
                }catch (Exception e) {
                    callBackFail("盖章失败",callback);
                }
            }
        }.start();
    }

    //根据签名证书生成图片盖章
    //pdfimg pdf图片  sealPath 印章图片
    @UniJSMethod(uiThread = true)
    public void sm2Seal(JSONObject options, UniJSCallback callback) {
        final String uiKeyIndex = options.getString("uiKeyIndex").trim();
        options.getString("uiKeyType").trim();
        options.getString("src").trim();
        final String sealPath = options.getString("sealPath").trim();
        final String pdfimg = options.getString("pdfimg").trim();
        new Thread() {
            @Override
            public void run() {
                try {
                    byte[] certBytes = imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex), 1);
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    X509Certificate x509 = (X509Certificate) cf
                            .generateCertificate(new ByteArrayInputStream(certBytes));
                    build(x509, pdfimg, uiKeyIndex, sealPath, x509.getNotAfter());                    callBackSuccess(callback);
                }  catch (WTXTException e) {
                    callBackFail("签名失败",callback);
                }catch (Exception e) {
                    callBackFail("签名失败",callback);
                }
            }
        }.start();
    }

    //对称加密文件，返回加密导出的会话密钥hhmy和公钥
    //file 需要加密文件   encryptpath 加密后文件保存路径
    @UniJSMethod(uiThread = true)
    public void encryptSM4(JSONObject options, UniJSCallback callback) {
        final String file = options.getString("file").trim();
        final String encryptpath = options.getString("encryptpath").trim();
        final String uiKeyIndex = options.getString("uiKeyIndex").trim();
        new Thread() {
            @Override
            public void run() {
                try {
                    byte[] sessionKeyPlain = getBytesByFile(file);
                    WTXTHandle pKey = new WTXTHandle();
                    WTXTEccCipherBlob pWrappedKey = new WTXTEccCipherBlob();
                    exportSessionKey(Integer.parseInt(uiKeyIndex), pKey, pWrappedKey);
                    System.out.println("生成并加密导出会话密钥(WTXT_GenExportSessionKey)成功");
                    byte[] xy = new byte[64];
                    for (int j = 0; j < 32; j++) {
                        xy[j] = pWrappedKey.getXCoordinate()[j + 32];
                    }
                    for (int j = 0; j < 32; j++) {
                        xy[j + 32] = pWrappedKey.getYCoordinate()[j + 32];
                    }
                    String hhmy = "04" + Util.byteToHex(xy) + Util.byteToHex(pWrappedKey.getbHash()) + Util.byteToHex(pWrappedKey.getPbCipher());
                    byte[] sessionKeyCipher = sessionKeyEncrypt(sessionKeyPlain,pKey);
                    getFileByBytes(sessionKeyCipher,encryptpath);
                    byte[] pCertData = imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex),1);
                    String publicKey = getPublicKey(2,pCertData);

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("sessionKey",hhmy);
                    jsonObject.put("publicKey",publicKey);
                    callBackSuccess(jsonObject,callback);
                }catch (Exception e) {
                    callBackFail("加密失败",callback);
                }
            }
        }.start();
    }

    //对称解密 hhmy 是加密导出的会话密钥
    @UniJSMethod(uiThread = true)
    public void decryptSM4(JSONObject options, UniJSCallback callback) {
        final String file = options.getString("file").trim();
        final String decryptpath = options.getString("decryptpath").trim();
        final String uiKeyIndex = options.getString("uiKeyIndex").trim();
        final String hhmy = options.getString("pWrappedKey").trim();
        new Thread() {
            @Override
            public void run() {
                try {
                    WTXTHandle pKey = new WTXTHandle();
                    WTXTEccCipherBlob pWrappedKey = stringToEccCipherBlob(hhmy);
                    importSessionKey(Integer.parseInt(uiKeyIndex),pKey,pWrappedKey);
                    byte[] sessionKeyCipher = getBytesByFile(file);
                    byte[] sessionKeyPlain = sessionKeyDecrypt(sessionKeyCipher,pKey);
                    getFileByBytes(sessionKeyPlain,decryptpath);
                    callBackSuccess(callback);
                }catch (WTXTException e) {
                    callBackFail("解密失败,错误码"+String.valueOf(e.getErrorCode()),callback);
                }catch (Exception e) {
                    callBackFail("解密失败",callback);
                }
            }
        }.start();
    }

    //检查PIN码
    @UniJSMethod(uiThread = true)
    public void verifyPassword(JSONObject options, UniJSCallback callback) {
        final String szPassword = options.getString("szPassword").trim();
        new Thread() {
            @Override
            public void run() {
                try {
                    imp.WTXT_VerifyPassword(szPassword,null);
                    callBackSuccess(callback);
                }catch (WTXTException e) {
                    callBackFail("PIN码错误！",callback);
                }catch (Exception e) {
                    callBackFail("PIN码错误",callback);
                }
            }
        }.start();
    }

    //sm2公钥加密
    @UniJSMethod(uiThread = true)
    public void encryptSM2(JSONObject options, UniJSCallback callback) {
        final String pbPlain = options.getString("pbPlain").trim();
        final String uiKeyIndex = options.getString("uiKeyIndex").trim();
        new Thread() {
            @Override
            public void run() {
                try {
                    WTXTEccCipherBlob cipher = new WTXTEccCipherBlob();
                    String result = sm2Encrypt(Integer.parseInt(uiKeyIndex), pbPlain, cipher);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("pCipher", result);
                    System.out.println(result);

                    callBackSuccess(jsonObject, callback);
                } catch (WTXTException e) {
                    callBackFail("加密失败" + String.valueOf(e.getErrorCode()), callback);

                } catch (Exception e) {
                    callBackFail("加密失败", callback);
                }
            }
        }.start();
    }

    //sm2解密
    @UniJSMethod(uiThread = true)
    public void decryptSM2(JSONObject options, UniJSCallback callback) {
        final String pCipher = options.getString("pCipher").trim();
        final String uiKeyIndex = options.getString("uiKeyIndex").trim();
        new Thread() {
            @Override
            public void run() {
                try {
                    String result = sm2Decrypt(Integer.parseInt(uiKeyIndex), pCipher);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("plain", result);
                    callBackSuccess(jsonObject, callback);
                } catch (WTXTException e) {
                    callBackFail("解密失败" + String.valueOf(e.getErrorCode()), callback);
                } catch (Exception e) {
                    callBackFail("解密失败", callback);
                }
            }
        }.start();
    }

    //sm2解密转base64，使用模块中最后一个SM2密钥
    @UniJSMethod(uiThread = true)
    public void decryptSM2Base64(JSONObject options, UniJSCallback callback) {
        final String pCipher = options.getString("pCipher").trim();
        options.getString("uiKeyIndex").trim();
        new Thread() {
            @Override
            public void run() {

                try {
                    WTXTModuleInfo pModuleInfo = new WTXTModuleInfo();
                    imp.WTXT_GetModuleInfo(pModuleInfo);
                    int uiAlgIndex = pModuleInfo.getpSM2Attr().length - 1;
                    int index = pModuleInfo.getpSM2Attr()[uiAlgIndex].getUiKeyIndex();
                    String result = sm2DecryptForBase64(index, pCipher);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("plain", result);
                    callBackSuccess(jsonObject, callback);
                } catch (WTXTException e) {
                    callBackFail("解密失败" + String.valueOf(e.getErrorCode()), callback);
                } catch (Exception e) {
                    callBackFail("解密失败", callback);
                }

            }
        }.start();
    }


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
                } catch (Exception e) {
                    callBackFail("解密失败",callback);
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
                } catch (Exception e) {
                    callBackFail("解密失败",callback);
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
                        String plainText = JSONObject.parseObject(data).getString("plainText");
                        String signature = sm2CoSign(Integer.parseInt(uiKeyIndex), plainText, new WTXTEccSignatureBlob());
                        byte[] cert = imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex), 1);
                        //证书 Base64
                        String certBase64 = Base64.encodeToString(cert, Base64.NO_WRAP);
                        Base64.decode(plainText, Base64.DEFAULT);
                        Map<String, String> queryMap = new HashMap<String, String>();
                        CertificateFactory cf = CertificateFactory.getInstance("X.509");
                        X509Certificate x509cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert));
                        JSONObject json = new JSONObject();
                        json.put("plainText", plainText);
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
                        String response = HttpClient.getUrlResult(weburl + "/QRCode/UpdateQRResult", webappId, mySign, queryMap, "POST");
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        String code = jsonObject.getString("code");
                        String msg = jsonObject.getString("msg");
                        if (code.equals("200")) {
                            callBackSuccess(callback);
                        } else {
                            callBackFailWithCode(callback,msg,code);
                        }
                    } else if (type.equals("01")) {
                        String plainText = JSONObject.parseObject(data).getString("plainText");
                        String signature = sm2CoSign(Integer.parseInt(uiKeyIndex), plainText, new WTXTEccSignatureBlob());
                        byte[] cert = imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex), 1);
                        //证书 Base64
                        String certBase64 = Base64.encodeToString(cert, Base64.NO_WRAP);
                        Base64.decode(plainText, Base64.DEFAULT);
                        Map<String, String> queryMap = new HashMap<String, String>();
                        CertificateFactory cf = CertificateFactory.getInstance("X.509");
                        X509Certificate x509cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert));
                        JSONObject json = new JSONObject();
                        json.put("plainText", plainText);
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
                        String response = HttpClient.getUrlResult(weburl + "/QRCode/UpdateQRResult", webappId, mySign, queryMap, "POST");
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        String code = jsonObject.getString("code");
                        String msg = jsonObject.getString("msg");
                        if (code.equals("200")) {
                            callBackSuccess(callback);
                        } else {
                            callBackFailWithCode(callback,msg,code);
                        }
                    } else if (type.equals("02")) {
                        byte[] cert = imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex), 2);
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
                        String response = HttpClient.getUrlResult(weburl + "/QRCode/UpdateQRResult", webappId, mySign, queryMap, "POST");
                        JSONObject jsonObject = JSONObject.parseObject(response);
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
                        byte[] cert = imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex), 2);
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
                        String response = HttpClient.getUrlResult(weburl + "/QRCode/UpdateQRResult", webappId, mySign, queryMap, "POST");
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        String code = jsonObject.getString("code");
                        String msg = jsonObject.getString("msg");
                        if (code.equals("200")) {
                            callBackSuccess(callback);
                        } else {
                            callBackFailWithCode(callback,msg,code);
                        }
                    } else if (type.equals("04")) {//拿签名证书
                        byte[] cert = imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex), 1);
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
                        String response = HttpClient.getUrlResult(weburl + "/QRCode/UpdateQRResult", webappId, mySign, queryMap, "POST");
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        String code = jsonObject.getString("code");
                        String msg = jsonObject.getString("msg");
                        if (code.equals("200")) {
                            callBackSuccess(callback);
                        } else {
                            callBackFailWithCode(callback,msg,code);
                        }
                    } else if (type.equals("05")) {
                        String plainText = JSONObject.parseObject(data).getString("plainText");
                        String signature = sm2CoSignWithNoHash(Integer.parseInt(uiKeyIndex), plainText, new WTXTEccSignatureBlob());
                        Base64.encodeToString(imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex), 1), Base64.NO_WRAP);
                        JSONObject json = new JSONObject();
                        json.put("plainText", plainText);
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
                        String response = HttpClient.getUrlResult(weburl + "/QRCode/UpdateQRResult", webappId, mySign, queryMap, "POST");
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        String code = jsonObject.getString("code");
                        String msg = jsonObject.getString("msg");
                        if (code.equals("200")) {
                            callBackSuccess(callback);
                        } else {
                            callBackFailWithCode(callback,msg,code);
                        }
                    }else if (type.equals("08")) {
                        byte[] cert = imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex), 1);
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

                        String response = HttpClient.getUrlResult(weburl + "/QRCode/UpdateQRResult", webappId, mySign, queryMap, "POST");
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        String code = jsonObject.getString("code");
                        String msg = jsonObject.getString("msg");
                        if (code.equals("200")) {
                            callBackSuccess(callback);
                        } else {
                            callBackFailWithCode(callback,msg,code);
                        }
                    }else if (type.equals("10")) {
                        String plainText = JSONObject.parseObject(data).getString("plainText");
                        String signature = sm2CoSignWithNoHash(Integer.parseInt(uiKeyIndex), plainText, new WTXTEccSignatureBlob());
                        byte[] cert = imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex), 1);
                        //证书 Base64
                        String certBase64 = Base64.encodeToString(cert, Base64.NO_WRAP);
                        Map<String, String> queryMap = new HashMap<String, String>();
                        CertificateFactory cf = CertificateFactory.getInstance("X.509");
                        X509Certificate x509cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(cert));
                        JSONObject json = new JSONObject();
                        json.put("plainText", plainText);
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
                        String response = HttpClient.getUrlResult(weburl + "/QRCode/UpdateQRResult", webappId, mySign, queryMap, "POST");
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        String code = jsonObject.getString("code");
                        String msg = jsonObject.getString("msg");
                        if (code.equals("200")) {
                            callBackSuccess(callback);
                        } else {
                            callBackFailWithCode(callback,msg,code);
                        }
                    }else if (type.equals("11")){//拿加密证书
                        byte[] cert = imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex), 2);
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
                        String response = HttpClient.getUrlResult(weburl + "/QRCode/UpdateQRResult", webappId, mySign, queryMap, "POST");
                        JSONObject jsonObject = JSONObject.parseObject(response);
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
                        byte[] cert = imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex), 2);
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
                        String response = HttpClient.getUrlResult(weburl + "/QRCode/UpdateQRResult", webappId, mySign, queryMap, "POST");
                        JSONObject jsonObject = JSONObject.parseObject(response);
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
                        String cert = Base64.encodeToString(imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex), 1), Base64.NO_WRAP);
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
                        String mySign = toHexValue(rawHmac);
                        HttpClient.getUrlResult(weburl + "/jshr/yc/qrcode/result", webappId, mySign, map, "POST");
                        callBackSuccess(callback);
                    }
                    else if (type.equals("04")) {
                        Map<String, String> map = new HashMap<String, String>();
                        String cert = Base64.encodeToString(imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex), 2), Base64.NO_WRAP);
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
                        String mySign = toHexValue(rawHmac);
                        HttpClient.getUrlResult(weburl + "/jshr/yc/qrcode/result", webappId, mySign, map, "POST");
                        callBackSuccess(callback);
                    }
                    //解密
                    else if (type.equals("05")) {
                        Map<String, String> map = new HashMap<String, String>();
                        String signature = sm2DecryptBase64(Integer.parseInt(uiKeyIndex), sign);
                        Base64.encodeToString(imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex), 1), Base64.NO_WRAP);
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
                        String mySign = toHexValue(rawHmac);
                        HttpClient.getUrlResult(weburl + "/jshr/yc/qrcode/result", webappId, mySign, map, "POST");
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
                        String mySign = toHexValue(rawHmac);
                        HttpClient.getUrlResult(weburl + "/jshr/yc/qrcode/result", webappId, mySign, map, "POST");
                        callBackSuccess(callback);
                    } else if (type.equals("07")) {
                        //不做杂凑的签名，结果以类型 08 提交
                        Map<String, String> map = new HashMap<String, String>();
                        String signature = sm2CoSignWithNoHash(Integer.parseInt(uiKeyIndex), sign, new WTXTEccSignatureBlob());
                        String cert = Base64.encodeToString(imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex), 1), Base64.NO_WRAP);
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
                        String mySign = toHexValue(rawHmac);
                        HttpClient.getUrlResult(weburl + "/jshr/yc/qrcode/result", webappId, mySign, map, "POST");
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
            jsonObject.put("userName", new String(WTXTModuleInfo.getUserInfo().getSzUserName()).trim());
            jsonObject.put("mobileNum", new String(WTXTModuleInfo.getUserInfo().getSzMobileNum()).trim());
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
            LocalDateTime notBefore = LocalDateTime.ofInstant(certificate.getNotBefore().toInstant(), ZoneId.systemDefault());
            LocalDateTime notAfter = LocalDateTime.ofInstant(certificate.getNotAfter().toInstant(), ZoneId.systemDefault());

            String starTime = notBefore.format(formatter);
            String endTime = notAfter.format(formatter);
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
            int value = num & 0xff;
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
        byte[] bytesDataHash;
        try {
            bytesDataHash = imp.WTXT_Hash(handle, bytesDataToSign);
            imp.WTXT_SM2CoSign(nKeyIndex, 1, bytesDataHash, signatureBlob);
        } finally {
            imp.WTXT_CloseHandle(handle);
        }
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
        try {
            byte[] bytesDataHash = imp.WTXT_Hash(handle, bytesDataToSign);

            imp.WTXT_SM2CoSign(keyIndex, 1, bytesDataHash, signatureBlob);
        } finally {
            imp.WTXT_CloseHandle(handle);
        }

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

    public void exportSessionKey(int handleIndex, WTXTHandle phSessionKey, WTXTEccCipherBlob pbEncryptedKey) throws WTXTException {
        WTXTEccPublicKeyBlob struct = new WTXTEccPublicKeyBlob();
        imp.WTXT_ExportSM2CoPublicKey(handleIndex, 2, struct);  // 携带一个公钥

        imp.WTXT_GenExportSessionKey(0, struct, pbEncryptedKey, phSessionKey);
    }

    public byte[] sessionKeyEncrypt(byte[] bytesContent, WTXTHandle hSessionKey) throws WTXTException {
        WTXTBlockCipherParam cipherParam = new WTXTBlockCipherParam();
        byte[] IV = new byte[16];
        cipherParam.setbIV(IV);
        cipherParam.setUiPaddingType(1);
        imp.WTXT_EncryptInit(hSessionKey, cipherParam);
        byte[] bytes = imp.WTXT_Encrypt(hSessionKey, bytesContent);
        imp.WTXT_CloseHandle(hSessionKey);
        return bytes;
    }

    public void importSessionKey(int handleIndex, WTXTHandle phSessionKey, WTXTEccCipherBlob pbEncryptedKey) throws WTXTException {

        imp.WTXT_ImportSessionKey(handleIndex, 2, 0, pbEncryptedKey, phSessionKey);
 
    }

    public byte[] sessionKeyDecrypt(byte[] bytesContent, WTXTHandle hSessionKey) throws WTXTException {

        WTXTBlockCipherParam cipherParam = new WTXTBlockCipherParam();
        byte[] IV = new byte[16];
        cipherParam.setbIV(IV);
        cipherParam.setUiPaddingType(1);
        imp.WTXT_DecryptInit(hSessionKey, cipherParam);
        byte[] bytes = imp.WTXT_Decrypt(hSessionKey, bytesContent);
        imp.WTXT_CloseHandle(hSessionKey);
        return bytes;
    }


     private static WTXTEccCipherBlob stringToEccCipherBlob(String cipherBlob) {
        WTXTEccCipherBlob ciphertext = new WTXTEccCipherBlob();
        byte[] src;
        if (cipherBlob.startsWith("04")) {
            src = Util.hexToByte(cipherBlob.substring(2));
        } else {
            src = Util.hexToByte(cipherBlob);
        }

        byte[] xcoord = new byte[64];
        Arrays.fill(xcoord, (byte) 0);
        System.arraycopy(src, 0, xcoord, 32, 32);  // 前32个字节为C1中的点X坐标

        byte[] ycoord = new byte[64];
        Arrays.fill(ycoord, (byte) 0);
        System.arraycopy(src, 32, ycoord, 32, 32);  // 32~64个字节为C1中的点Y坐标

        ciphertext.setXCoordinate(xcoord);
        ciphertext.setYCoordinate(ycoord);

        ciphertext.setbHash(Arrays.copyOfRange(src, 64,96));  // C3

        byte[] cipher = Arrays.copyOfRange(src, 96, src.length);  // C2
        ciphertext.setPbCipher(cipher);
        ciphertext.setUiCipherLen(cipher.length);
        return ciphertext;
    }

    private static WTXTEccCipherBlob pcStringToEccCipherBlob(String cipherBlob) {
        byte[] src = Base64.decode(cipherBlob, Base64.DEFAULT);
        WTXTEccCipherBlob ciphertext = new WTXTEccCipherBlob();

        // pc base64格式改为网安格式 和c3
        src = switch_c3_before_c2(src);
        byte[] pcpartSrc = new byte[src.length - 1];
        System.arraycopy(src, 1, pcpartSrc, 0, src.length - 1); // 去掉首字节04

        byte[] xcoord = new byte[64];
        Arrays.fill(xcoord, (byte) 0);
        System.arraycopy(pcpartSrc, 0, xcoord, 32, 32); // 前32个字节为C1中的点X坐标
        System.out.println(Util.byteToHex(xcoord));
        byte[] ycoord = new byte[64];
        Arrays.fill(ycoord, (byte) 0);
        System.arraycopy(pcpartSrc, 32, ycoord, 32, 32); // 32~64个字节为C1中的点Y坐标
        System.out.println(Util.byteToHex(ycoord));
        ciphertext.setXCoordinate(xcoord);
        ciphertext.setYCoordinate(ycoord);

        ciphertext.setbHash(Arrays.copyOfRange(pcpartSrc, 64, 96)); // C3

        byte[] cipher = Arrays.copyOfRange(pcpartSrc, 96, pcpartSrc.length); // C2
        ciphertext.setPbCipher(cipher);
        System.out.println(Util.byteToHex(ciphertext.getPbCipher()));
        ciphertext.setUiCipherLen(cipher.length);
        return ciphertext;
    }



    public static byte[] getBytesByFile(String filePath){
        File file = new File(filePath);
        try {
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1000];
            int n;
            while ((n = fis.read(b)) != -1) {
                byteArrayOutputStream.write(b, 0, n);
            }
            fis.close();
            byte[] bytes = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
                return bytes;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public static void getFileByBytes(byte[] bytes, String filePath) throws IOException {
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
            try {
                if(!new File(filePath).getParentFile().exists()){
                    new File(filePath).getParentFile().mkdirs();
                }
                if(new File(filePath).exists()){
                    new File(filePath).delete();
                }
                File file = new File(filePath);
                fos = new FileOutputStream(file);
                bos = new BufferedOutputStream(fos);
                bos.write(bytes);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
    }



    public static byte[] switch_c3_after_c2(byte[] src){
        byte[] data = new byte[65];
        byte[] data2=new byte[src.length-97];
        byte[] data3 = new byte[32];
        System.arraycopy(src, 0, data, 0, 65);// 第一个字节04
        System.arraycopy(src, 65, data3, 0, 32);// C3
        System.arraycopy(src, 97, data2, 0, src.length-97);// C2
        byte[] dstSrc = new byte[src.length];
        // 重新排列
        System.arraycopy(data, 0, dstSrc, 0, 65);// C1
        System.arraycopy(data2, 0, dstSrc, 65, data2.length);// C2
        System.arraycopy(data3, 0, dstSrc, src.length-32, 32);// C3

        return dstSrc;
    }
    /**
     * c3在c2前方
     */
    public static byte[] switch_c3_before_c2(byte[] src) {
        byte[] data = new byte[65];
        byte[] data2 = new byte[src.length-97];
        byte[] data3 = new byte[32];

        System.arraycopy(src, 0, data, 0, 65);// 第一个字节04
        System.arraycopy(src, 65, data2, 0, src.length - 97);// C2
        System.arraycopy(src, src.length - 32, data3, 0, 32);// C3

        byte[] dstSrc = new byte[src.length];
        System.arraycopy(data, 0, dstSrc, 0, 65);// 第一个字节04
        System.arraycopy(data3, 0, dstSrc, 65, 32);// C3
        System.arraycopy(data2, 0, dstSrc, 97,  data2.length);// C2

        return dstSrc;
    }


    /** 普通签名 简化版*/
    public void sign(String src, String dest, String sealFilePath, String keyIndex, String keywords,String fontFilePath,
                     MakeSignature.CryptoStandard subfilter, String reason, String location) throws GeneralSecurityException, IOException, DocumentException, WTXTException {

        byte[] encode = imp.WTXT_ReadCert(Integer.parseInt(keyIndex), 1);
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        X509Certificate x509Certificate = (X509Certificate) certificateFactory
                .generateCertificate(new ByteArrayInputStream(encode));
        Path path = Paths.get(sealFilePath);
        byte[] byteArray = Files.readAllBytes(path);
        SESeal eseal= SESeal.getInstance(byteArray);
        PdfReader reader = new PdfReader(src);
        // 创建签章工具PdfStamper ，最后一个boolean参数
        // false的话，pdf文件只允许被签名一次，多次签名，最后一次有效
        // true的话，pdf可以被追加签名，验签工具可以识别出每次签名之后文档是否被修改
        ByteArrayOutputStream fout = new ByteArrayOutputStream();
        PdfStamper stamper = PdfStamper.createSignature(reader, fout, '\0', null, true);
        PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
        // 设置签名的位置，页码，签名域名称，多次追加签名的时候，签名预名称不能一样
        // 签名的位置，是图章相对于pdf页面的位置坐标，原点为pdf页面左下角
        // 四个参数的分别是，图章左下角x，图章左下角y，图章右上角x，图章右上角y
        appearance.setReason(reason);
        appearance.setLocation(location);
        appearance.setVisibleSignature(new Rectangle(200, 200, 300, 300), 1, appearance.getNewSigName());
        //认为是一个电子章，不是单字符串的签名对象
        appearance.setSignatureGraphic(Image.getInstance(eseal.geteSealInfo().getPicture().getData().getOctets()));//上传印模
        appearance.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);
        appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);//印模模式
        //用外部容器预留签名空间
        MakeSignature.signExternalContainer(appearance, new GMExternalSignatureContainer(), new Integer(80002));

        WTXTHandle handle = new WTXTHandle();
        WTXTEccPublicKeyBlob publicKey = new WTXTEccPublicKeyBlob();

        int index = Integer.parseInt(keyIndex);
        imp.WTXT_ExportSM2CoPublicKey(index, 1, publicKey);
        byte[] id = Util.hexStringToBytes("31323334353637383132333435363738");
        imp.WTXT_HashInit(0, null, new byte[0], handle);

        byte[] out2 = imp.WTXT_Hash(handle, toByteArray(appearance.getRangeStream()));
        imp.WTXT_CloseHandle(handle);

        TBS_Sign tbs_sign = util.getPdfHash(path, out2);
        SESV4ContainerV2 eSealV4ContainerV2 = new SESV4ContainerV2(SESeal.getInstance(Files.readAllBytes(path)), x509Certificate);

        WTXTEccSignatureBlob eccSignatureBlob = new WTXTEccSignatureBlob();
        byte[] out3 = sm2CoSignPdf(index, tbs_sign.getEncoded(), eccSignatureBlob);

        byte[] cont = eSealV4ContainerV2.sign(tbs_sign, out3);

        //signDeferred接收已签名的内容
        byte[] signedBytes = util.signDeferred(fout.toByteArray(), cont, appearance.getFieldName());
        FileUtils.writeByteArrayToFile(new File(dest), signedBytes);
    }

    /** 自动印章 关键字版本*/
    public void signByKeyWord(String src, String dest, String sealFilePath, String keyIndex, String keywords,String fontFilePath, String coSignedPdfPath,
                     MakeSignature.CryptoStandard subfilter, String reason, String location) throws GeneralSecurityException, IOException, DocumentException, WTXTException {

        byte[] encode = imp.WTXT_ReadCert(Integer.parseInt(keyIndex), 1);
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        X509Certificate x509Certificate = (X509Certificate) certificateFactory
                .generateCertificate(new ByteArrayInputStream(encode));
        Path path = Paths.get(sealFilePath);
        byte[] byteArray = Files.readAllBytes(path);
        SESeal eseal= SESeal.getInstance(byteArray);
        PdfReader pdfReader = new PdfReader(src);


        int totalPage = pdfReader.getNumberOfPages();
        List<RectangleCentre> rectangleCentres = new LinkedList<>();
        /* 如果可以找到传入的关键字 那么保存该文字的中心坐标
        *  多个关键字列表 用来存放多个关键字的坐标
        *  由于底层是按照页码解析 那么这里记录关键字的时候应当指定其在原文档中的页码
        * */
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_4444;

        Bitmap bitmap = BitmapFactory.decodeByteArray(eseal.geteSealInfo().getPicture().getData().getOctets(), 0, eseal.geteSealInfo().getPicture().getData().getOctets().length, opts);

        int height = bitmap.getHeight();
        int width = bitmap.getWidth();


        for(int page = 1; page <= totalPage; page++){
            /*新建一个带有页码信息的基准创建对象*/
            RectangleCentre rectangleCentreBase = new RectangleCentre();
            rectangleCentreBase.setPage(page);

            new PdfReaderContentParser(pdfReader).processContent(page, new RenderListener() {
                StringBuilder buffer = new StringBuilder("");
                int matchLength = 0;
                final int maxLength = keywords.length();

                @Override
                public void renderText(TextRenderInfo textRenderInfo) {
                    for (int startPointer = 1; startPointer <= textRenderInfo.getText().length(); ) {
                        textRenderInfo.getText();
                        int[] info = getTextContainWordInfo(keywords, textRenderInfo.getText(),
                                startPointer, matchLength+1);
                        if (info != null){
                            // 本文字块之前已匹配的长度
                            int previousMatchLength = matchLength;
                            matchLength += info[1];
                            if (matchLength >= keywords.length()) {
                                matchLength = 0;
                                RectangleCentre rectangleCentre = rectangleCentreBase.copy();


                                Rectangle2D.Float baseline = textRenderInfo.getBaseline().getBoundingRectange();
                                Rectangle2D.Float ascent = textRenderInfo.getAscentLine().getBoundingRectange();
                                System.out.println(ascent.width);

                                float centerX = 0;

                                float centerY = 0;

                                /* 关键字从上一个文字块续接过来，需要减去续接部分的宽度 */
                                if (previousMatchLength > 0 ){
                                    System.out.println(baseline.x);
                                    System.out.println(ascent.width);
                                    System.out.println(textRenderInfo.getText().length());
                                    System.out.println(ascent.width / textRenderInfo.getText().length() * keywords.length()/2  );
                                    System.out.println(ascent.width / textRenderInfo.getText().length() * (info[0]-1));
                                    System.out.println(ascent.width / textRenderInfo.getText().length() * previousMatchLength  );

                                    centerX =  baseline.x + (ascent.width * 1.0f  / textRenderInfo.getText().length() )
                                            * keywords.length() / 2
                                            + ascent.width / textRenderInfo.getText().length() * (info[0]-1)
                                            - (ascent.width / textRenderInfo.getText().length()) * previousMatchLength ;

                                    centerY =  baseline.y + (ascent.y - baseline.y)/2;
                                }else {
                                    /* 不需要检查续接部分 */
                                    centerX =  baseline.x + (ascent.width * 1.0f  / textRenderInfo.getText().length()  )
                                                    * keywords.length() / 2
                                            + ascent.width / textRenderInfo.getText().length() * (info[0]-1);
                                    // Specify vertical position
                                    centerY =  baseline.y + (ascent.y - baseline.y)/2;
                                }

                                rectangleCentre.setCentreX(centerX);
                                rectangleCentre.setCentreY(centerY);

                                rectangleCentres.add(rectangleCentre);

                                /* 找到, 继续检查有没有多个匹配，比如发现两个或两个以上的 关键字 */
                            }
                            startPointer = info[0]+info[1];
                        } else {
                            if (matchLength == 0) {
                                break;
                            } else {
                                matchLength = 0;
                                continue;
                            }
                        }
                    }
                }

                @Override
                public void endTextBlock() {
                }

                @Override
                public void beginTextBlock() {
                }

                @Override
                public void renderImage(ImageRenderInfo imageRenderInfo) {
                }

            });
        }

        /* 检查是否找到了关键字, 没有则不做任何事情 推出，有则执行加签操作。*/


        ByteArrayOutputStream sealedPdf = new ByteArrayOutputStream();
        boolean isEmpty = rectangleCentres.isEmpty();

        if (isEmpty) return;
        /* 有至少一个关键字 则执行找到的关键字个数次数的签章
         * 第一次之后每次都读取目标文件，然后在pdf上进行加盖关键字的操作。
         * */
        for (int index = 0; index < rectangleCentres.size(); index++){
            RectangleCentre rectangleCentre = rectangleCentres.get(index);
            if (index > 0) {
                pdfReader = new PdfReader(dest);
            }


            ByteArrayOutputStream fout = new ByteArrayOutputStream();
            PdfStamper stamper = PdfStamper.createSignature(pdfReader, fout, '\0', null, true);
            PdfSignatureAppearance appearance = stamper.getSignatureAppearance();

            // 设置签名要点


            appearance.setReason(reason);
            appearance.setLocation(location);

            // 设置签名图

            appearance.setSignatureGraphic(Image.getInstance(eseal.geteSealInfo().getPicture().getData().getOctets()));//上传印模
            appearance.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);
            appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);//印模模式


            /* 设置签名的位置，页码，签名域名称，多次追加签名的时候，签名预名称不能一样
             * 签名的位置，是图章相对于pdf页面的位置坐标，原点为pdf页面左下角
             **/
            appearance.setVisibleSignature(rectangleCentre.getRectangle(Image.getInstance(eseal.geteSealInfo().getPicture().getData().getOctets()),
                            width, height),
                    rectangleCentre.getPage(),
                    appearance.getNewSigName());

            /* 用外部容器预留签名空间 */
            MakeSignature.signExternalContainer(appearance, new GMExternalSignatureContainer(), new Integer(80002));

            WTXTHandle h = new WTXTHandle();
            imp.WTXT_HashInit(0, null, new byte[0], h);

            byte[] out2 = imp.WTXT_Hash(h, toByteArray(appearance.getRangeStream()));
            imp.WTXT_CloseHandle(h);

            TBS_Sign tbs_sign = util.getPdfHash(path, out2);

            SESV4ContainerV2 eSealV4ContainerV2 = new SESV4ContainerV2(SESeal.getInstance(Files.readAllBytes(path)), x509Certificate);


            WTXTEccSignatureBlob eccSignatureBlob = new WTXTEccSignatureBlob();
            byte[] out3 = sm2CoSignPdf(Integer.parseInt(keyIndex), tbs_sign.getEncoded(), eccSignatureBlob);



            byte[] cont = eSealV4ContainerV2.sign(tbs_sign, out3);

            //signDeferred接收已签名的内容
            byte[] signedBytes = util.signDeferred(fout.toByteArray(), cont, appearance.getFieldName());
            FileUtils.writeByteArrayToFile(new File(dest), signedBytes);
        }
    }


    // pdf关键字盖章 outpath:输出路径
    public void signByKeyWordByContext(String uri, String outpath, String sealimg, String index, String keyWord, String code, String pin, MakeSignature.CryptoStandard subfilter, String reason, String location) throws GeneralSecurityException, IOException, DocumentException, WTXTException {
        // 读取证书
        byte[] encodedCert = imp.WTXT_ReadCert(Integer.parseInt(index), 1);
        CertificateFactory certFactory2 = CertificateFactory.getInstance("X.509");
        X509Certificate x509Certificate = (X509Certificate) certFactory2.generateCertificate(new ByteArrayInputStream(encodedCert));
        Path path = Paths.get(sealimg);
        SESeal seal = SESeal.getInstance(Files.readAllBytes(path));
        // 获取关键字坐标
        PdfReader pdfReader = new PdfReader(uri);
        int numPages = pdfReader.getNumberOfPages();
        List<RectangleCentre> rectangleCentres = new LinkedList<RectangleCentre>();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        //转换成bitmap
        Bitmap bp = BitmapFactory.decodeByteArray(seal.geteSealInfo().getPicture().getData().getOctets(), 0, seal.geteSealInfo().getPicture().getData().getOctets().length,options);
        int height = bp.getHeight();
        int width = bp.getWidth();
        //  遍历所有页
        for (int page = 1; page <= numPages; page++) {
            RectangleCentre rectangleCentre = new RectangleCentre();
            //  读取页面内容
            rectangleCentre.setPage(page);
            PdfReaderContentParser pdfReaderContentParser = new PdfReaderContentParser(pdfReader);
            pdfReaderContentParser.processContent(page, new RenderListener() {
                StringBuilder sb = new StringBuilder("");
                int maxLength = keyWord.length();
                int matchLength = 0;

                public void renderText(TextRenderInfo textRenderInfo) {
                    //  关键字可能跨多个文本块，matchLength 记录已匹配的长度
                    int startTmp = 1;

                    // 顺文本获取关键字位置
                    while (startTmp <= textRenderInfo.getText().length()){
                        textRenderInfo.getText();
                        int[] cindex = getTextContainWordInfo(keyWord,textRenderInfo.getText(),startTmp, matchLength+1);
                        if (cindex != null){
                            int prevLength = matchLength;
                            matchLength += cindex[1];
                            if (matchLength >= keyWord.length()){
                                matchLength = 0;
                                RectangleCentre rec = rectangleCentre.copy();
                                Rectangle2D.Float boundingRectange = textRenderInfo.getBaseline().getBoundingRectange();
                                Rectangle2D.Float boundingRectange2 = textRenderInfo.getAscentLine().getBoundingRectange();
                                System.out.println(boundingRectange2.width);
                                float centerx = 0;
                                float centery = 0;
                                // 按字符平均宽度估算关键字中心；跨块匹配时减去前面块中已匹配的部分
                                if (prevLength>0){
                                    System.out.println(boundingRectange.x);
                                    System.out.println(boundingRectange2.width);
                                    System.out.println(textRenderInfo.getText().length());
                                    System.out.println(boundingRectange2.width / textRenderInfo.getText().length() * keyWord.length()/2);
                                    System.out.println(boundingRectange2.width / textRenderInfo.getText().length() * (cindex[0]-1));
                                    System.out.println(boundingRectange2.width / textRenderInfo.getText().length() * prevLength);
                                    centerx = boundingRectange.x + boundingRectange2.width / textRenderInfo.getText().length() * keyWord.length()/2 + boundingRectange2.width / textRenderInfo.getText().length() * (cindex[0]-1) - boundingRectange2.width / textRenderInfo.getText().length() * prevLength;
                                    centery = boundingRectange.y + (boundingRectange2.y-boundingRectange.y)/2;
                                }else{
                                    centerx = boundingRectange.x + boundingRectange2.width / textRenderInfo.getText().length() * keyWord.length()/2 + boundingRectange2.width / textRenderInfo.getText().length() * (cindex[0]-1);
                                    centery = boundingRectange.y + (boundingRectange2.y-boundingRectange.y)/2;
                                }
                                rec.setCentreX(centerx);
                                rec.setCentreY(centery);
                                rectangleCentres.add(rec);
                            }
                            startTmp = cindex[0]+cindex[1];
                            continue;
                        }
                        if (matchLength == 0){
                            break;
                        }
                        matchLength = 0;
                    }
                }

                public void beginTextBlock() {
                }

                public void endTextBlock() {
                }

                public void renderImage(ImageRenderInfo imageRenderInfo) {
                }
            });
        }
        pdfReader.close();
        if (!rectangleCentres.isEmpty()) {
        }
        Image image = Image.getInstance(seal.geteSealInfo().getPicture().getData().getOctets());
        Map<String, String> sealInfo = sealBatchStampWithKeyWords(uri, rectangleCentres, image, "SM2",width,height);
        Path path1 = Paths.get(sealimg);
        TBS_Sign tbs = util.getPdfHash(path1, Base64.decode(sealInfo.get("digest"), 0));
        int keyIndex = Integer.parseInt(index);
        byte[] sign = tbs.getEncoded();
        SESeal seal1 = SESeal.getInstance(Files.readAllBytes(path1));
        SESV4ContainerV2 container = new SESV4ContainerV2(seal1, x509Certificate);
        WTXTEccSignatureBlob signatureBlob = new WTXTEccSignatureBlob();
        byte[] signee = sm2CoSignPdf(keyIndex, sign,signatureBlob);
        byte[] encoded = container.sign(tbs, signee);
        byte[] signpdf = util.signDeferred(Base64.decode(sealInfo.get("pdfbyte"),0), encoded, sealInfo.get("fieldname"));
        FileUtils.writeByteArrayToFile(new File(outpath), signpdf);
    }

    // pdf单页且多页分割印章盖章
    // outpath:输出路径 scale 印章中心纵向位置占页面高度的比例
    public void signBySubImage(String uri, String outpath, String sealimg, Float scale, String index, String code, String pin, String poslist, MakeSignature.CryptoStandard subfilter, String reason, String location) throws GeneralSecurityException, IOException, DocumentException, WTXTException {
        // 读取证书
        byte[] encodedCert = imp.WTXT_ReadCert(Integer.parseInt(index), 1);
        CertificateFactory certFactory2 = CertificateFactory.getInstance("X.509");
        X509Certificate x509Certificate = (X509Certificate) certFactory2.generateCertificate(new ByteArrayInputStream(encodedCert));
        Path path = Paths.get(sealimg);
        SESeal seal = SESeal.getInstance(Files.readAllBytes(path));
        PdfReader reader = new PdfReader(uri);
        int numberOfPages = reader.getNumberOfPages();
        Image[] images = util.slicingImages(seal.geteSealInfo().getPicture().getData().getOctets(), numberOfPages);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        //转换成bitmap
        Bitmap bp = BitmapFactory.decodeByteArray(seal.geteSealInfo().getPicture().getData().getOctets(), 0, seal.geteSealInfo().getPicture().getData().getOctets().length,options);
        int height = bp.getHeight();
        int width = bp.getWidth();

        float startWidth = 0;
        startWidth = width / numberOfPages;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < numberOfPages; i++) {
            PdfReader reader1;
            if (i > 0) {
                reader1 = new PdfReader(outpath);
            } else {
                reader1 = reader;
            }
            ByteArrayOutputStream outReal = new ByteArrayOutputStream();
            int page = i + 1;
            Rectangle mediabox = reader1.getPageSize(page);
            float height2 = mediabox.getHeight();
            float width2 = mediabox.getWidth();
            PdfStamper p = PdfStamper.createSignature(reader1, outReal, '\u0000', null, true);
            PdfSignatureAppearance appearance = p.getSignatureAppearance();
            appearance.setReason(reason);
            appearance.setLocation(location);
            appearance.setSignatureGraphic(images[i]);
            appearance.setCertificationLevel(0);
            appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);
            float v = height / 2;
            if (i == (numberOfPages - 1)) {
                appearance.setVisibleSignature(new com.itextpdf.text.Rectangle(width2 - (width - (startWidth * i)), height2 * scale - v, width2, (height2 * scale + v)), page, appearance.getNewSigName());
            } else {
                appearance.setVisibleSignature(new com.itextpdf.text.Rectangle(width2 - startWidth, height2 * scale - v, width2, (height2 * scale + v)), page, appearance.getNewSigName());
            }
            int estimate = 80002;
            ExternalSignatureContainer external = new GMExternalSignatureContainer();
            MakeSignature.signExternalContainer(appearance, external, estimate);

            InputStream rangeStream = appearance.getRangeStream();
            byte[] bytesFromInputStream = toByteArray(rangeStream);
            WTXTHandle hash = new WTXTHandle();
            imp.WTXT_HashInit(0, null, new byte[0], hash);
            byte[] digest = imp.WTXT_Hash(hash, bytesFromInputStream);
            imp.WTXT_CloseHandle(hash);
            Path path1 = Paths.get(sealimg);
            TBS_Sign tbs = util.getPdfHash(path1, digest);
            int keyIndex = Integer.parseInt(index);
            byte[] sign = tbs.getEncoded();
            SESeal seal1 = SESeal.getInstance(Files.readAllBytes(path1));
            SESV4ContainerV2 container = new SESV4ContainerV2(seal1, x509Certificate);
            WTXTEccSignatureBlob signatureBlob = new WTXTEccSignatureBlob();
            byte[] signee = sm2CoSignPdf(keyIndex,sign,signatureBlob);
            byte[] encoded = container.sign(tbs, signee);
            byte[] signpdf = util.signDeferred(outReal.toByteArray(), encoded, appearance.getFieldName());
            FileUtils.writeByteArrayToFile(new File(outpath), signpdf);
        }
    }

    // pdf单页且多页分割印章盖章
    // outpath:输出路径 scale 印章中心纵向位置占页面高度的比例
    public void signBySubImageByContext(String uri, String outpath, String sealimg, Float scale, String index, String code, String pin, String poslist, MakeSignature.CryptoStandard subfilter, String reason, String location) throws GeneralSecurityException, IOException, DocumentException, WTXTException {
        // 读取证书
        byte[] encodedCert = imp.WTXT_ReadCert(Integer.parseInt(index), 1);
        CertificateFactory certFactory2 = CertificateFactory.getInstance("X.509");
        X509Certificate x509Certificate = (X509Certificate) certFactory2.generateCertificate(new ByteArrayInputStream(encodedCert));
        Path path = Paths.get(sealimg);
        SESeal seal = SESeal.getInstance(Files.readAllBytes(path));
        PdfReader reader = new PdfReader(uri);
        int numberOfPages = reader.getNumberOfPages();
        Image[] images = util.slicingImagesInGroupsOf50(seal.geteSealInfo().getPicture().getData().getOctets(), numberOfPages);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        //转换成bitmap
        Bitmap bp = BitmapFactory.decodeByteArray(seal.geteSealInfo().getPicture().getData().getOctets(), 0, seal.geteSealInfo().getPicture().getData().getOctets().length,options);
        int height = bp.getHeight();
        int width = bp.getWidth();
        int[] numbers = new int[numberOfPages];
        for (int i = 0; i < numberOfPages; i++) {
            numbers[i] = i + 1;
        }
        Map<String, String> sealInfo = sealBatchStampWithImg(uri,scale,numbers,images,"SM2",width,height);
        Path path1 = Paths.get(sealimg);
        TBS_Sign tbs = util.getPdfHash(path1, Base64.decode(sealInfo.get("digest"), 0));
        int keyIndex = Integer.parseInt(index);
        byte[] sign = tbs.getEncoded();
        SESeal seal1 = SESeal.getInstance(Files.readAllBytes(path1));
        SESV4ContainerV2 container = new SESV4ContainerV2(seal1, x509Certificate);
        WTXTEccSignatureBlob signatureBlob = new WTXTEccSignatureBlob();
        byte[] signee = sm2CoSignPdf(keyIndex,sign,signatureBlob);
        byte[] encoded = container.sign(tbs, signee);
        byte[] signpdf = util.signDeferred(Base64.decode(sealInfo.get("pdfbyte"),0), encoded, sealInfo.get("fieldname"));
        FileUtils.writeByteArrayToFile(new File(outpath), signpdf);
    }

    // pdf指定坐标盖章
    // 页码从1开始
    public void signByPoint(String uri, String outpath, String sealimg, Float posx, Float posy, int page, String index, String code, String pin, String poslist, MakeSignature.CryptoStandard subfilter, String reason, String location) throws GeneralSecurityException, IOException, DocumentException, WTXTException {
        // 读取证书
        byte[] encodedCert = imp.WTXT_ReadCert(Integer.parseInt(index), 1);
        CertificateFactory certFactory2 = CertificateFactory.getInstance("X.509");
        X509Certificate x509Certificate = (X509Certificate) certFactory2.generateCertificate(new ByteArrayInputStream(encodedCert));
        Path path = Paths.get(sealimg);
        SESeal seal = SESeal.getInstance(Files.readAllBytes(path));
        PdfReader reader = new PdfReader(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        //转换成bitmap
        Bitmap bp = BitmapFactory.decodeByteArray(seal.geteSealInfo().getPicture().getData().getOctets(), 0, seal.geteSealInfo().getPicture().getData().getOctets().length,options);

        int height = bp.getHeight();
        int width = bp.getWidth();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfReader reader1;
        reader1 = reader;
        ByteArrayOutputStream outReal = new ByteArrayOutputStream();
        Rectangle mediabox = reader1.getPageSize(page);
        float height2 = mediabox.getHeight();
        float width2 = mediabox.getWidth();
        PdfStamper p = PdfStamper.createSignature(reader1, outReal, '\u0000', null, true);
        PdfSignatureAppearance appearance = p.getSignatureAppearance();
        appearance.setReason(reason);
        appearance.setLocation(location);
        appearance.setSignatureGraphic(Image.getInstance(seal.geteSealInfo().getPicture().getData().getOctets()));
        appearance.setCertificationLevel(0);
        appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);
        float w = width / 2;
        float h = height / 2;
        appearance.setVisibleSignature(new com.itextpdf.text.Rectangle(width2 * posx - w, height2 * posy - h, width2 * posx + w, (height2 * posy + h)), page, appearance.getNewSigName());
        int estimate = 80002;
        ExternalSignatureContainer external = new GMExternalSignatureContainer();
        MakeSignature.signExternalContainer(appearance, external, estimate);

        InputStream rangeStream = appearance.getRangeStream();
        byte[] bytesFromInputStream = toByteArray(rangeStream);
        WTXTHandle hash = new WTXTHandle();
        imp.WTXT_HashInit(0, null, new byte[0], hash);
        byte[] digest = imp.WTXT_Hash(hash, bytesFromInputStream);
        imp.WTXT_CloseHandle(hash);
        Path path1 = Paths.get(sealimg);
        TBS_Sign tbs = util.getPdfHash(path1, digest);
        int keyIndex = Integer.parseInt(index);
        byte[] sign = tbs.getEncoded();
        SESeal seal1 = SESeal.getInstance(Files.readAllBytes(path1));
        SESV4ContainerV2 container = new SESV4ContainerV2(seal1, x509Certificate);
        WTXTEccSignatureBlob signatureBlob = new WTXTEccSignatureBlob();
        byte[] signee = sm2CoSignPdf(keyIndex,sign,signatureBlob);
        byte[] encoded = container.sign(tbs, signee);
        byte[] signpdf = util.signDeferred(outReal.toByteArray(), encoded, appearance.getFieldName());
        FileUtils.writeByteArrayToFile(new File(outpath), signpdf);
    }

    // pdf指定坐标盖章(原文摘要)
    // 页码从1开始
    public void signByOriginalText(String uri, String outpath, String sealimg, Float posx, Float posy, int page, String index, String code, String pin, String poslist, MakeSignature.CryptoStandard subfilter, String reason, String location) throws GeneralSecurityException, IOException, DocumentException, WTXTException {
        // 读取证书
        byte[] encodedCert = imp.WTXT_ReadCert(Integer.parseInt(index), 1);
        CertificateFactory certFactory2 = CertificateFactory.getInstance("X.509");
        X509Certificate x509Certificate = (X509Certificate) certFactory2.generateCertificate(new ByteArrayInputStream(encodedCert));
        Path path = Paths.get(sealimg);
        SESeal seal = SESeal.getInstance(Files.readAllBytes(path));
        PdfReader reader = new PdfReader(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        //转换成bitmap
        Bitmap bp = BitmapFactory.decodeByteArray(seal.geteSealInfo().getPicture().getData().getOctets(), 0, seal.geteSealInfo().getPicture().getData().getOctets().length,options);
        int height = bp.getHeight();
        int width = bp.getWidth();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfReader reader1;
        reader1 = reader;
        ByteArrayOutputStream outReal = new ByteArrayOutputStream();
        Rectangle mediabox = reader1.getPageSize(page);
        float height2 = mediabox.getHeight();
        float width2 = mediabox.getWidth();

        ByteArrayOutputStream out1 = new ByteArrayOutputStream();
        byte[] bytesFromInputStream1 = readInputStream(new FileInputStream(uri));

        String strings = bytesFromInputStream1.length + "";

        PdfStamper p = PdfStamper.createSignature(reader1, outReal, '\u0000', null, true);
        PdfSignatureAppearance appearance = p.getSignatureAppearance();
        appearance.setReason(reason);
        appearance.setLocation(location);
        appearance.setSignatureGraphic(Image.getInstance(seal.geteSealInfo().getPicture().getData().getOctets()));
        appearance.setCertificationLevel(0);
        appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);
        float w = width / 2;
        float h = height / 2;
        appearance.setVisibleSignature(new com.itextpdf.text.Rectangle(width2 * posx - w, height2 * posy - h, width2 * posx + w, (height2 * posy + h)), page, appearance.getNewSigName());
        int estimate = 80002;
        ExternalSignatureContainer external = new GMExternalSignatureContainer();
        MakeSignature.signExternalContainer(appearance, external, estimate);

        // 摘要基于原始文件内容
        WTXTHandle hash = new WTXTHandle();
        imp.WTXT_HashInit(0, null, new byte[0], hash);
        byte[] digest = imp.WTXT_Hash(hash,bytesFromInputStream1);
        System.out.println(Hex.toHexString(digest));
        imp.WTXT_CloseHandle(hash);
        Path path1 = Paths.get(sealimg);
        TBS_Sign tbs = util.getPdfHashByOriginalText(path1, digest, strings);
        int keyIndex = Integer.parseInt(index);
        byte[] sign = tbs.getEncoded();
        SESeal seal1 = SESeal.getInstance(Files.readAllBytes(path1));
        SESV4ContainerV2 container = new SESV4ContainerV2(seal1, x509Certificate);
        WTXTEccSignatureBlob signatureBlob = new WTXTEccSignatureBlob();
        byte[] signee = sm2CoSignPdf(keyIndex,sign,signatureBlob);
        byte[] encoded = container.sign(tbs, signee);
        byte[] signpdf = util.signDeferred(outReal.toByteArray(), encoded, appearance.getFieldName());
        FileUtils.writeByteArrayToFile(new File(outpath), signpdf);
    }

    public void signByPage(String pdf, String destPdf, String seal, Float widthPoint,Float heightPoint,int minpage, int maxpage, String keyIndex, String keystoreType, String sealID, String refUserID, MakeSignature.CryptoStandard subfilter, String reason, String location) throws GeneralSecurityException, IOException, DocumentException, WTXTException {
        byte[] certBytes =imp.WTXT_ReadCert(Integer.parseInt(keyIndex), 1);
        CertificateFactory tf = CertificateFactory.getInstance("X.509");
        X509Certificate certificate = (X509Certificate) tf.generateCertificate(new ByteArrayInputStream(certBytes));
        Path path = Paths.get(seal);
        byte[] rawData = Files.readAllBytes(path);
        SESeal ses= SESeal.getInstance(rawData);
        PdfReader reader = new PdfReader(pdf);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        Bitmap bitMap = BitmapFactory.decodeByteArray(ses.geteSealInfo().getPicture().getData().getOctets(), 0, ses.geteSealInfo().getPicture().getData().getOctets().length,options);
        int height = bitMap.getHeight(); //获取图片高
        int width = bitMap.getWidth();   //获取图片宽

        ByteArrayOutputStream tempPdf = new ByteArrayOutputStream();
        PdfStamper stamper;
        for(int page=minpage;page<=maxpage;page++) {
            if(page>minpage){
                reader = new PdfReader(destPdf);
                tempPdf = new ByteArrayOutputStream();
            }

            Rectangle rectangle = reader.getPageSize(page);
            float docHeight = rectangle.getHeight();
            float docWidth = rectangle.getWidth();
            stamper = PdfStamper.createSignature(reader, tempPdf, '\0', null, true);
            PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
            // Set the visible signature's reason and location.
            appearance.setReason(reason);
            appearance.setLocation(location);
            Image image = Image.getInstance(ses.geteSealInfo().getPicture().getData().getOctets());
            appearance.setSignatureGraphic(image);
            appearance.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);
            appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);


            float llx = widthPoint * docWidth-width/2;
            float lly = heightPoint * docHeight-height/2;
            float urx = widthPoint * docWidth + width/2;
            float ury = heightPoint * docHeight + height/2;
            Rectangle signPosition = new Rectangle(llx, lly, urx, ury);
            appearance.setVisibleSignature(signPosition, page, appearance.getNewSigName());

            ExternalSignatureContainer external = new GMExternalSignatureContainer();
            MakeSignature.signExternalContainer(appearance, external, new Integer(80002));
            WTXTHandle phandle = new WTXTHandle();
            imp.WTXT_HashInit(0,null,new byte[0],phandle);
            byte[] digest3 =imp.WTXT_Hash(phandle, toByteArray(appearance.getRangeStream()));
            // 计算hash

            imp.WTXT_CloseHandle(phandle);
            WTXTEccSignatureBlob signatureBlob=new WTXTEccSignatureBlob();
            TBS_Sign toSign = util.getPdfHash(path,digest3);
//封装为TBS_Sign类型
            byte[] cms=new SESV4ContainerV2(SESeal.getInstance(Files.readAllBytes(path)),certificate).sign(toSign,
                    sm2CoSignPdf(Integer.parseInt(keyIndex),toSign.getEncoded(), signatureBlob));
//SM2签名并封装签章
            byte signatureBytes[] =util.signDeferred(tempPdf.toByteArray(),cms,appearance.getFieldName());
            FileUtils.writeByteArrayToFile(new File(destPdf),signatureBytes);

        }

    }

    //一次上下文盖骑缝章
    public void signByPageForOneContext(String pdf, String destPdf, String seal, Float widthPoint,Float heightPoint,int minpage, int maxpage, String keyIndex, String keystoreType, String sealID, String refUserID, MakeSignature.CryptoStandard subfilter, String reason, String location) throws GeneralSecurityException, IOException, DocumentException, WTXTException {
        byte[] certBytes =imp.WTXT_ReadCert(Integer.parseInt(keyIndex), 1);
        CertificateFactory tf = CertificateFactory.getInstance("X.509");
        X509Certificate certificate = (X509Certificate) tf.generateCertificate(new ByteArrayInputStream(certBytes));
        Path path = Paths.get(seal);
        byte[] rawData = Files.readAllBytes(path);
        SESeal ses= SESeal.getInstance(rawData);

        PdfReader reader = new PdfReader(pdf);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        Bitmap bitMap = BitmapFactory.decodeByteArray(ses.geteSealInfo().getPicture().getData().getOctets(), 0, ses.geteSealInfo().getPicture().getData().getOctets().length,options);
        int height = bitMap.getHeight(); //获取图片高
        int width = bitMap.getWidth();   //获取图片宽
        Image image = Image.getInstance(ses.geteSealInfo().getPicture().getData().getOctets());


        List <Integer>pagelist=new ArrayList<>();
        for(int i=minpage;i<=maxpage;i++){
            pagelist.add(i);
        }
        int[] pages=new int[pagelist.size()];
        for(int i=0;i<pagelist.size();i++){
            pages[i] = pagelist.get(i);
        }
        //一次批量盖骑缝章


        Map<String,String> result=sealBatchStamp(pdf,widthPoint,heightPoint,pages,image,"SM2",width,height);
        TBS_Sign toSign = util.getPdfHash(path,Base64.decode(result.get("digest"),Base64.DEFAULT));
//封装为TBS_Sign类型
        WTXTEccSignatureBlob signatureBlob=new WTXTEccSignatureBlob();
        byte[] cms=new SESV4ContainerV2(SESeal.getInstance(Files.readAllBytes(path)),certificate).sign(toSign,
                sm2CoSignPdf(Integer.parseInt(keyIndex),toSign.getEncoded(), signatureBlob));
        byte signatureBytes[] =util.signDeferred(Base64.decode(result.get("pdfbyte"),Base64.DEFAULT),cms,result.get("fieldname"));
        FileUtils.writeByteArrayToFile(new File(destPdf),signatureBytes);


    }


    public void signByPdf(String pdf, String destPdf, String seal, Float widthPoint,Float heightPoint,int minpage, int maxpage, String keyIndex, String keystoreType, String sealID, String refUserID, MakeSignature.CryptoStandard subfilter, String reason, String location) throws GeneralSecurityException, IOException, DocumentException, WTXTException {
        List<String> files2= new ArrayList<>();
        files2.add("/storage/emulated/0/f1.pdf");
        files2.add("/storage/emulated/0/f2.pdf");

        PdfReader pdf2Reader = new PdfReader(pdf);
        PdfStamper pdf2Stamper;

        PdfReader reader;
        int pos=0;
        for(String fromPdf:files2) {

            //构建pdf读取

            reader = new PdfReader(fromPdf);
            AcroFields fields1 = reader.getAcroFields();
            List <String>sigNames=fields1.getSignatureNames();
            for(String Signature:sigNames){
                String[] blanks = fields1.getAppearanceStates(Signature);
                List<AcroFields.FieldPosition> positionList = fields1.getFieldPositions(Signature);
                PdfDictionary signatureDictionary = fields1.getSignatureDictionary(Signature);
                PdfString dataToBeVerified = signatureDictionary.getAsString(PdfName.CONTENTS);
                PdfArray pa = signatureDictionary.getAsArray(PdfName.BYTERANGE);

                String signatureArray = Base64.encodeToString(dataToBeVerified.getBytes(), Base64.DEFAULT);
                SES_Signature sesSignature=SES_Signature.getInstance(new ASN1InputStream(dataToBeVerified.getBytes()).readObject());

                if(pos>0){
                    pdf2Reader = new PdfReader(destPdf);
                }
                ByteArrayOutputStream tempPdf = new ByteArrayOutputStream();
                pdf2Stamper = PdfStamper.createSignature(pdf2Reader, tempPdf, '\0', null, true);
                PdfSignatureAppearance appearance = pdf2Stamper.getSignatureAppearance();
                // Set the visible signature's reason and location.
                appearance.setReason(reason);
                appearance.setLocation(location);
                Image image = Image.getInstance(sesSignature.getToSign().getEseal().geteSealInfo().getPicture().getData().getOctets());
                appearance.setSignatureGraphic(image);
                appearance.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);
                appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);


                float llx = fields1.getFieldPositions(Signature).get(0).position.getLeft();
                float lly = fields1.getFieldPositions(Signature).get(0).position.getBottom();
                float urx = fields1.getFieldPositions(Signature).get(0).position.getRight();
                float ury = fields1.getFieldPositions(Signature).get(0).position.getTop();
                Rectangle signPosition = new Rectangle(llx, lly, urx, ury);
                appearance.setVisibleSignature(signPosition, fields1.getFieldPositions(Signature).get(0).page, appearance.getNewSigName());
                ExternalSignatureContainer external = new GMExternalSignatureContainer();
                MakeSignature.signExternalContainer(appearance, external, new Integer(80002));
                byte signatureBytes[] =util.signDeferred(tempPdf.toByteArray(),dataToBeVerified.getBytes(),appearance.getFieldName());
                pos++;
                FileUtils.writeByteArrayToFile(new File(destPdf),signatureBytes);
            }

        }



    }


    public void verify (String pdf) throws IOException, WTXTException, CertificateException, NoSuchAlgorithmException, InvalidKeyException, SignatureException, ParseException, CRLException {
        CertificateFactory tf = CertificateFactory.getInstance("X.509");
        byte[] rawDataca = Files.readAllBytes(Paths.get(pdf));//验签的签名文件
        PdfReader reader2= new PdfReader(rawDataca);
        AcroFields fields2 = reader2.getAcroFields();
        List <String>sigNames1=fields2.getSignatureNames();
        for(String Signature:sigNames1) {
            ByteArrayOutputStream originalDataBytes =new ByteArrayOutputStream();

            PdfDictionary signatureDictionary = fields2.getSignatureDictionary(Signature);
            PdfString dataToBeVerified = signatureDictionary.getAsString(PdfName.CONTENTS);
            byte[] signatureArray=dataToBeVerified.getBytes();
            String signEncoded = Base64.encodeToString(signatureArray, Base64.DEFAULT);


            SES_Signature sesSignature=SES_Signature.getInstance(new ASN1InputStream(signatureArray).readObject());
            X509Certificate cert = (X509Certificate) tf.generateCertificate(new ByteArrayInputStream(sesSignature.getCert().getOctets()));

            TBS_Sign toSign =sesSignature.getToSign();
            byte[] signValue=sesSignature.getSignature().getBytes();
            WTXTEccPublicKeyBlob publicKey = new WTXTEccPublicKeyBlob();

            publicKey = getPublicKeyByRawKey(((DERBitString)ASN1Sequence.getInstance(cert.getPublicKey().getEncoded()).getObjectAt(1)).getBytes());
            WTXTHandle pubHandle = new WTXTHandle();
            byte[] id= Util.hexStringToBytes("31323334353637383132333435363738");
            imp.WTXT_HashInit(0,publicKey,id,pubHandle);
            byte[] digest =imp.WTXT_Hash(pubHandle, toSign.getEncoded("DER"));
            imp.WTXT_CloseHandle(pubHandle);
            WTXTEccSignatureBlob eccSigBlob = new WTXTEccSignatureBlob();

            try {
                imp.WTXT_Asn1SignatureDecode(signValue, eccSigBlob);
            } catch (WTXTException e) {
                System.out.println(e.getErrorCode());
            }

            try {
                imp.WTXT_SM2Verify(publicKey, digest, eccSigBlob);
                System.out.println("签章验证结果：正确");
            } catch (WTXTException e) {
                System.out.println("签章验证结果：失败"+e.getErrorCode());
                e.printStackTrace();
                throw e;

            }
            ASN1BitString digestValue = sesSignature.getToSign().getDataHash();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            System.out.println("厂商："+sesSignature.getToSign().getEseal().geteSealInfo().getHeader().getVid());
            String signAlg = sesSignature.getToSign().getEseal().getSignAlgID().getId();
            System.out.println("印章编码："+sesSignature.getToSign().getEseal().geteSealInfo().getEsID().getString());
// 获取签名时间
            System.out.println("签名时间："+simpleDateFormat.format(sesSignature.getToSign().getTimeInfo().getDate()));
// 获取签名人信息
            System.out.println("签章人："+cert.getSubjectDN());
            for (ASN1OctetString cert1 : sesSignature.getToSign().getEseal().geteSealInfo().getProperty().getCertList().getCerts()) {
                X509Certificate cert_yinzhang = (X509Certificate) tf.generateCertificate(new ByteArrayInputStream(cert1.getOctets()));
                Boolean result3=Arrays.equals(cert1.getOctets(), sesSignature.getCert().getOctets());
                if (result3) {
                    System.out.println("印章里面的证书和签章证书一致");
                } else {
                    System.out.println("印章里面的证书和签章证书不一致");
                }

            }
// 获取签名信息的归属的印章信息
            SESeal eSeal = sesSignature.getToSign().getEseal();
// 获取印章制作者证书
            X509Certificate makerCert = (X509Certificate) tf.generateCertificate(new ByteArrayInputStream(eSeal.getCert().getOctets()));
            System.out.println("制章人："+makerCert.getSubjectDN());
            WTXTEccPublicKeyBlob publicKey1 = new WTXTEccPublicKeyBlob();

            publicKey1 = getPublicKeyByRawKey(((DERBitString)ASN1Sequence.getInstance(makerCert.getPublicKey().getEncoded()).getObjectAt(1)).getBytes());
            byte[] signValue1=eSeal.getSignedValue().getBytes();
            WTXTHandle pubHandle1 = new WTXTHandle();
            byte[] id1= Util.hexStringToBytes("31323334353637383132333435363738");
            imp.WTXT_HashInit(0,publicKey1,id1,pubHandle1);
            byte[] digest1 =imp.WTXT_Hash(pubHandle1, eSeal.geteSealInfo().getEncoded("DER"));
            imp.WTXT_CloseHandle(pubHandle1);
            WTXTEccSignatureBlob eccSigBlob1 = new WTXTEccSignatureBlob();
            try {
                imp.WTXT_Asn1SignatureDecode(signValue1, eccSigBlob1);
            } catch (WTXTException e) {
                System.out.println(e.getErrorCode());
            }

            try {
                imp.WTXT_SM2Verify(publicKey1, digest1, eccSigBlob1);
                System.out.println("电子印章里面的制章者证书与签名值验签：正确");
            } catch (WTXTException e) {
                System.out.println("电子印章里面的制章者证书与签名值验签：失败"+e.getErrorCode());
                e.printStackTrace();
                throw e;

            }

            if (eSeal.geteSealInfo().getProperty().getValidEnd().getDate().getTime() - new Date().getTime() > 0) {
                System.out.println("在有效期内");
            } else {
                System.out.println("印章有效期已过");
            }
            if(!cert.getKeyUsage()[0]){
                System.out.println("密钥用途错误");
                System.out.println("密钥用途错误");
            }
// 判断签名时间是否在数字证书的有效期内
            Date notBefore = cert.getNotBefore();
            Date notAfter = cert.getNotAfter();
            int i = notAfter.compareTo(sesSignature.getToSign().getTimeInfo().getDate());
            int j = notBefore.compareTo(sesSignature.getToSign().getTimeInfo().getDate());

            if(i >= 0 && j < 0){
            }else{
                System.out.println("不在有效期内");
            }
            PdfArray pa = signatureDictionary.getAsArray(PdfName.BYTERANGE);
            RandomAccessFileOrArray rf =reader2.getSafeFile();
            byte[] buf = new byte[8192];

            for (int k = 0; k < pa.size(); k += 2) {
                int off = pa.getAsNumber(k).intValue();
                int length = pa.getAsNumber(k + 1).intValue();
                rf.seek(off);
                while (length > 0) {
                    int r = rf.read(buf, 0, Math.min(length, buf.length));
                    if (r <= 0) {
                        break;
                    }
                    length -= r;

                    originalDataBytes.write(buf,0,r);
                }
            }


            byte[] originalData =originalDataBytes.toByteArray();
            WTXTHandle pdfHandle = new WTXTHandle();
            imp.WTXT_HashInit(0,null,new byte[0], pdfHandle);
            byte[] wtxtDigest =imp.WTXT_Hash(pdfHandle, originalData);
            imp.WTXT_CloseHandle(pdfHandle);
            Boolean result=Arrays.equals(wtxtDigest,digestValue.getOctets());
            if(result) {

                System.out.println("原文摘要："+Hex.toHexString(wtxtDigest));
                System.out.println("签名摘要："+Hex.toHexString(sesSignature.getToSign().getDataHash().getOctets()));
                System.out.println("原文摘要与签名里的摘要比对结果一致");
            }else{

                System.out.println("原文摘要："+Hex.toHexString(wtxtDigest));
                System.out.println("签名摘要："+Hex.toHexString(sesSignature.getToSign().getDataHash().getOctets()));
                System.out.println("原文摘要与签名里的摘要比对结果不一致");
            }
            ByteArrayOutputStream propertyBytes =new ByteArrayOutputStream();
            String propertyInfo = sesSignature.getToSign().getPropertyInfo().getString();
            if (propertyInfo.matches("\\d+")) {
            reader2.getSafeFile();
            byte[] buf1 = new byte[8192];
            int length1=Integer.parseInt(propertyInfo);
            rf.seek(0);
            while (length1 > 0) {
                int r1 = rf.read(buf1, 0, Math.min(length1, buf1.length));
                if (r1 <= 0) {
                    break;
                }

                length1 -= r1;
                propertyBytes.write(buf1, 0, r1);
            }
            byte[] propertyBytes1 = propertyBytes.toByteArray();
            WTXTHandle pdfHandle1 = new WTXTHandle();
            imp.WTXT_HashInit(0,null,new byte[0] , pdfHandle1);
            byte[] wtxtDigest1 =imp.WTXT_Hash(pdfHandle1, propertyBytes1);
            imp.WTXT_CloseHandle(pdfHandle1);
            Boolean result1=Arrays.equals(wtxtDigest1,digestValue.getOctets());

            if(result1) {
                System.out.println("原文摘要："+Hex.toHexString(wtxtDigest1));
                System.out.println("签名摘要："+Hex.toHexString(sesSignature.getToSign().getDataHash().getOctets()));
                System.out.println("原文摘要与签名里的摘要比对结果一致");
            }else{
                System.out.println("原文摘要："+Hex.toHexString(wtxtDigest1));
                System.out.println("签名摘要："+Hex.toHexString(sesSignature.getToSign().getDataHash().getOctets()));
                System.out.println("原文摘要与签名里的摘要比对结果不一致");
            }
            }
            if (sesSignature.getTimeStamp()!=null){
                System.out.println("有时间戳");
            }
            System.out.println();
            System.out.println();
        }




    }


    public void sign1(String filePath, String  savePathName,String signPath,String uiKeyIndex,String certPath, String keyPath,
                      MakeSignature.CryptoStandard subfilter, String reason, String location) throws GeneralSecurityException, IOException, DocumentException, WTXTException {

        final PdfReader reader = new PdfReader(filePath);
        final FileOutputStream os = new FileOutputStream(savePathName);
        // 创建签章工具PdfStamper ,最后一个boolean参数是否允许被追加签名
        PdfStamper stamper = PdfStamper.createSignature(reader, os, '\0', null, true);
        // 获取数字签章属性对象，设定数字签章的属性
        PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
        appearance.setReason(reason);
        appearance.setLocation(location);
        // 设置签名的位置，页码，签名域名称，多次追加签名的时候，签名预名称不能一样
        // 签名的位置，是图章相对于pdf页面的位置坐标，原点为pdf页面左下角
        // 四个参数的分别是，图章左下角x，图章左下角y，图章右上角x，图章右上角y
        appearance.setVisibleSignature(new Rectangle(200, 200, 300, 300), 1, appearance.getNewSigName());
        // 设置图章的显示方式，如下选择的是只显示图章（还有其他的模式，可以图章和签名描述一同显示）
        Image image = Image.getInstance(signPath);

        appearance.setSignatureGraphic(image);

        appearance.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);
        appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);
        // 使用外部签名容器，由密钥设备完成签名
        ExternalSignatureContainer external = new ExternalSignatureContainer() {
            public byte[] sign(InputStream data) throws GeneralSecurityException {
                try {
                    byte[] s = toByteArray(data);
                    // 通过指定算法提供者来对数据进行签名
                    byte[] signMessage = sm2CoSignPdfP7(Integer.parseInt(uiKeyIndex),s,new WTXTEccSignatureBlob());
                    return signMessage;
                } catch (Exception e) {
                    System.out.println("111111");
                    throw new GeneralSecurityException(e);
                }
            }

            public void modifySigningDictionary(PdfDictionary signDic) {
                // Marks the signature with the SM2 filter and subfilter instead of the Adobe
                // defaults.
                signDic.put(PdfName.FFILTER, new PdfName("GM.PKILite"));
                signDic.put(PdfName.SUBFILTER, new PdfName("GM.sm2seal"));
            }
        };
// 调用的是itext的另外一个方法，对签名域加签，把ExternalSignatureContainer 传递进去
        MakeSignature.signExternalContainer(appearance, external, 800000);
    }

    public static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
        }
        return output.toByteArray();
    }

    //使用V4版产生电子印章
    public void build(Certificate cert, String picPath, String keyIndex, String outsealPath,java.util.Date date)
            throws GeneralSecurityException,IOException, WTXTException {
        // inJustDecodeBounds reads only the size and MIME type without decoding pixels. If the
        // file cannot be decoded, the MIME type is null and the size is -1.
        BitmapFactory.Options opts=new BitmapFactory.Options();
        opts.inJustDecodeBounds=true;
        BitmapFactory.decodeFile(picPath,opts);
        String pictypes = opts.outMimeType;
        int height = opts.outHeight;
        int width = opts.outWidth;

        // 1.创建印章制作者信息:只有单个证书，先将证书编码放入ASN1EncodableVector，在根据其创建SES_CertList对象
        ASN1EncodableVector certListV = new ASN1EncodableVector(1);
        certListV.add(new DEROctetString(cert.getEncoded()));
        SES_CertList certList = SES_CertList.getInstance(SES_ESPropertyInfo.CertListType, new DERSequence(certListV));
        // 2.创建印章头信息【V4】：创建印章头信息对象，便于后继配置印章信息中
        SES_Header header = new SES_Header(SES_Header.V4, new DERIA5String("OFDR&WTest"));
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, 2);
        calendar.getTime();
        // 3.创建印章属性信息：创建印章基本属性信息对象，便于后继配置印章信息中
        SES_ESPropertyInfo property = new SES_ESPropertyInfo()
                .setType(new ASN1Integer(3))
                .setName(new DERUTF8String("OFD R&W 测试用印章"))
                .setCertListType(SES_ESPropertyInfo.CertListType)
                .setCertList(certList)
                .setCreateDate(new ASN1GeneralizedTime(new java.util.Date()))
                .setValidStart(new ASN1GeneralizedTime(new java.util.Date()))
                .setValidEnd(new ASN1GeneralizedTime(date));
        // 4.创建印章图片信息：创建印章图片信息对象，便于后继配置印章信息中
        SES_ESPictrueInfo picture = new SES_ESPictrueInfo()
                .setType(pictypes)
                .setData(Files.readAllBytes(Paths.get(picPath)))
                .setWidth(width)
                .setHeight(height);
        // 5.按以上各对象信息，创建印章信息对象：独立创建印章信息对象为后继印章签名传递数据
        SES_SealInfo sealInfo = new SES_SealInfo()
                .setHeader(header)
                .setEsID(new DERIA5String(UUID.randomUUID().toString().replace("-", "")))
                .setProperty(property)
                .setPicture(picture);
        // 6.对印章信息对象数据进行签名：采用与属性相同的签名机制，并最终生成印章对象数据
        byte[] signedValue = sm2CoSignPdf(Integer.parseInt(keyIndex),sealInfo.getEncoded(ASN1Encoding.DER),new WTXTEccSignatureBlob());
        SESeal eseal = new SESeal()
                .seteSealInfo(sealInfo)
                .setCert(cert)
                .setSignAlgID(GMObjectIdentifiers.sm2sign_with_sm3)
                .setSignedValue(signedValue);
        // 7.印章对象导出成文件，以便后继读取验证
        Path path = Paths.get(outsealPath);
        Files.write(path, eseal.getEncoded(ASN1Encoding.DER));
        System.out.println(">> V4版本印章存储于: " + path.toAbsolutePath().toAbsolutePath());
    }

    /**
     * Accepts a 64-byte X||Y key, or a 65-byte key whose first byte is skipped. Each 32-byte
     * coordinate is right-aligned in a 64-byte field with leading zeros. Any other length leaves
     * both coordinates all zero.
     */
    private static WTXTEccPublicKeyBlob getPublicKeyByRawKey(byte[] bRawKey) {
        WTXTEccPublicKeyBlob publicKey = new WTXTEccPublicKeyBlob();
        byte[] xCoord = new byte[64];
        byte[] yCoord = new byte[64];
        int len = bRawKey.length;
        if (len == 64) {
            for (int i = 0; i < 32; i++){
                xCoord[i] = 0;
                xCoord[i + 32] = bRawKey[i];
                yCoord[i] = 0;
                yCoord[i + 32] = bRawKey[i + 32];
            }
        }
        else if (len == 65) {
            for (int i = 0; i < 32; i++)
            {
                xCoord[i] = 0;
                xCoord[i + 32] = bRawKey[i + 1];
                yCoord[i] = 0;
                yCoord[i + 32] = bRawKey[i + 33];
            }
        }
        publicKey.setBitLen(256);
        publicKey.setXCoordinate(xCoord);
        publicKey.setYCoordinate(yCoord);
        return publicKey;
    }
    /**
     * A 65-byte input loses its first byte. Any other input must hold at least 64 bytes, of which
     * only the first 64 are used.
     */
    private static WTXTEccPublicKeyBlob getPublicKeyByByte(byte[] bufByteArray)
    {
        WTXTEccPublicKeyBlob publicKey = new WTXTEccPublicKeyBlob();
        //可能有0x04开头，去掉0x04
        byte[] rawKey = new byte[64];

        if (bufByteArray.length == 65) {
            System.arraycopy(bufByteArray, 1, rawKey, 0, 64);
            bufByteArray = rawKey;
        }

        byte[] xCoord = new byte[64];
        Arrays.fill(xCoord, (byte) 0);
        System.arraycopy(bufByteArray, 0, xCoord, 32, 32);
        byte[] yCoord = new byte[64];
        Arrays.fill(yCoord, (byte) 0);
        System.arraycopy(bufByteArray, 32, yCoord, 32, 32);

        publicKey.setXCoordinate(xCoord);
        publicKey.setYCoordinate(yCoord);
        publicKey.setBitLen(32 * 8);
        return publicKey;
    }
    /**
     * Returns {1-based start in word, match length}, or null. From each start i (fromWord is
     * 1-based), word is compared with text starting at text index wordLength-1. A match counts
     * only if it runs to the end of word or of text. Example: word "abcdef", text "xcde",
     * wordLength 2 and fromWord 1 give {3, 3}.
     */
    public int[] getTextContainWordInfo(
            String text ,String word,int fromWord,int wordLength) {
        char[] wordChars = word.toCharArray();
        char[] textChars = text.toCharArray();
        int indexReturn = 0;
        int lengthReturn = 0;
        for (int i = fromWord-1; i < wordChars.length; i++){
            int endi = -1;
            int matchindex = -1;
            int j;
            for (j=wordLength-1; j<textChars.length; j++){
                matchindex = i+j-wordLength+1;
                if (wordChars[matchindex] == textChars[j]){
                    if (matchindex < wordChars.length-1)
                        continue;
                    else{
                        endi = matchindex;
                        break;
                    }
                }
                else
                    break;
            }
            // 文本已全部比对完，匹配结束于最后比对的位置
            if (j >= textChars.length)
                endi = matchindex;
            if (endi < 0)
                continue;
            else{
                indexReturn = i;
                lengthReturn = endi-i+1;
                break;
            }
        }
        if (lengthReturn > 0){
            return new int[]{indexReturn+1,lengthReturn};
        }
        else
            return null;
    }

    public static String getCrlUrl(X509Certificate cert) throws CertificateException, IOException {

        // The extension value arrives wrapped in an OCTET STRING, so it is decoded twice. A
        // certificate without the extension fails here.
        byte[] extPoints = cert.getExtensionValue(Extension.cRLDistributionPoints.getId());

        ASN1OctetString value = (ASN1OctetString) new ASN1InputStream(new ByteArrayInputStream(extPoints)).readObject();
        CRLDistPoint dist = CRLDistPoint.getInstance(new ASN1InputStream(new ByteArrayInputStream(value.getOctets())).readObject());

        String crlUrl = null;
        DistributionPoint crlDistributionPoint = null;
        DistributionPoint[] arraypoint = dist.getDistributionPoints();
        for (DistributionPoint arraypoint1 : arraypoint) {
            crlDistributionPoint = arraypoint1;
            DistributionPointName distributionPointName = crlDistributionPoint.getDistributionPoint();
            // Only fullName distribution points (type 0) are searched, and within them only URI
            // names (tag 6).
            if (!(distributionPointName.getType() == 0)) {
                continue;
            }
            //取出获得CRL Distribution Points的所有GeneralName数组
            GeneralName[] generalNames = ((GeneralNames) distributionPointName.getName()).getNames();
            for (GeneralName generalName : generalNames) {
                if (!(generalName.getTagNo() == 6)) {
                    continue;
                }
                crlUrl = DERIA5String.getInstance((ASN1TaggedObject) generalName.toASN1Primitive(), false).getString();
                // Returns the first non-LDAP URI. If only LDAP URIs exist, the last one seen is
                // returned; null if there are none.
                if (!crlUrl.startsWith("ldap")) {
                    return crlUrl;
                }
            }
        }
        return crlUrl;
    }

    private static CRL getCRLByUrl(String crlUrl) throws IOException, CertificateException, CRLException {
        // A null URL, such as the result when getCrlUrl finds nothing, gives no CRL rather than an
        // error.
        if (crlUrl == null) {
            return null;
        } else {
            URL url = new URL(crlUrl);
            InputStream crlStream = url.openConnection().getInputStream();
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            CRL crl = cf.generateCRL(crlStream);
            return crl;
        }
    }

    public static byte[] readInputStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bos = null;
        byte[] bytes = null;
        try {
            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = inputStream.read(buffer);
            while (len != -1) {
                bos.write(buffer, 0, len);
                len = inputStream.read(buffer);
            }
            bos.flush();
            bytes = bos.toByteArray();
        } finally {
            // This method closes the stream it was given; toByteArray does not.
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return bytes;
    }

    //批量盖章基础方法
    public Map<String, String> sealBatchStamp(String installedPath, float imgScale1, float imgScale2, int[] pages, Image image, String type, float imageWidth, float imageHeight) throws IOException, DocumentException,GeneralSecurityException, WTXTException {
        int signMaxLength = 80000;
        // pages must hold at least one entry; an empty array fails at pages[pageLen - 1].
        int pageLen = pages.length;
        // 创建一个输出流对象
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // 读取文件
        PdfReader reader = new PdfReader(installedPath);
        // 创建签章工具 最后一个boolean参数是否允许被追加签名
        PdfStamper stamper = PdfStamper.createSignature(reader, byteArrayOutputStream, '\0', null, true);
        PdfWriter writer = stamper.getWriter();
        //设置签章的图片
        image.setAbsolutePosition(0, 0);
        System.out.println(imageWidth);
        System.out.println(imageHeight);

        List<PdfFormField> array = new ArrayList<PdfFormField>();
        //循环添加空签
        for (int y = 0; y < pageLen - 1; y++) {
            int page = pages[y];
            Rectangle pageSize = reader.getPageSize(page);
            float height = pageSize.getHeight();
            float width = pageSize.getWidth();
            //获取该页的高度宽度
            float xOffset = imgScale1;
            float yOffset = imgScale2;
            // Centres the image on a fraction of the page size. For example, a width of 595,
            // imgScale1 of 0.5 and imageWidth of 100 give x1 = 247.5 and x2 = 347.5.
            float x1 = width * xOffset - (imageWidth / 2);
            float y1 = height * yOffset - (imageHeight / 2);
            float x2 = width * xOffset + (imageWidth / 2);
            float y2 = height * yOffset + (imageHeight / 2);
            Rectangle rectangle = new Rectangle(x1, y1, x2, y2);
            //以rectangle大小创建空签章
            PdfFormField sig = PdfFormField.createSignature(writer);
            sig.setFieldName(UUID.randomUUID().toString());
            sig.setWidget(rectangle, PdfAnnotation.HIGHLIGHT_OUTLINE);
            // Printable and locked, so the field is printed and cannot be moved or deleted.
            sig.setFlags(PdfAnnotation.FLAGS_PRINT | PdfAnnotation.FLAGS_LOCKED);

            // The appearance is imageWidth by imageHeight, and the image was positioned at (0,0),
            // so it fills the box from its lower-left corner.
            PdfAppearance pdfApp = PdfAppearance.createAppearance(stamper.getWriter(), imageWidth, imageHeight);
            pdfApp.setColorStroke(new BaseColor(255, 255, 255));
            pdfApp.setColorFill(new BaseColor(255, 255, 255));
            pdfApp.addImage(image);
            sig.setAppearance(PdfAnnotation.APPEARANCE_NORMAL, pdfApp);
            sig.setPage(pages[y]);
            array.add(sig);
        }

        PdfSignatureAppearance signatureAppearance = stamper.getSignatureAppearance();
        signatureAppearance.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);
        signatureAppearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);
        //签名原因
        signatureAppearance.setReason("测试");
        //签名地址
        signatureAppearance.setLocation("127.0.0.1");

        Rectangle pageSize1 = reader.getPageSize(pages[pageLen - 1]);
        float height = pageSize1.getHeight();
        float width = pageSize1.getWidth();
        String uuid = UUID.randomUUID().toString().replaceAll("-", "");
        //签章位置缩放
        float xOffset = imgScale1;
        float yOffset = imgScale2;
        float x1 = width * xOffset - (imageWidth / 2);
        float y1 = height * yOffset - (imageHeight / 2);
        float x2 = width * xOffset + (imageWidth / 2);
        float y2 = height * yOffset + (imageHeight / 2);

        signatureAppearance.setVisibleSignature(new Rectangle(x1, y1, x2, y2), pages[pageLen - 1], uuid);
        signatureAppearance.setSignatureGraphic(Image.getInstance(image));
        //添加空白签章

        ExternalBlankSignatureContainer external;
        // Picks the filter and subfilter for the signature dictionary. Any type other than "SM2"
        // falls back to the PKCS#7 detached pair.
        if (type.equals("RSA")) {
            external = new ExternalBlankSignatureContainer(new PdfName("Adobe.PPKLite"), new PdfName("adbe.pkcs7.detached"));
        } else if (type.equals("SM2")) {
            external = new ExternalBlankSignatureContainer(new PdfName("GM.PKILite"), new PdfName("GM.sm2seal"));
        } else {
            external = new ExternalBlankSignatureContainer(new PdfName("Adobe.PPKLite"), new PdfName("adbe.pkcs7.detached"));
        }

        // Because preClose and close are called directly, the crypto dictionary has to be built
        // here and handed to the appearance.
        PdfSignature dic = new PdfSignature(null, null);
        dic.setReason(signatureAppearance.getReason());
        dic.setLocation(signatureAppearance.getLocation());
        dic.setSignatureCreator(signatureAppearance.getSignatureCreator());
        dic.setContact(signatureAppearance.getContact());
        dic.setDate(new PdfDate(signatureAppearance.getSignDate()));
        external.modifySigningDictionary(dic);
        signatureAppearance.setCryptoDictionary(dic);

        HashMap exc = new HashMap();
        // The hex-encoded /Contents placeholder takes two characters per byte plus the two angle
        // brackets: 80000 * 2 + 2 = 160002.
        exc.put(PdfName.CONTENTS, new Integer((signMaxLength * 2) + 2));
        PdfIndirectReference indirectReference = writer.getPdfIndirectReference();
        // Builds a reference whose object number is a fresh writer reference shifted by
        // pages.length. Every blank field gets it as /V, so it only lands on the signature
        // dictionary if exactly that many objects are numbered before the dictionary is written.
        // Adding or removing objects in between makes these fields point at the wrong object.
        PdfIndirectReference1 pdfIndirectReference1 = new PdfIndirectReference1(indirectReference.type(), indirectReference.getNumber() + pages.length, indirectReference.getGeneration());

        // Attaches the blank fields only now, after the shared /V reference exists. The last
        // page's field is created by setVisibleSignature instead.
        for (int k = 0; k < pageLen - 1; k++) {
            PdfFormField sig = array.get(k);
            sig.put(PdfName.V, pdfIndirectReference1);
            stamper.addAnnotation(sig, pages[k]);
        }
        // Reserves the /Contents space and fixes the byte ranges. Only after this does
        // getRangeStream return the bytes to be signed.
        signatureAppearance.preClose(exc);

        // A blank container produces no real signature, so the file is saved with a zero-filled
        // placeholder and the digest below is returned for signing elsewhere.
        byte[] sign = external.sign(signatureAppearance.getRangeStream());

        // The signature must fit in the reserved space. It is zero-padded to exactly signMaxLength
        // bytes so the hex string fills the 160002 characters reserved by preClose.
        if (signMaxLength < sign.length) {
            throw new IOException("Not enough space");
        }
        byte[] paddedSig = new byte[signMaxLength];
        System.arraycopy(sign, 0, paddedSig, 0, sign.length);
        PdfDictionary dic2 = new PdfDictionary();
        dic2.put(PdfName.CONTENTS, new PdfString(paddedSig).setHexWriting(true));
        // Writes the finished document into byteArrayOutputStream. This must run before the bytes
        // are read out for "pdfbyte".
        signatureAppearance.close(dic2);

        WTXTHandle pHashHandle = new WTXTHandle();

        // The digest is taken over the byte ranges outside /Contents, through the key device's
        // hash handle. The handle is closed once the digest is read.
        imp.WTXT_HashInit(0, null, new byte[0], pHashHandle);
        InputStream is = signatureAppearance.getRangeStream();
        byte[] digest = imp.WTXT_Hash(pHashHandle, CertModul.toByteArray(is));

        imp.WTXT_CloseHandle(pHashHandle);
        String s = Base64.encodeToString(digest, Base64.DEFAULT);

        Map<String, String> map = new HashMap<String, String>();
        map.put("digest", s);
        map.put("pdfbyte", Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
        map.put("fieldname", signatureAppearance.getFieldName());
        return map;

    }

    /**
     * 一次签章签多个位置
     * 
     * @param src     待签文件
     * @param s       签章中心高度占页高度比例
     * @param pages   台签页数组
     * @param images  台签图片数组
     * @param keytype 密钥类型
     * @param width   签章域宽（未使用）
     * @param height  签章域高
     * @return 摘要、签章后的 PDF 及签名域名
     * @throws IOException
     * @throws DocumentException
     * @throws GeneralSecurityException
     * @throws WTXTException
     */
    public Map<String, String> sealBatchStampWithImg(String src, float s, int[] pages, Image[] images, String keytype,
            float width, float height)
            throws IOException, DocumentException, GeneralSecurityException, WTXTException {
        // pages and images are read by the same index and the last entry of each goes to the
        // visible signature; an empty array fails on index -1.
        int signaturepagenum = pages.length;

        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        PdfReader reader = new PdfReader(src);// 原文件
        // Append mode writes an incremental update, so earlier revisions and signatures stay
        // intact; '\0' keeps the source PDF version.
        PdfStamper stp = PdfStamper.createSignature(reader, bo, '\0', null, true);// 目标文件
        PdfWriter pw = stp.getWriter();
        List<PdfFormField> siglist = new ArrayList<PdfFormField>();
        // 除最后一个外，每个位置各建一个签名域，最后一个由签名外观生成
        for (int i = 0; i < signaturepagenum - 1; i++) {
            images[i].setAbsolutePosition(0, 0);
            // 创建签名域
            Rectangle rect;
            Rectangle psize = reader.getPageSize(pages[i]);
            float pheight = psize.getHeight();
            float fwidth = psize.getWidth();
            System.out.println(fwidth - images[i].getWidth());
            System.out.println(images[i].getWidth());
            float baseheight = (pheight) * s;
            // Each box sits flush against the right page edge and is centred vertically at s of
            // the page height. Example: a 595 x 842 page, s = 0.5, image width 100, height 80
            // gives centre 421 and a box from (495, 381) to (595, 461).
            rect = new Rectangle(fwidth - images[i].getWidth(), baseheight - height / 2,
                    fwidth, baseheight + (height / 2));
            PdfFormField signature = PdfFormField.createSignature(pw);
            // 设置签名域名称
            signature.setFieldName(UUID.randomUUID().toString());
            // 设置标注
            signature.setWidget(rect, PdfAnnotation.HIGHLIGHT_OUTLINE);
            // Print keeps the stamp on paper; Locked stops viewers from moving or resizing the
            // widget.
            signature.setFlags(PdfAnnotation.FLAGS_PRINT | PdfAnnotation.FLAGS_LOCKED);
            PdfAppearance pa = PdfAppearance.createAppearance(stp.getWriter(), images[i].getWidth(), height);
            pa.setColorStroke(new BaseColor(255, 255, 255));
            pa.setColorFill(new BaseColor(255, 255, 255));
            pa.addImage(Image.getInstance(images[i]));
            signature.setAppearance(PdfAnnotation.APPEARANCE_NORMAL, pa);
            signature.setPage(pages[i]);
            siglist.add(signature);
        }
        // 构建签名域
        images[images.length - 1].setAbsolutePosition(0, 0);
        PdfSignatureAppearance sap = stp.getSignatureAppearance();
        sap.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);
        sap.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);
        sap.setReason("测试");
        sap.setLocation("127.0.0.1");
        Rectangle psize = reader.getPageSize(pages[signaturepagenum - 1]);
        float pheight = psize.getHeight();
        float fwidth = psize.getWidth();
        String fieldName = UUID.randomUUID().toString().replaceAll("-", "");
        float baseheight = (pheight) * s;
        sap.setVisibleSignature(new Rectangle(fwidth - images[images.length - 1].getWidth(),
                baseheight - height / 2, fwidth, baseheight + (height / 2)), pages[signaturepagenum - 1], fieldName);
        sap.setSignatureGraphic(Image.getInstance(images[images.length - 1]));
        ExternalBlankSignatureContainer external;
        // Any keytype other than RSA or SM2 falls back to the RSA filter pair; a null keytype
        // throws here.
        if (keytype.equals("RSA")) {
            external = new ExternalBlankSignatureContainer(new PdfName("Adobe.PPKLite"),
                    new PdfName("adbe.pkcs7.detached"));
        } else if (keytype.equals("SM2")) {
            external = new ExternalBlankSignatureContainer(new PdfName("GM.PKILite"), new PdfName("GM.sm2seal"));
        } else {
            external = new ExternalBlankSignatureContainer(new PdfName("Adobe.PPKLite"),
                    new PdfName("adbe.pkcs7.detached"));
        }
        PdfSignature dic = new PdfSignature(null, null);
        dic.setReason(sap.getReason());
        dic.setLocation(sap.getLocation());
        dic.setSignatureCreator(sap.getSignatureCreator());
        dic.setContact(sap.getContact());
        dic.setDate(new PdfDate(sap.getSignDate()));
        external.modifySigningDictionary(dic);
        sap.setCryptoDictionary(dic);
        HashMap<PdfName, Integer> exc = new HashMap<PdfName, Integer>();
        // Reserve 160000 hex characters plus the two angle brackets for Contents, which is exactly
        // the 80000 bytes padded below, since each byte is written as two hex digits; change both
        // values together.
        exc.put(PdfName.CONTENTS, new Integer(160000 + 2));
        // 设置域链接
        PdfIndirectReference indirectReference = pw.getPdfIndirectReference();
        // V must name the signature dictionary that preClose writes, but that object does not
        // exist yet, so its number is computed as the next reference plus the number of positions.
        // Creating more objects before preClose moves the real number and breaks the link.
        PdfIndirectReference1 m = new PdfIndirectReference1(indirectReference.type(),
                indirectReference.getNumber() + pages.length, indirectReference.getGeneration());
        for (int i = 0; i < signaturepagenum - 1; i++) {
            PdfFormField signature = siglist.get(i);
            signature.put(PdfName.V, m);
            stp.addAnnotation(signature, pages[i]);
        }
        // 构建签名域
        sap.preClose(exc);
        int contentEstimated = 80000;
        // The blank container yields an empty signature, so Contents becomes a zero-filled
        // placeholder; the caller gets the digest and field name to fill it later.
        byte[] sign = external.sign(sap.getRangeStream());
        // A container larger than the reserved 80000 bytes cannot be written into the placeholder,
        // so it fails here.
        if (contentEstimated < sign.length)
            throw new IOException("Not enough space");
        byte[] outc = new byte[contentEstimated];
        System.arraycopy(sign, 0, outc, 0, sign.length);
        PdfDictionary dic2 = new PdfDictionary();
        dic2.put(PdfName.CONTENTS, new PdfString(outc).setHexWriting(true));
        sap.close(dic2);
        // 签章结束
        WTXTHandle hashHandle = new WTXTHandle();
        // hash
        imp.WTXT_HashInit(0, null, new byte[0], hashHandle);
        // The digest covers the signed byte ranges, meaning the whole output except the Contents
        // placeholder.
        byte[] byteHash = imp.WTXT_Hash(hashHandle, toByteArray(sap.getRangeStream()));
        imp.WTXT_CloseHandle(hashHandle);
        String digest = Base64.encodeToString(byteHash, Base64.DEFAULT);
        Map<String, String> map = new HashMap<>();
        map.put("digest", digest);
        map.put("pdfbyte", Base64.encodeToString(bo.toByteArray(), Base64.DEFAULT));
        map.put("fieldname", sap.getFieldName());
        return map;
    }

    /**
     * 关键字签名
     * 
     * @param src      PDF 本地文件路径
     * @param rects    所有要签章的对象
     * @param image    章
     * @param alg      签名算法
     * @param signW    签章宽
     * @param signH    签章高
     * @return 摘要、签章后的 PDF 及签名域名
     * @throws IOException
     * @throws DocumentException
     * @throws GeneralSecurityException
     * @throws WTXTException
     */
    public Map<String, String> sealBatchStampWithKeyWords(String src, List<RectangleCentre> rects, Image image, String alg, float signW, float signH)
            throws IOException, DocumentException, GeneralSecurityException, WTXTException {
        //--- 准备要签章的文件
        int signaturepagenum = rects.size();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        PdfReader reader = new PdfReader(src);// 原文件
        PdfStamper stp = PdfStamper.createSignature(reader, bo, '\0', null, true);// 目标文件
        PdfWriter pw = stp.getWriter();
        // One image serves every position, so its position is reset once here rather than per
        // position.
        image.setAbsolutePosition(0, 0);
        System.out.println(signW);
        System.out.println(signH);
        List<PdfFormField> siglist = new ArrayList<>();
        // 除最后一个外，每个位置各建一个签名域，最后一个由签名外观生成
        for (int i = 0; i < signaturepagenum - 1; i++) {
            RectangleCentre rectangleCentre = rects.get(i);
            // 创建签名域
            Rectangle rect;
            Rectangle psize = reader.getPageSize(rectangleCentre.getPage());
            float pheight = psize.getHeight();
            float fwidth = psize.getWidth();
            // signW and signH are truncated to whole points for the box, e.g. 120.7 becomes 120,
            // while the appearance below keeps the float size.
            rect = rectangleCentre.getRectangle(image, (int) signW, (int) signH);
            PdfFormField signature = PdfFormField.createSignature(pw);
            // 设置签名域名称
            signature.setFieldName(UUID.randomUUID().toString());
            // 设置标注
            signature.setWidget(rect, PdfAnnotation.HIGHLIGHT_OUTLINE);
            signature.setFlags(PdfAnnotation.FLAGS_PRINT | PdfAnnotation.FLAGS_LOCKED);
            PdfAppearance pa = PdfAppearance.createAppearance(stp.getWriter(), signW, signH);
            pa.setColorStroke(new BaseColor(255, 255, 255));
            pa.setColorFill(new BaseColor(255, 255, 255));
            pa.addImage(image);
            signature.setAppearance(PdfAnnotation.APPEARANCE_NORMAL, pa);
            signature.setPage(rectangleCentre.getPage());
            siglist.add(signature);
        }
        // 构建签名域
        PdfSignatureAppearance sap = stp.getSignatureAppearance();
        sap.setCertificationLevel(PdfSignatureAppearance.NOT_CERTIFIED);
        sap.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC);
        sap.setReason("测试");
        sap.setLocation("127.0.0.1");

        RectangleCentre rectangleCentre = rects.get(signaturepagenum - 1);
        // 创建签名域
        Rectangle psize = reader.getPageSize(rectangleCentre.getPage());
        float pheight = psize.getHeight();
        float fwidth = psize.getWidth();
        String fieldName = UUID.randomUUID().toString().replaceAll("-","");
        sap.setVisibleSignature(rectangleCentre.getRectangle(image, (int) signW, (int) signH), rectangleCentre.getPage(), fieldName);
        sap.setSignatureGraphic(Image.getInstance(image));
        ExternalBlankSignatureContainer external;
        if(alg.equals("RSA")) {
            external = new ExternalBlankSignatureContainer(new PdfName("Adobe.PPKLite"), new PdfName("adbe.pkcs7.detached"));
        } else if(alg.equals("SM2")) {
            external = new ExternalBlankSignatureContainer(new PdfName("GM.PKILite"), new PdfName("GM.sm2seal"));
        } else {
            external = new ExternalBlankSignatureContainer(new PdfName("Adobe.PPKLite"), new PdfName("adbe.pkcs7.detached"));
        }
        PdfSignature dic = new PdfSignature(null, null);
        dic.setReason(sap.getReason());
        dic.setLocation(sap.getLocation());
        dic.setSignatureCreator(sap.getSignatureCreator());
        dic.setContact(sap.getContact());
        dic.setDate(new PdfDate(sap.getSignDate()));
        external.modifySigningDictionary(dic);
        sap.setCryptoDictionary(dic);
        HashMap<PdfName, Integer> exc = new HashMap<PdfName, Integer>();
        exc.put(PdfName.CONTENTS, new Integer(160000 + 2));
        // 设置域链接
        PdfIndirectReference indirectReference = pw.getPdfIndirectReference();
        // Same derived object number as above, offset by the number of rectangles; objects created
        // before preClose shift it.
        PdfIndirectReference1 m = new PdfIndirectReference1(indirectReference.type(),
        indirectReference.getNumber() + rects.size(), indirectReference.getGeneration());
        for (int i = 0; i < signaturepagenum - 1; i++) {
            RectangleCentre rectangleCentre1 = rects.get(i);
            PdfFormField signature = siglist.get(i);
            signature.put(PdfName.V, m);
            stp.addAnnotation(signature, rectangleCentre1.getPage());
        }
        // 构建签名域
        sap.preClose(exc);
        int contentEstimated = 80000;
        // Empty container output leaves an all-zero placeholder for a later signing step.
        byte[] sign = external.sign(sap.getRangeStream());
        // Fits only if the container is no larger than the 80000 bytes reserved as 160002 hex
        // characters.
        if (contentEstimated < sign.length)
            throw new IOException("Not enough space");
        byte[] outc = new byte[contentEstimated];
        System.arraycopy(sign, 0, outc, 0, sign.length);
        PdfDictionary dic2 = new PdfDictionary();
        dic2.put(PdfName.CONTENTS, new PdfString(outc).setHexWriting(true));
        sap.close(dic2);

        // 签章结束
        WTXTHandle hashHandle = new WTXTHandle();

        //hash
        imp.WTXT_HashInit(0, null, new byte[0], hashHandle);
        byte[] byteHash = imp.WTXT_Hash(hashHandle, toByteArray(sap.getRangeStream()));
        imp.WTXT_CloseHandle(hashHandle);
        String digest = Base64.encodeToString(byteHash, Base64.DEFAULT);
        Map<String, String> map = new HashMap<>();
        map.put("digest", digest);
        map.put("pdfbyte", Base64.encodeToString(bo.toByteArray(), Base64.DEFAULT));
        map.put("fieldname", sap.getFieldName());
        return map;
    }

    // 以非受检方式重新抛出任意异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so T is inferred as RuntimeException at the call site and checked
        // exceptions pass undeclared; the return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
