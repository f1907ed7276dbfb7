/*
 * Tests identity certification as it is reached from 学习 on a bought course. certifyFromStudy
 * creates a student with a chosen identificationStatus and checks the warning dialog for that
 * status. It then confirms the dialog and builds CertificationActivity from the intent that
 * started. Each test then submits a form and reads the stored result back through status(). Three
 * outcomes are covered: a passing ID-card check (status 1), a refused check (stays -1) and a
 * passport photo sent for review (status 2).
 */
package com.valleto.classes.valleto;

import static com.valleto.classes.valleto.TestSupport.nextStartedActivity;
import static com.valleto.classes.valleto.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.activity.CertificationActivity;
import com.valleto.classes.valleto.activity.CertificationUploadActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Identity certification, asked for by 学习 on a bought course, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

    @Rule
    public final TestRule process = TestSupport.freshProcess();

    /** A new student who bought CFA 一级, with this certification status; signs in, taps 学习 and confirms the dialog. */
    private static CertificationActivity certifyFromStudy(String shortMobile, int identificationStatus, int expectedMessage) throws Exception {
        // The password is pw plus the mobile, the same value courseList signs in with three lines
        // below.
        TestSupport.server().addStudent("86" + shortMobile, shortMobile, "pw" + shortMobile, "学员" + shortMobile);
        TestSupport.server().grantPurchase(shortMobile, 101, true, true, true, "2030-12-31");
        // Leaves name and ID number null and sets only the status, so the screen opens with an
        // empty form.
        TestSupport.server().setIdentity(shortMobile, null, null, identificationStatus);
        RecyclerView list = CoursesTest.courseList(shortMobile, "pw" + shortMobile);
        CoursesTest.row(list, "CFA 一级").findViewById(R.id.v_course_study).performClick();

        // The dialog appears after the tap's processing, so the test waits for the latest dialog
        // to be a showing AlertDialog.
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message depends on the status: 0 gives warning_info_not_valida and -1 gives
        // warning_info_check_failed, as the tests pass them in.
        assertEquals(list.getContext().getString(expectedMessage),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog is what starts the certification screen checked next.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(CertificationActivity.class.getName(), intent.getComponent().getClassName());
        // Certification-Mode 2 is the mode this study path passes.
        assertEquals(2, intent.getIntExtra("Certification-Mode", 0));
        // The screen is built from the started intent, so it gets the same extras the app sent.
        return Robolectric.buildActivity(CertificationActivity.class, intent).setup().get();
    }

    private static int status(String login) {
        // Reads profile.identificationStatus from the server's JSON record of the student.
        // getAsInt throws if the field is missing or not numeric.
        return TestSupport.server().findStudent(login).getAsJsonObject("profile").get("identificationStatus").getAsInt();
    }

    @Test
    public void idCardCheckCertifiesTheStudent() throws Exception {
        CertificationActivity screen = certifyFromStudy("13700000803", 0, R.string.warning_info_not_valida);
        ((TextView) screen.findViewById(R.id.et_user_name)).setText("钱七");
        ((TextView) screen.findViewById(R.id.et_passport)).setText("110101199003074477");
        screen.findViewById(R.id.btn_submit).performClick();

        // Finishing with RESULT_OK is the screen's success signal to its caller.
        assertTrue(waitUntil(screen::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(screen.getString(R.string.certification_success_message), ShadowToast.getTextOfLatestToast());
        // The server now stores status 1 for this student.
        assertEquals(1, status("13700000803"));
    }

    @Test
    public void refusedCheckShowsItsMessageAndKeepsTheForm() throws Exception {
        CertificationActivity screen = certifyFromStudy("13700000804", -1, R.string.warning_info_check_failed);
        ((TextView) screen.findViewById(R.id.et_user_name)).setText("孙八");
        ((TextView) screen.findViewById(R.id.et_passport)).setText("310101199202022345");
        screen.findViewById(R.id.btn_submit).performClick();

        // The toast carries the server's refusal text.
        assertTrue(waitUntil(() -> "身份证号码不正确，请核对后重新填写".equals(ShadowToast.getTextOfLatestToast())));
        // A refused check keeps the screen open, and the stored status stays at -1.
        assertFalse(screen.isFinishing());
        assertEquals(-1, status("13700000804"));
    }

    @Test
    public void passportPhotoIsSubmittedForReview() throws Exception {
        CertificationActivity screen = certifyFromStudy("13700000805", 0, R.string.warning_info_not_valida);
        // The no-ID-card link switches to the passport upload screen.
        screen.findViewById(R.id.tv_no_id_card).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(CertificationUploadActivity.class.getName(), intent.getComponent().getClassName());
        CertificationUploadActivity upload = Robolectric.buildActivity(CertificationUploadActivity.class, intent).setup().get();
        ((TextView) upload.findViewById(R.id.et_user_name)).setText("John Smith");
        ((TextView) upload.findViewById(R.id.et_passport)).setText("E12345678");

        // the host's part: grant the camera and storage, and hand back the picked photo
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE");
        // Permissions are granted first, so the tap goes straight to starting the picker.
        upload.findViewById(R.id.iv_photo).performClick();
        Intent picker = nextStartedActivity();
        // Writes a real 40 by 30 JPEG into the cache directory, so the upload sends actual image
        // bytes.
        File photo = new File(upload.getCacheDir(), "passport.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns the photo's file URI as the result for the picker intent that was started.
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        upload.findViewById(R.id.btn_submit).performClick();

        assertTrue(waitUntil(upload::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        // Status 2 is what the passport path leaves after submitting.
        assertEquals(2, status("13700000805"));
        int id = TestSupport.server().findStudent("13700000805").get("studentId").getAsInt();
        // The photo is stored in the id-photos bucket under passport/<studentId>.jpg; for example,
        // student 42 gives passport/42.jpg.
        assertNotNull(TestSupport.server().object("id-photos", "passport/" + id + ".jpg"));
    }
}
