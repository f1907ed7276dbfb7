/*
 * Presents the forget-password entry screen, whose one wired click target opens
 * V2ForgetPassWordActivity with a "register-type" extra of 10. A result for request code 999 is
 * passed to handleLoginResponse as its "response-text" extra. A private helper posts bullet ids,
 * stores the returned expiry records through DownloadHelper for a given ciid, and then sets the
 * "sync21" preference flag.
 */
package com.valleto.classes.valleto.activity.v3;

import android.content.Intent;
import android.view.KeyEvent;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.ValleToApplication;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.v2.V2ForgetPassWordActivity;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.model.DownloadExpireInfo;
import com.valleto.classes.valleto.model.db.DownloadHelper;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class V3ForgetPasswordActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.v3_activity_forget_password;
    }

    @Override
    protected void onViewClicked(int viewId) {
        // Only tv_forget_password is handled; any other id falls through the switch with no
        // effect.
        switch (viewId) {
            case R.id.tv_forget_password:
                openV2ForgetPasswordActivity();
                break;
        }
    }

    private void openV2ForgetPasswordActivity() {
        // Opens the older forget-password screen through gotoActivity, tagging the intent with
        // register-type 10.
        Intent intent = new Intent(this, V2ForgetPassWordActivity.class);
        intent.putExtra("register-type", 10);
        gotoActivity(intent);
    }


    @Override
    protected void initView() {
        PreferenceUtils.getString2("username");
        PreferenceUtils.getString2("password");
        // Registering the listener here is what routes taps on tv_forget_password into
        // onViewClicked.
        setOnClickListeners(findViewById2(R.id.tv_forget_password));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 999 finishing with RESULT_OK is handled, and in that case data must be
        // non-null because its extra is read directly.
        if (999 == requestCode && resultCode == RESULT_OK) {
            handleLoginResponse(data.getStringExtra("response-text"));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen, and the event is still handed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Sends {"bulletIds": [...]} as a POST body; ciid is final because the response listener reads
     * it when the reply arrives.
     */
    private void syncBulletExpireTime(final int ciid, List<Integer> bulletIds) {
        String apiUrl = "https://learning.example/api/app/v1/bullet/expiretime";

        Map<String, Object> params = new HashMap<String, Object>();

        params.put("bulletIds", bulletIds);
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, apiUrl, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int respStatus = response.getInt("status");
                    String respData = response.getString("data");
                    // Only a status of 200 writes anything; a missing "status" or "data" key
                    // throws into the catch and leaves both the store and the "sync21" flag
                    // unchanged.
                    if (respStatus == 200) {
                        Type stype = new TypeToken<List<DownloadExpireInfo>>() {
                        }.getType();
                        List<DownloadExpireInfo> downloadExpireInfos = GsonUtils.fromJsonStringType(respData, stype);
                        // A null parse result skips the updates, but the flag below is still set.
                        if (downloadExpireInfos != null) {
                            for (DownloadExpireInfo downloadExpireInfo : downloadExpireInfos) {
                                DownloadHelper.updateDownloadExpireInfo(ciid, downloadExpireInfo);
                            }
                        }
                        PreferenceUtils.putValue("sync21", true);
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport or HTTP failures only show a toast; nothing is stored.
                ToastUtils.showToast("获取同步信息失败！");
            }
        });
        // Caching is off, so every sync goes to the network; the request runs on the application's
        // shared queue.
        request.setShouldCache(false);
        ValleToApplication.getInstance().addRequest(request);
    }

    private void noOp() {

    }
}
