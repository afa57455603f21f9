package zenraLio.SZT.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXCallbackActivity;

/**
 * <strong>微信登录、支付、分享</strong>需要回调此类，请确保此类路径不要修改<br>
 * 此类的实现需要依赖微信开放平台SDK提供的jar包文件，详细介绍请查看<br>
 * io.dcloud.feature.payment.weixin.AbsWXCallbackActivity文件源码<br>
 */

public class WXEntryActivity extends AbsWXCallbackActivity {

}
