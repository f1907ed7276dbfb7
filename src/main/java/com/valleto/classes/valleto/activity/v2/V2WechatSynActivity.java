/*
 * Greets the WeChat user from the profile saved under "wechat-userInfo" and offers two paths. One
 * path creates a new account by posting the user's unionId as JSON, then opens the home screen
 * with a cleared task. The other opens the screen for binding an existing email account.
 */
package com.valleto.classes.valleto.activity.v2;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.wechat.WechatUser;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;

import java.util.HashMap;
import java.util.Map;

public class V2WechatSynActivity extends BaseActivity {
    private View registerView, bindView;
    private NetworkImageView avatarView;
    private TextView nameView;

    @Override
    protected void onViewClicked(int id) {

        switch (id) {
            case R.id.v_wechat_register:
                registerAccount();
                break;
            case R.id.v_wechat_bind:
                //绑定已有账号
                Intent intent = new Intent(this, V2WechatBindActivity.class);
                gotoActivity(intent);
                break;
        }
    }

    @Override
    protected void initView() {
        registerView = findViewById2(R.id.v_wechat_register);
        bindView = findViewById2(R.id.v_wechat_bind);
        avatarView = (NetworkImageView) findViewById2(R.id.iv_wechat_avatar);
        nameView = (TextView) findViewById2(R.id.tv_wechat_name);

        setOnClickListeners(registerView, bindView);

        // The placeholder shows while the avatar loads or when its URL is null.
        avatarView.setDefaultImageResId(R.drawable.avatar);

        //微信用户信息
        String userInfoJson = PreferenceUtils.getString2("wechat-userInfo");
        WechatUser user = GsonUtils.fromJsonString(userInfoJson, WechatUser.class);

        avatarView.setImageUrl(user.getHeadimgurl(), ImageCacheManager.getInstance().getImageLoader());
        nameView.setText("Hi , " + user.getNickname());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.v2_activity_wechat_syn;
    }

    /**
     * 以微信用户信息为参数，在官网后台注册一个新用户
     */
    private void registerAccount() {
        // The profile is read again from preferences rather than kept from initView.
        String userInfoJson = PreferenceUtils.getString2("wechat-userInfo");
        WechatUser user = GsonUtils.fromJsonString(userInfoJson, WechatUser.class);

        Map<String, Object> map = new HashMap<>();
        // Only the unionId is sent, and sendPostJson posts the map as a JSON body.
        map.put("unionId", user.getUnionid());

        //使用nuxt的userBind
        String userBindUrl = "https://learning.example/api/nuxt/register/bind/defaultemail";

        sendPostJson(userBindUrl, map, new BaseResponseListener(this) {

            @Override
            protected void processResponse(String responseText) {
                //跳转到主界面
                finish();
                Intent intent = new Intent(V2WechatSynActivity.this, V2HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                gotoActivity(intent);
            }
        });
    }
}
