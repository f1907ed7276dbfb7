/*
 * Lets a WeChat user either bind an existing account through WechatBindActivity or register
 * through RegisterActivity with register-type 11. It also shows the WeChat avatar from the saved
 * "wechat-userInfo" preference. Both buttons only start the next screen; this one stays in the
 * back stack.
 */
package com.valleto.classes.valleto.activity;

import android.content.Intent;
import android.widget.Button;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.model.wechat.WechatUser;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;
import com.valleto.classes.valleto.view.RoundImageView;

public class WechatSynActivity extends BaseActivity {

    private Button registerButton;
    private Button bindButton;
    private RoundImageView profileImage;

    @Override
    protected void onViewClicked(final int id) {
        if (id == R.id.btn_wechat_bind) {
            //绑定账号
            gotoActivity(new Intent(this, WechatBindActivity.class));
        } else if (id == R.id.btn_wechat_register) {
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("register-type", 11);
            gotoActivity(intent);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_wechat_syn;
    }

    @Override
    protected void initView() {
        registerButton = (Button) findViewById2(R.id.btn_wechat_register);
        bindButton = (Button) findViewById2(R.id.btn_wechat_bind);
        profileImage = (RoundImageView) findViewById2(R.id.profile_image);
        setOnClickListeners(registerButton, bindButton);

        // The placeholder image is set before the URL is assigned.
        profileImage.setDefaultImageResId(R.drawable.avatar);
        // Parsed directly from the stored preference string; only the head image URL is used here.
        WechatUser wechatUser = GsonUtils.fromJsonString(PreferenceUtils.getString2("wechat-userInfo"), WechatUser.class);
        profileImage.setImageUrl(wechatUser.getHeadimgurl(), ImageCacheManager.getInstance().getImageLoader());
    }
}
