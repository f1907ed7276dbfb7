/*
 * Exercises the in-app update from the home screen's dialog through UpdateService and the host's
 * DownloadManager to the install intent. The StubServer announces a newer release and signs it
 * with a named key, and the test marks the installed app as signed with the release key. The test
 * then plays the DownloadManager by fetching the file itself, supplies the archive's signer
 * certificates and broadcasts download completion. The two tests differ only in the release
 * signer. The outcome is either an install view of the file through the FileProvider, or the file
 * deleted and nothing started.
 */
package com.valleto.classes.valleto;

import static com.valleto.classes.valleto.TestSupport.agreeLegal;
import static com.valleto.classes.valleto.TestSupport.server;
import static com.valleto.classes.valleto.TestSupport.startFromLauncher;
import static com.valleto.classes.valleto.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.valleto.classes.valleto.activity.v2.V2HomeActivity;
import com.valleto.classes.valleto.update.UpdateService;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

/** App update: the check at home, the dialog, the download and the package-and-signer check before installing. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Rule
    public final TestRule process = TestSupport.freshProcess();

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void releaseAndStorageAsBefore() throws Exception {
        // Puts back Robolectric's own external storage and the server's default signer and release
        // 67, because the server is shared across tests and the storage root is a static.
        storageRoot(null);
        server().setReleaseSigner("release");
        server().setLatestRelease(67, false, "https://updates.example/apk/valleto-4.1.1.apk", "4.1.1：问题修复与体验优化");
    }

    /** Start → home → the update dialog's 立即更新 → UpdateService → the download the host's DownloadManager makes. */
    private File updateFromTheDialog() throws Exception {
        // Announces release 68, the version later read back from the downloaded archive.
        server().setLatestRelease(68, false, "https://updates.example/apk/valleto-4.1.2.apk", "4.1.2：新增训练营");
        // The installed app is signed with the release key.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(server().signerCertificate("release"))};
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        agreeLegal();
        Robolectric.buildActivity(V2HomeActivity.class, startFromLauncher()).setup();
        assertTrue(waitUntil(() -> updateDialog() != null));
        updateDialog().findViewById(R.id.btn_update_ok).performClick();

        // Clicking update starts UpdateService; the test builds that service from the started
        // intent and runs one start command on it.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
        // The service keeps its enqueued download id in a private field, read by reflection to
        // find the host's matching request.
        Field enqueued = UpdateService.class.getDeclaredField("downloadId");
        enqueued.setAccessible(true);
        long downloadId = enqueued.getLong(service);

        // The host's DownloadManager fetches the file to the request's destination.
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(downloadId));
        // The request targets the StubServer's base URL, not the announced address, so the
        // download reaches the server's own copy.
        assertEquals(server().baseUrl() + "/apk/valleto-4.1.2.apk", request.getUri().toString());
        File apk = new File(request.getDestination().getPath());
        // The destination lies two levels under the storage root (root/Download/file), so its
        // grandparent becomes the external root.
        storageRoot(apk.getParentFile().getParentFile());
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.write(apk.toPath(), in.readAllBytes());
        }
        // Signer certificates are registered before the completion broadcast that leads to the
        // package-and-signer check.
        hostReadsTheArchive(apk);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
        // Idling the main looper delivers the broadcast and runs the receiver's work before the
        // helper returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return apk;
    }

    /**
     * The host's storage as on a device: the public Download folder lies under the external storage root
     * (Robolectric keeps the two apart; null: its own again).
     */
    private static void storageRoot(File root) throws Exception {
        // ShadowEnvironment keeps the external root in this static field; null hands it back to
        // Robolectric's default.
        Field external = ShadowEnvironment.class.getDeclaredField("EXTERNAL_CACHE_DIR");
        external.setAccessible(true);
        external.set(null, root == null ? null : root.toPath());
    }

    /**
     * The host's package parser: Android's own reads the manifest; its JAR verifier needs native code that
     * Robolectric lacks, so the JDK's verifies the v1 signature and gives the signer certificates.
     */
    private void hostReadsTheArchive(File apk) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        try (JarFile jar = new JarFile(apk, true)) {
            JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
            // The entry must be read to its end: JarFile verifies an entry's signature only then,
            // and getCertificates returns null before that.
            try (InputStream in = jar.getInputStream(manifest)) {
                in.readAllBytes();
            }
            Certificate[] signers = manifest.getCertificates();
            info.signatures = new Signature[signers.length];
            for (int i = 0; i < signers.length; i++) {
                // Each signer certificate's DER encoding becomes one Signature in the archive's
                // PackageInfo.
                info.signatures[i] = new Signature(signers[i].getEncoded());
            }
        }
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);
    }

    private static Dialog updateDialog() {
        // The update dialog is recognised by its update button, not by any text.
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.btn_update_ok) != null).findFirst().orElse(null);
    }

    @Test
    public void newerReleaseIsDownloadedAndHandedToTheInstaller() throws Exception {
        File apk = updateFromTheDialog();
        // The archive read back is version 68, the one the server announced.
        assertEquals(68, app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0).versionCode);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install data is a content URI under the app's FileProvider authority, not a file
        // path.
        assertEquals("com.valleto.classes.valleto.fileProvider", install.getData().getAuthority());
        assertTrue(apk.exists());
    }

    @Test
    public void updateFileWithAnotherSignerIsDeletedAndNotInstalled() throws Exception {
        // Only the signer differs from the first test: the downloaded file is signed by a key
        // other than the installed app's.
        server().setReleaseSigner("someone-else");
        File apk = updateFromTheDialog();
        assertFalse(apk.exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
