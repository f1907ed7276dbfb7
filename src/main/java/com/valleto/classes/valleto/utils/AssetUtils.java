package com.valleto.classes.valleto.utils;

import com.valleto.classes.valleto.ValleToApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Text files shipped in the app's assets.
 */
public class AssetUtils {

    private AssetUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * The asset's content as UTF-8 text, for example readAssetText("timing-select.json"). A
     * missing or unreadable asset is logged and gives null.
     */
    public static String readAssetText(String fileName) {
        InputStream in = null;
        try {
            in = ValleToApplication.getInstance().getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            AppLog.logError("AssetUtils", "readAssetText " + fileName, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    AppLog.logError("AssetUtils", "close " + fileName, e);
                }
            }
        }
    }


}
