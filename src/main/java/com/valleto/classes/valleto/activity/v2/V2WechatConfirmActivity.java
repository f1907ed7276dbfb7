/*
 * Final step of WeChat binding: shows the WeChat profile next to the currently stored student. On
 * confirm, the bind response passed in as "response-text" decides where to go next. The response
 * is parsed only when the button is tapped, and its device list picks the path.
 */
package com.valleto.classes.valleto.activity.v2;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.ValleToApplication;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.DeviceModel;
import com.valleto.classes.valleto.model.Student;
import com.valleto.classes.valleto.model.wechat.WechatResponse;
import com.valleto.classes.valleto.model.wechat.WechatUser;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;
import com.valleto.classes.valleto.view.RoundImageView;

import java.lang.reflect.Type;
import java.util.List;

public class V2WechatConfirmActivity extends BaseActivity {
    private Button confirmButton;
    private RoundImageView wechatAvatar, avatarView;
    private TextView nameView, nicknameView;
    private Student student;
    private WechatUser wechatUser;
    /**
     * Raw bind response from the previous screen; parsed again on each confirm tap.
     */
    private String responseText;
    @Override
    protected void onViewClicked(int id) {
        switch (id) {
            case R.id.btn_wechat_bind_confirm:
                Type type = new TypeToken<BaseResponse<WechatResponse>>() {}.getType();
                BaseResponse<WechatResponse> response = GsonUtils.fromJsonStringType(responseText, type);

                List<DeviceModel> models = response.getData().getDevices();

                // With two or more devices (for example 2), local data for the current student is
                // cleared and the device removal dialog is shown; with 0 or 1, the screen goes
                // straight to home.
                if (models.size() >= 2) {
                    //直接清空旧的数据
                    ValleToApplication.getInstance().clearLocalData(this.getStudentId());
                    showDeleteDevice("提示", models);
                } else {
                    //跳转到主界面
                    finish();
                    Intent intent = new Intent(V2WechatConfirmActivity.this, V2HomeActivity.class);
                    // NEW_TASK combined with CLEAR_TASK empties the back stack, so Back from the
                    // home screen cannot return to the binding screens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    gotoActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void initView() {
        confirmButton = (Button) findViewById2(R.id.btn_wechat_bind_confirm);
        wechatAvatar = (RoundImageView) findViewById2(R.id.iv_wechat_headImage);
        nameView = (TextView) findViewById2(R.id.tv_wechat_name);
        avatarView = (RoundImageView) findViewById2(R.id.iv_avatar);
        nicknameView = (TextView) findViewById2(R.id.tv_nickname);

        //接收参数
        responseText = getStringExtra2("response-text");

        String userInfoJson = PreferenceUtils.getString2("wechat-userInfo");
        // The WeChat avatar and nickname come from the profile JSON saved under "wechat-userInfo".
        wechatUser = GsonUtils.fromJsonString(userInfoJson, WechatUser.class);

        wechatAvatar.setImageUrl(wechatUser.getHeadimgurl(), ImageCacheManager.getInstance().getImageLoader());
        nameView.setText(wechatUser.getNickname());


        //当前的用户信息
        student = BaseActivity.getStudentInfo();
        if (student != null) {
            String avatar = student.getAvatarUrl();
            avatarView.setImageUrl(avatar, ImageCacheManager.getInstance().getImageLoader());
            nicknameView.setText(student.getNickname());

        }

        setOnClickListeners(confirmButton);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.v2_activity_wechat_confirm;
    }
}
