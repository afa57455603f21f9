package com.example.sjdcert;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrelor.xtkey.wrapper.WTXTEccCipherBlob;
import com.belrelor.xtkey.wrapper.WTXTEccPublicKeyBlob;
import com.belrelor.xtkey.wrapper.WTXTException;
import com.belrelor.xtkey.wrapper.WTXTImplementation;
import com.belrelor.xtkey.wrapper.WTXTModuleInfo;
import com.belrelor.xtkey.wrapper.WTXTUserInfo;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CertModul extends UniModule {
    private WTXTImplementation imp;
    private String weburl = "https://test.cert-platform.example/dev-api";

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
                            }else{//CFCA标准重申
                                imp.WTXT_RequestCertCFCA(Integer.parseInt(uiKeyIndex),1,3,oldSerialNo,0);
                            }
                        }else{
                            //订单类型错误
                            callBackFail("订单类型错误", callback);
                            return;
                        }


                        byte[] cert = imp.WTXT_ReadCert(0,1);
                        X509Certificate x509Cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert));
                        Map<Object,Object> map = new HashMap<Object,Object>();
                        map.put("orderid",orderid);
                        map.put("serialNo",x509Cert.getSerialNumber().toString(16));
                        map.put("cert",Base64.encodeToString(cert, Base64.NO_WRAP));

                        SecretKey skey = new SecretKeySpec(websecret.getBytes("UTF-8"), "HmacSHA1");
                        mac = Mac.getInstance("HmacSHA1");
                        mac.init(skey);
                        String cerSign = toHexValue(mac.doFinal(JSON.toJSONString(map).getBytes("UTF-8")));//签名值
                        HttpClient.getUrlResult(weburl+"/jshr/yc/cert/install", webappId, cerSign, map, "POST");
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
                    imp.WTXT_ChangePassword("", szOldPassword, szNewPassword, retryCount);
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


                    byte[] cert = imp.WTXT_ReadCert(0,1);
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
                    HttpClient.getUrlResult(weburl+"/jshr/yc/cert/install", webappId, cerSign, map, "POST");
                    callBackSuccess(callback);
                } catch (WTXTException e) {
                    callBackFail("重置失败，错误码："+String.valueOf(e.getErrorCode()), callback);
                }catch (Exception e) {
                    callBackFail("重置失败", callback);
                }
            }
        }.start();
    }


}
