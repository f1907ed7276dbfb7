package com.valleto.classes.valleto.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.valleto.classes.valleto.ValleToApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's directories and file deletes. Every directory lies under the app's external files
 * directory (the internal files directory when no external storage is mounted), is created on
 * first use and is returned with a trailing separator, so callers append file names directly.
 */
public class FileUtils2 {

    private static final String TAG = "FileUtils2";

    private FileUtils2() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * The root of all app directories: Android/data/&lt;package&gt;/files on external storage.
     */
    private static File getBaseDirectory() {
        Context context = ValleToApplication.getInstance().getApplicationContext();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return base;
    }

    private static String getDirectory(String name) {
        File dir = new File(getBaseDirectory(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Downloaded documents: "&lt;fileId&gt;.zip" archives, their unpacked "&lt;fileId&gt;" folders and
     * other files under their own names.
     */
    public static String getFilesDirectory() {
        return getDirectory("files");
    }


    /**
     * Downloaded (encrypted) audio files.
     */
    public static String getAudioDirectory() {
        return getDirectory("audio");
    }

    /**
     * Download directory of the video SDK.
     */
    public static String getVideoDirectory() {
        return getDirectory("video");
    }

    public static String getPdfDirectory() {
        return getDirectory("pdf");
    }

    /**
     * Images of offline questions.
     */
    public static String getQuestionsDirectory() {
        return getDirectory("questions");
    }

    /**
     * Flash-card resources: the downloaded archive is unpacked here before import.
     */
    public static String getFlashCardDir() {
        return getDirectory("flashcard");
    }

    /**
     * Video screenshots taken for notes.
     */
    public static String getScreenshotDirectory() {
        return getDirectory("screenshot");
    }

    /**
     * Copies of picked content and re-encoded images.
     */
    public static String getTempDirectory() {
        return getDirectory("temp");
    }

    /**
     * Decrypted copies of downloaded media, kept only while they play.
     */
    public static String getHiddenDirectory() {
        return getDirectory(".hidden");
    }

    /**
     * Deletes every file in the hidden directory; the directory itself stays.
     */
    public static void clearHiddenDirectory() {
        deleteContents(new File(getHiddenDirectory()));
    }

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Deletes what lies at path: a file, or a directory with everything in it. A null or empty
     * path, or nothing at path, is ignored.
     */
    public static void deleteFileByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.isDirectory()) {
            deleteDirectory(file);
        } else if (file.exists()) {
            if (!file.delete()) {
                AppLog.logInfo(TAG, "could not delete " + path);
            }
        }
    }



    /**
     * Deletes file only if it is a regular file; a directory is left alone.
     */
    public static void deleteRegularFile(File file) {
        if (file != null && file.isFile()) {
            file.delete();
        }
    }

    /**
     * Deletes the directory and everything in it. Symbolic links are removed, not followed.
     */
    public static void deleteDirectory(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        deleteContents(dir);
        dir.delete();
    }

    private static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory() && !isSymbolicLink(child)) {
                deleteDirectory(child);
            } else {
                child.delete();
            }
        }
    }

    private static boolean isSymbolicLink(File file) {
        try {
            File parent = file.getParentFile();
            File resolved = parent == null ? file : new File(parent.getCanonicalFile(), file.getName());
            return !resolved.getCanonicalFile().equals(resolved.getAbsoluteFile());
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Writes the whole stream to path, replacing any file there, and closes the stream.
     */
    public static void saveToFile(InputStream inputStream, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out;
        try {
            out = new FileOutputStream(file);
        } catch (IOException e) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            try {
                out.close();
            } finally {
                inputStream.close();
            }
        }
    }

    /**
     * The file's content as UTF-8 text.
     */
    public static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }


    /**
     * Path of the file behind the Uri, as getFileFromUri finds it; null when there is none.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        File file = FileUtils.getFileFromUri(context, uri);
        return file == null ? null : file.getAbsolutePath();
    }
}
