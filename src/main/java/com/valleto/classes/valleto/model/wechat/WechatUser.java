package com.valleto.classes.valleto.model.wechat;

/**
 * The WeChat account as the server passes it on: unionid, nickname and avatar URL.
 */
public class WechatUser {
    private String unionid;
    private String nickname;
    private String headimgurl;

    public String getUnionid() {
        return unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
