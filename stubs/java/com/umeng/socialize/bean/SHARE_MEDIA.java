/* Stand-in for Umeng share's platform list (Umeng is not served). */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Only five platforms here; Umeng's SHARE_MEDIA lists many more.
     */
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA
}
