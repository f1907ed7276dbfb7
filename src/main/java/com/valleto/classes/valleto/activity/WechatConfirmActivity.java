/*
 * Confirmation step after binding. It shows the WeChat avatar and nickname from the saved
 * "wechat-userInfo" preference next to the stored student's avatar and nickname. On confirm it
 * parses again the response text passed by the bind screen. With two or more devices on the
 * account, local data for the current student is cleared and a device deletion dialog is shown.
 * Otherwise the screen closes and Home opens as the root of a fresh task.
 */
package com.valleto.classes.valleto.activity;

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

public class WechatConfirmActivity extends BaseActivity {

    private Button confirmButton;
    private RoundImageView wechatHeadImage;
    private TextView wechatNameText;
    private RoundImageView avatarImage;
    private TextView nicknameText;
    private WechatUser wechatUser;
    private Student studentInfo;
    private String responseText;

    @Override
    protected void onViewClicked(final int id) {
        if (id == R.id.btn_wechat_bind_confirm) {
            //判断当前设备个数，若大于等于2个则删除设备，否则回到主界面。
            Type type = new TypeToken<BaseResponse<WechatResponse>>() {
            }.getType();
            BaseResponse<WechatResponse> result = GsonUtils.fromJsonStringType(responseText, type);
            List<DeviceModel> devices = result.getData().getDevices();
            // For example, 1 device goes straight to Home, while 2 or 3 devices open the deletion
            // dialog.
            if (devices.size() >= 2) {
                //主动清空下内存数据
                ValleToApplication.getInstance().clearLocalData(getStudentId());
                showDeleteDevice("提示", devices);
            } else {
                //回到主界面
                finish();
                Intent intent = new Intent(this, HomeActivity.class);
                // NEW_TASK together with CLEAR_TASK removes the earlier screens from the back
                // stack, so Back from Home does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                gotoActivity(intent);
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_wechat_confirm;
    }

    @Override
    protected void initView() {
        confirmButton = (Button) findViewById2(R.id.btn_wechat_bind_confirm);
        wechatHeadImage = (RoundImageView) findViewById2(R.id.iv_wechat_headImage);
        wechatNameText = (TextView) findViewById2(R.id.tv_wechat_name);
        avatarImage = (RoundImageView) findViewById2(R.id.iv_avatar);
        nicknameText = (TextView) findViewById2(R.id.tv_nickname);

        responseText = getStringExtra2("response-text");

        // The WeChat avatar and name come from this stored preference JSON, not from the server
        // response.
        wechatUser = GsonUtils.fromJsonString(PreferenceUtils.getString2("wechat-userInfo"), WechatUser.class);

        wechatHeadImage.setImageUrl(wechatUser.getHeadimgurl(), ImageCacheManager.getInstance().getImageLoader());
        wechatNameText.setText(wechatUser.getNickname());

        studentInfo = getStudentInfo();
        // The student side is filled only when stored info exists; otherwise those views keep
        // their layout defaults.
        if (studentInfo != null) {
            String avatar = studentInfo.getAvatarUrl();
            avatarImage.setImageUrl(avatar, ImageCacheManager.getInstance().getImageLoader());
            nicknameText.setText(studentInfo.getNickname());
        }

        setOnClickListeners(confirmButton);
    }
}
