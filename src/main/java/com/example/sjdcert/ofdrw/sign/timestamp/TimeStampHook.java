package com.example.sjdcert.ofdrw.sign.timestamp;

/**
 * 签名数据的时间戳服务接口。
 */
@FunctionalInterface
public interface TimeStampHook {

    /**
     * 获取信息摘要的时间戳
     *
     * @param messageDigest 信息摘要
     * @return 时间戳数据
     */
    byte[] apply(byte[] messageDigest);

}
