/*
 * Pairs a WechatUser with a binding flag that starts false and changes only through setBinding.
 */
package com.valleto.classes.valleto.model.wechat;

public class WechatCallback {
    private WechatUser wechatUser;
    private boolean binding = false;

    public WechatUser getWechatUser() {
        return wechatUser;
    }

    public boolean isBinding() {
        return binding;
    }

    public void setBinding(boolean binding) {
        this.binding = binding;
    }

    public void setWechatUser(WechatUser wechatUser) {
        this.wechatUser = wechatUser;
    }
}
