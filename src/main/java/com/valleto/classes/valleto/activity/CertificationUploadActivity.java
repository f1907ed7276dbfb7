/*
 * Collects a student's real name, passport number and passport photo, validates them, and uploads
 * the photo file together with both fields for identity verification. initView reads the launch
 * extras and shows either a server-refreshed remote photo or a local one. Unless mode is 1, it
 * also wires the photo to the Matisse picker behind a camera and storage permission check. The
 * picker result lands in onActivityResult, which stores selectedUris for the submit button; submit
 * resolves a file and calls uploadPassport. On a passing check the masked identity is saved
 * through PreferenceUtils and the activity finishes with RESULT_OK, while a back press returns
 * RESULT_CANCELED.
 */
package com.valleto.classes.valleto.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.common.util.sys.PermissionUtils;
import com.valleto.classes.valleto.ValleToApplication;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.CheckResult;
import com.valleto.classes.valleto.utils.ImageUtils;
import com.valleto.classes.valleto.utils.FileUtils;
import com.valleto.classes.valleto.utils.FileUtils2;
import com.valleto.classes.valleto.utils.GlideImageEngine;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.valleto.classes.valleto.utils.UploadUtils;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;
import com.valleto.classes.valleto.view.PzNetWorkImageView;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CertificationUploadActivity extends BaseActivity {
    /**
     * Request code shared by both picker launches and matched in onActivityResult; permission
     * requests use 96 instead.
     */
    static final int REQUEST_IMAGE_CODE = 998;
    private EditText userNameInput;
    private TextView passportDescView;
    private EditText passportNoInput;
    private PzNetWorkImageView photoView;
    private Button submitButton;
    /**
     * Set only by onActivityResult after a successful pick; null means no new photo was chosen, so
     * submit falls back to passportPath.
     */
    List<Uri> selectedUris;
    /**
     * Starts as the "passport-path" extra, either an http(s) URL of a photo already on file or a
     * local path; submit overwrites it with the picked file's absolute path.
     */
    String passportPath;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_certification_upload;
    }
    /**
     * Validates in a fixed order and stops at the first failure with a toast, focusing the
     * offending field: name, passport number, number longer than three characters, then a
     * non-empty file. The length check also keeps the later substring(0, 3) mask in range, just as
     * the non-empty name allows substring(0, 1).
     */
    private void uploadPassport(String file) {
        String trueName = userNameInput.getText().toString();
        String passportNo = passportNoInput.getText().toString();

        if (TextUtils.isEmpty(trueName)) {
            ToastUtils.showToast("请填写真实姓名");
            userNameInput.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(passportNo)) {
            ToastUtils.showToast("请填写护照号");
            passportNoInput.requestFocus();
            return;
        }
        if (passportNo.length() <= 3) {
            ToastUtils.showToast("请填写护正确的护照号");
            passportNoInput.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(file)) {
            ToastUtils.showToast("请选择图片");
            return;
        }
        // A remote URL means the photo on screen is the one already on file; it is not
        // re-uploaded, and the user is asked to pick a new image instead.
        if (!(file.startsWith("http://") || file.startsWith("https://"))) {
            // The dialog is shown before the network check, so the offline branch has to dismiss
            // it itself.
            showProgressDialog("认证", "系统正在认证，请稍后....");
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtils.showToast("当前网络不可用，请检查网络设置。");
                dismissProgressDialog();
                return;
            }

            Map<String, Object> params = new HashMap<>(2);
            params.put("username", trueName);
            params.put("passportNo", passportNo);
            // The picked image is decoded with sampling and re-encoded to a temporary JPEG, so the
            // upload sends that copy rather than the picked file.
            String saveTempJpeg = ImageUtils.saveTempJpeg(ImageUtils.decodeSampledBitmap(file));
            File filePath = new File(saveTempJpeg);

            UploadUtils.uploadFile(ValleToApplication.getInstance().getHttpClient(), "https://edu-portal.example/api/nuxt/student/passportsubmit", params, filePath, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Both callbacks move to the UI thread before touching the dialog or toasts.
                    CertificationUploadActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            ToastUtils.showToastRes(R.string.id_passport_submit_error);
                        }
                    });
                }
            }, new Response.Listener<String>(){
                @Override
                public void onResponse(String s) {
                    CertificationUploadActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            Type responseType = new TypeToken<BaseResponse<CheckResult>>() {
                            }.getType();
                            BaseResponse<CheckResult> result = GsonUtils.fromJsonStringType(s, responseType);
                            // An unparseable body or a response without data is treated the same
                            // as a network error.
                            if (result == null || result.getData() == null) {
                                ToastUtils.showToastRes(R.string.id_passport_submit_error);
                                return;
                            }

                            if (result.getData().isCheckResult()) {
                                ToastUtils.showToastRes(R.string.certification_success_message);

                                // The freshly loaded student is marked with identification status
                                // 2 and as current before being saved.
                                cachedStudent = getStudentInfo();

                                cachedStudent.getProfile().setIdentificationStatus(2);
                                cachedStudent.setCurrentStudent(true);

                                // only masked values are kept locally
                                cachedStudent.setUsername(trueName.substring(0, 1) + "****");
                                // Example: name "Li" becomes "L****" and passport "E12345678"
                                // becomes "E12********", keeping one and three leading characters
                                // respectively.
                                cachedStudent.setPassportNo(passportNo.substring(0, 3) + "********");

                                PreferenceUtils.updateStudent(cachedStudent);

                                // The caller gets its own launching intent back with RESULT_OK to
                                // signal the check passed.
                                Intent intent = getIntent();
                                setResult(RESULT_OK, intent);

                                finish();
                            } else {
                                // A failed check shows the server's message and keeps the screen
                                // open for corrections.
                                ToastUtils.showToast(result.getData().getCheckMessage());
                            }
                        }
                    });
                }
            });
        } else {
            ToastUtils.showToast("请重新选择，需要更新的图片");
        }
    }

    @Override
    protected void onViewClicked(int resId) {

    }

    @Override
    protected void initView() {
        setToolbarTitle("用户认证");

        // Mode 1 is a read-only view: the submit button is hidden and the photo gets no click
        // listener; other values allow editing.
        int mode = getIntExtra2("Certification-Mode");

        passportPath = getStringExtra2("passport-path");

        userNameInput = findViewById2(R.id.et_user_name);

        passportNoInput = findViewById2(R.id.et_passport);

        passportDescView = findViewById2(R.id.tv_passport_desc);

        // The notice text can be overridden through the "passportDesc" preference; the built-in
        // text is the fallback.
        String passportDesc = PreferenceUtils.getStringOrDefault("passportDesc",
                "注：照片可加水印，但是姓名、号码和头像必须清晰可见（启航会严格遵循《网络安全法》第四十一条对您的个人信息加以最大程度的保护， 启航会采取合适的安全措施和技术手段储存您的个人信息，以防止丢失、被误用、受到未授权访问或泄漏。 您的信息加密存储在本地，访问受到限制。如果您不提供相关信息，我们将无法提供相关服务。）");

        passportDescView.setText(passportDesc);

        photoView = findViewById2(R.id.iv_photo);

        submitButton = findViewById2(R.id.btn_submit);

        photoView.setDefaultImageResId(R.drawable.passport);
        if (!TextUtils.isEmpty(passportPath)) {
            Bitmap bitmap;
            // For a remote photo the stored URL itself is not loaded; a fresh URL is requested
            // from the server and shown through the shared image loader.
            if (passportPath.startsWith("http://") || passportPath.startsWith("https://")) {

                sendGetRequest("https://edu-portal.example/api/register/v2/students/refreshpassport", new BaseResponseListener(this) {
                    @Override
                    protected void processResponse(String body) {
                        Type responseType = new TypeToken<BaseResponse<String>>() {}.getType();
                        BaseResponse<String> result = GsonUtils.fromJsonStringType(body, responseType);
                        photoView.setImageUrl(result.getData(), ImageCacheManager.getInstance().getImageLoader());
                    }
                });
            } else {
                // Local paths are decoded directly with sampling and shown as a bitmap.
                bitmap = ImageUtils.decodeSampledBitmap(passportPath);
                photoView.setLocalImageBitmap(bitmap);
            }
        }
        if (1 == mode) {
            submitButton.setVisibility(View.GONE);
        } else {
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without permission the click ends here; the picker is then opened from
                    // onRequestPermissionsResult once request 96 is granted.
                    if (!checkCameraAndStoragePermission(96)) {
                        return;
                    }
                    // Single-selection picker limited to JPEG and PNG, with in-picker camera
                    // capture saved through the app's file provider.
                    Matisse.from(CertificationUploadActivity.this)
                            .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                            .capture(true)
                            .captureStrategy(new CaptureStrategy(true, "com.valleto.classes.valleto.fileProvider"))
                            .maxSelectable(1)
                            .restrictOrientation(-1)
                            .thumbnailScale(0.65f)
                            .imageEngine(new GlideImageEngine())
                            .forResult(REQUEST_IMAGE_CODE);
                }
            });
            submitButton.setVisibility(View.VISIBLE);
        }

        // The listener is attached in both modes, though in mode 1 the button is hidden.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File img;
                // A newly picked photo takes priority over the path passed in; otherwise the
                // existing passportPath is submitted as is, which uploadPassport turns away when
                // it is a URL.
                if (null != selectedUris && null != selectedUris.get(0)) {
                    img = FileUtils.getFileFromUri(getBaseContext(), selectedUris.get(0));
                    passportPath = img.getAbsolutePath();
                } else if (TextUtils.isEmpty(passportPath)) {
                    ToastUtils.showToastDuration("请选择护照图片", Toast.LENGTH_LONG);
                    return;
                }
                uploadPassport(passportPath);
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful returns from the picker are handled; a cancelled pick leaves
        // selectedUris and the preview unchanged.
        if (requestCode == REQUEST_IMAGE_CODE && resultCode == RESULT_OK) {
            selectedUris = Matisse.obtainResult(data);
            // 通知相册更新
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, selectedUris.get(0)));
            // The preview resolves the picked content URI to a path here, while submit resolves it
            // separately through FileUtils.getFileFromUri.
            String filePath = FileUtils2.getRealPathFromUri(getBaseContext(), selectedUris.get(0));
            String logMessage = "filePath :::::::" + filePath;
            Bitmap bitmap = ImageUtils.decodeSampledBitmap(filePath);
            photoView.setLocalImageBitmap(bitmap);
        }
    }
    @Override
    public void onBackPressed() {

        // Back navigation reports RESULT_CANCELED with no data so the caller can tell it apart
        // from a successful verification.
        setResult(RESULT_CANCELED, null);

        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Exactly two results, both granted, are required; any denial shows the no-permission
        // dialog instead of the picker.
        if (requestCode == 96) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // This launch differs from the click handler: any image type, countable selection
                // and a larger thumbnail scale.
                Matisse.from(CertificationUploadActivity.this)
                        .choose(MimeType.ofImage())
                        .countable(true)
                        .capture(true)
                        .captureStrategy(new CaptureStrategy(true, "com.valleto.classes.valleto.fileProvider"))
                        .maxSelectable(1)
                        .restrictOrientation(-1)
                        .thumbnailScale(0.85f)
                        .imageEngine(new GlideImageEngine())
                        .forResult(REQUEST_IMAGE_CODE);
            } else {
                PermissionUtils.showNoPermissionDialog(this, permissions, grantResults);
            }
        }
    }
}
