/*
 * Shows a real-name check form for the cached student, or in mode 1 the already-checked details.
 * In other modes, submitting encrypts the name and ID number with AesUtils and posts them. On a
 * passed check it sets the cached student's identification status to 1, stores masked copies of
 * both values and saves the student to preferences, then finishes with RESULT_OK. The no-ID-card
 * link closes this screen and opens CertificationUploadActivity in mode 2 instead. The description
 * text comes from preferences, with a built-in default.
 */
package com.valleto.classes.valleto.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.CheckResult;
import com.valleto.classes.valleto.utils.AesUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class CertificationActivity extends BaseActivity {

    private TextView nameView;
    private TextView passportView;
    private Button submitButton;
    private TextView descView;
    private TextView noIdCardView;

    private int certificationMode;
    private int courseId;

    private TextView cardLabelView;

    /**
     * Uses the text saved under "identificationDesc" when present, falling back to the default
     * text built in here.
     */
    public void showDescription(TextView v) {
        String defaultDesc = "实名认证是我们提供完整的服务所必须， 例如全线班的免费重读服务和其他班型半价重读服务。您的身份信息会通过第三方认证平台认证， 填写好信息之后， 请点击立即认证。 如果您不持有中国大陆身份证，请点击“我不持有中国大陆身份证”上传身份信息。";
        String key = "identificationDesc";

        String desc = PreferenceUtils.getStringOrDefault(key, defaultDesc);

        v.setText(desc);
    }

    @Override
    protected void onViewClicked(int viewId) {

        switch (viewId) {
            case R.id.btn_submit:
                // Empty fields stop the submit before any request, and focus moves to the first
                // empty one. The name is checked before the ID number.
                String name = nameView.getText().toString();
                String passportNo = passportView.getText().toString();

                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast("请填写真实姓名");
                    nameView.requestFocus();
                    return;
                }

                if (TextUtils.isEmpty(passportNo)) {
                    ToastUtils.showToast("请填写身份证号");
                    passportView.requestFocus();
                    return;
                }

                submitCertification(name, passportNo);

                break;
            case R.id.tv_no_id_card:
                finish();
                Intent intent = new Intent(this, CertificationUploadActivity.class);
                intent.putExtra("Certification-Mode", 2);
                intent.putExtra("courseId", courseId);
                startActivityForResult(intent, 2);
                break;
        }

    }

    /**
     * Shows a progress dialog, then sends both values encrypted with the key and iv strings below,
     * with encodeMode set to "true". processResponse dismisses the dialog first, so it closes
     * whether or not the check passes.
     */
    private void submitCertification(final String name, final String passportNo) {
        showProgressDialog("认证", "系统正在认证，请稍后....");

        String key = "AES_KEY_PLACEHOL";
        String iv = "AES_IV_PLACEHOLD";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("encodeMode", "true");
        params.put("cardNo", AesUtils.encrypt(iv, key, passportNo));
        params.put("realName", AesUtils.encrypt(iv, key, name));

        sendPostJson("https://learn.example/api/nuxt/student/idcheckandsave", params,
                new BaseResponseListener(this) {

                    @Override
                    protected void processResponse(String response) {
                        dismissProgressDialog();
                        BaseResponse<CheckResult> r = GsonUtils
                                .fromJsonStringType(
                                        response,
                                        new TypeToken<BaseResponse<CheckResult>>() {
                                        }.getType());

                        // On a passed check the cached student is changed in memory and then
                        // written back through PreferenceUtils.updateStudent. On failure the
                        // server's check message is shown and the form stays open.
                        if (r.getData().isCheckResult()) {
                            ToastUtils
                                    .showToastRes(R.string.certification_success_message);

                            cachedStudent.getProfile().setIdentificationStatus(1);
                            cachedStudent.setCurrentStudent(true);
                            // Only masked values are kept: "Zhang" becomes "Z****" and "ABC123"
                            // becomes "ABC********". The number must have at least three
                            // characters for substring to work.
                            cachedStudent.setUsername(name.substring(0, 1) + "****");
                            cachedStudent.setPassportNo(passportNo.substring(0, 3) + "********");

                            PreferenceUtils.updateStudent(cachedStudent);

                            // The launching intent is sent back unchanged as the result data.
                            Intent data = CertificationActivity.this.getIntent();
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            ToastUtils.showToast(r.getData().getCheckMessage());
                        }

                    }
                });

    }

    @Override
    protected void initView() {
        certificationMode = getIntExtra2("Certification-Mode");
        this.courseId = getIntExtra2("courseId");

        setToolbarTitle("用户认证");
        this.nameView = (TextView) findViewById2(R.id.et_user_name);
        this.passportView = (TextView) findViewById2(R.id.et_passport);
        this.descView = (TextView) findViewById2(R.id.tv_certification_desc);
        this.cardLabelView = (TextView) findViewById2(R.id.tv_card_no);
        this.noIdCardView = (TextView) findViewById2(R.id.tv_no_id_card);
        this.submitButton = (Button) findViewById2(R.id.btn_submit);

        // cachedStudent is loaded before the mode check, which needs it only in mode 1.
        cachedStudent = BaseActivity.getStudentInfo();

        showDescription(descView);

        // Mode 1 is a read-only view: both fields are disabled and filled from the cached student,
        // and the submit button and no-ID-card link are hidden. Without a cached student it shows
        // a toast and goes to login instead. Any other mode shows an editable form.
        if (1 == certificationMode) {
            if (null == cachedStudent) {
                ToastUtils.showToastRes(R.string.user_info_failed);
                gotoLogin(true);
                return;
            }

            nameView.setEnabled(false);
            passportView.setEnabled(false);
            cardLabelView.setText("证件号");
            nameView.setText(cachedStudent.getUsername());
            passportView.setText(cachedStudent.getPassportNo());
            submitButton.setVisibility(View.GONE);
            noIdCardView.setVisibility(View.GONE);
        } else {
            cardLabelView.setText("身份证号");
            nameView.setEnabled(true);
            passportView.setEnabled(true);
            submitButton.setVisibility(View.VISIBLE);
            noIdCardView.setVisibility(View.VISIBLE);
        }

        setOnClickListeners(this.submitButton, this.noIdCardView);

        nameView.clearFocus();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_certification;
    }

    static final int REQUEST_CODE2 = 991;
}
