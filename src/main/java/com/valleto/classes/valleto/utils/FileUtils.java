/*
 * Turns Android file and content Uris into local File objects, copying content into a temp
 * directory when no usable path exists, and also copies files and clears that directory.
 * getFileFromUri picks a route by scheme; content Uris are queried for their data path and display
 * name. If the path is missing, absent on disk or empty, the stream is copied through
 * getPathFromInputStreamUri and writeStreamToFile into FileUtils2.getTempDirectory(). Copies are
 * named after the display name, so a later copy with the same name replaces the earlier one, and
 * clearTempFiles deletes them all.
 */
package com.valleto.classes.valleto.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Throwing here blocks instances even when the private constructor is reached by reflection.
     */
    private FileUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }


    /**
     * Write contents of InputStream to a local file
     *
     * @param inputStream
     * @return file created
     */
    private static File writeStreamToFile(Context context, InputStream inputStream, String fileName) throws IOException {
        int len;
        if (inputStream != null) {
            byte[] buf = new byte[8192];
            // Only the last name component is kept, so "a/../b.jpg" becomes "b.jpg" inside the
            // temp directory.
            File outputFile = new File(FileUtils2.getTempDirectory(), new File(fileName).getName());
            File outputDir = outputFile.getParentFile();
            // A name such as ".." survives getName(), giving tempDir/".."; its canonical parent is
            // no longer the temp directory, so the name is rejected.
            if (outputDir == null || !outputDir.getCanonicalFile().equals(outputFile.getCanonicalFile().getParentFile())) {
                throw new IOException("Invalid file name: " + fileName);
            }
            // An old copy with the same name is removed so the new content fully replaces it.
            if (outputFile.exists()) {
                outputFile.delete();
            }
            OutputStream outputStream = new FileOutputStream(outputFile);
            try {
                while ((len = inputStream.read(buf)) != -1) {
                    outputStream.write(buf, 0, len);
                }
                outputStream.flush();
            } finally {
                try {
                    outputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            return outputFile;
        }
        // A null stream gives null here; getPathFromInputStreamUri then fails on getPath(), logs
        // it, and returns null.
        return null;
    }


    /**
     * Get a file from a content Uri, using the _data column if it points to a
     * non-empty file, otherwise copying the content into a temp file.
     *
     * @param uri  The Uri to query.
     * @return File for the input uri
     */
    private static File getFileFromContentUri(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        File file = null;
        String path = "";
        String[] fileDetails = new String[]{
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME
        };
        // A null cursor skips all the steps below, so the method returns null.
        Cursor cursor = context.getContentResolver().query(uri, fileDetails, null, null, null);
        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
            try {
                // When the DATA column is absent, getColumnIndex gives -1 and getString may throw;
                // path then stays empty, which forces the copy below.
                path = cursor.getString(cursor.getColumnIndex(fileDetails[0]));
            } catch (Exception e) {
            }
            String fileName = cursor.getString(cursor.getColumnIndex(fileDetails[1]));

            cursor.close();

            /* Wont work on google photos shared images */
            if (!TextUtils.isEmpty(path)) {
                file = new File(path);
            }
            // A copy is made when the reported path is empty, missing on disk, or points to a
            // zero-length file.
            if (file == null || !file.exists() || file.length() <= 0 || TextUtils.isEmpty(path)) {
                /* Get image Uri from InputStream */
                path = getPathFromInputStreamUri(context, uri, fileName);
            }
            // If the copy also failed, path is null and file keeps any earlier value, which may be
            // a File that does not exist.
            if (!TextUtils.isEmpty(path)) {
                file = new File(path);
            }
        }
        return file;
    }

    public static File getFileFromUri(Context context, Uri uri) {
        // A Uri with no scheme cannot be routed, so it maps to null.
        if (uri == null || uri.getScheme() == null) return null;
        switch (uri.getScheme()) {
            case "file":
                // The path is used as given, without checking that the file exists.
                return new File(uri.getPath());
            case "content":
                return getFileFromContentUri(uri, context);
            default:
                return null;
        }
    }

    /**
     * Copies the file at srcPath to destPath, replacing any file there. A failure is logged and
     * leaves no partial copy behind.
     */
    public static void copyFile(String srcPath, String destPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(destPath);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            Log.e("V2FileUtils", "copyFile " + srcPath + " -> " + destPath, e);
            // The output is closed before the delete so the partial file is released; setting it
            // to null stops the finally block from closing it twice.
            closeQuietly(out);
            out = null;
            new File(destPath).delete();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Deletes the files in the temp directory (copies made for playback and uploads).
     */
    public static void clearTempFiles() {
        // listFiles returns null when the directory is missing or unreadable; subdirectories are
        // left in place.
        File[] files = new File(FileUtils2.getTempDirectory()).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e("V2FileUtils", "close", e);
            }
        }
    }

    /**
     * Convert Uri into File, by copying the file into a temp file.
     * Temporary file will be overwritten every time.
     */
    public static String getPathFromInputStreamUri(Context context, Uri uri, String fileName) {
        InputStream inputStream = null;
        String filePath = null;

        // Uris with no authority are not opened, and the method returns null.
        if (uri.getAuthority() != null) {
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                File photoFile = writeStreamToFile(context, inputStream, fileName);
                filePath = photoFile.getPath();
            } catch (Exception e) {
                Log.e("V2FileUtils", "getPathFromInputStreamUri", e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        Log.e("V2FileUtils", "getPathFromInputStreamUri", e);
                    }
                }
            }
        }
        return filePath;
    }
}
