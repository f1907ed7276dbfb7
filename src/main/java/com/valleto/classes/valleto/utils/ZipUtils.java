package com.valleto.classes.valleto.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip archives.
 */
public class ZipUtils {

    private ZipUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Unpacks every entry of the archive at zipPath into targetDir (created if missing), keeping
     * the entries' folders. Existing files of the same name are replaced. An entry whose name
     * points outside targetDir (such as "../x") stops the unpacking with an IOException. When the
     * unpacking fails and targetDir did not exist before, targetDir is removed again, so a partly
     * unpacked folder is never taken for a finished one.
     */
    public static void unzipFiles(String zipPath, String targetDir) throws IOException {
        File target = new File(targetDir);
        boolean created = !target.exists();
        if (created && !target.mkdirs()) {
            throw new IOException("cannot create " + targetDir);
        }
        try {
            extract(zipPath, target);
        } catch (IOException e) {
            if (created) {
                FileUtils2.deleteDirectory(target);
            }
            throw e;
        }
    }

    private static void extract(String zipPath, File target) throws IOException {
        String base = target.getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                if (!out.getCanonicalPath().startsWith(base)) {
                    throw new IOException("zip entry outside target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    File parent = out.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
                    try {
                        int len;
                        while ((len = zip.read(buffer)) != -1) {
                            os.write(buffer, 0, len);
                        }
                    } finally {
                        os.close();
                    }
                }
                zip.closeEntry();
            }
        } finally {
            zip.close();
        }
    }

}
