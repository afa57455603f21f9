package com.example.sjdcert;
import android.util.Base64;
import com.alibaba.fastjson.JSONObject;
import com.belrelor.xtkey.wrapper.Util;
import com.belrelor.xtkey.wrapper.WTXTEccCipherBlob;
import com.belrelor.xtkey.wrapper.WTXTEccSignatureBlob;
import com.belrelor.xtkey.wrapper.WTXTException;
import com.belrelor.xtkey.wrapper.WTXTHandle;
import com.belrelor.xtkey.wrapper.WTXTImplementation;
import com.belrelor.xtkey.wrapper.WTXTModuleInfo;
import com.itextpdf.text.pdf.security.MakeSignature;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

// 模块类，继承UniModule类，为JS提供方法
public class CertModul extends UniModule {

    private WTXTImplementation imp = null;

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
                    byte[] pCertData = imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex),Integer.parseInt("1"));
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
                    byte[] pCertData = imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex),Integer.parseInt("1"));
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
                    byte[] pCertData = imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex),Integer.parseInt("1"));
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
                    byte[] certBytes = imp.WTXT_ReadCert(0, 1);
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
                    byte[] pCertData = imp.WTXT_ReadCert(Integer.parseInt(uiKeyIndex),Integer.parseInt("1"));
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
}
