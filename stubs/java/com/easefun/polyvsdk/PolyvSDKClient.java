// Stand-in for the Polyv video SDK (com.easefun.polyvsdk): no video host here; written for this project from its callers.
package com.easefun.polyvsdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Holds the SDK settings and says where a vid's video is: a downloaded file
 * {@code <download dir>/<vid>_<bitrate>.mp4}, or {@code <polyv.server>/<vid>} when the system
 * property {@value #SERVER_PROPERTY} is set, else {@code <valleto.server>/polyv/<vid>}.
 */
public class PolyvSDKClient {
    public static final String SERVER_PROPERTY = "polyv.server";
    private static final PolyvSDKClient INSTANCE = new PolyvSDKClient();

    private String userId;
    private String secretKey;
    private String readToken;
    private String writeToken;
    private String viewerId;
    private Context context;
    private File downloadDir;

    private PolyvSDKClient() {
    }

    public static PolyvSDKClient getInstance() {
        return INSTANCE;
    }

    public synchronized void setConfig(String userId, String secretKey, String readToken, String writeToken) {
        this.userId = userId;
        this.secretKey = secretKey;
        this.readToken = readToken;
        this.writeToken = writeToken;
    }

    /** Keeps the application context; without a download dir set, videos go to files/polyvdownload. */
    public synchronized void initDatabaseService(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void setDownloadDir(File downloadDir) {
        this.downloadDir = downloadDir;
    }

    /** The directory set, else files/polyvdownload of the context given; null before either. */
    public synchronized File getDownloadDir() {
        if (downloadDir == null && context != null) {
            return new File(context.getFilesDir(), "polyvdownload");
        }
        return downloadDir;
    }

    public synchronized void setViewerId(String viewerId) {
        this.viewerId = viewerId;
    }

    public void startService(Context context, Class<? extends Service> service) {
        context.startService(new Intent(context, service));
    }

    public void stopService(Context context, Class<? extends Service> service) {
        context.stopService(new Intent(context, service));
    }

    /** Where the download of this vid and bitrate is kept; null without a vid or a directory. */
    public File getVideoFile(String vid, int bitrate) {
        File dir = getDownloadDir();
        if (vid == null || vid.isEmpty() || dir == null) {
            return null;
        }
        return new File(dir, vid.replaceAll("[^A-Za-z0-9._-]", "_") + "_" + bitrate + ".mp4");
    }

    /** A downloaded file of this vid: the bitrate asked for first (0 = any), then bitrates 1 to 3. */
    public File findVideoFile(String vid, int bitrate) {
        for (int b : new int[]{bitrate, 1, 2, 3}) {
            File file = b > 0 ? getVideoFile(vid, b) : null;
            if (file != null && file.isFile()) {
                return file;
            }
        }
        return null;
    }

    /**
     * {@code <polyv.server>/<vid>}; when polyv.server is unset, the app's own server setting
     * ({@code <valleto.server>/polyv/<vid>}); null when neither is set or there is no vid.
     */
    public String getVideoUrl(String vid) {
        String server = System.getProperty(SERVER_PROPERTY);
        String appServer = System.getProperty("valleto.server");
        if ((server == null || server.trim().isEmpty()) && appServer != null && !appServer.trim().isEmpty()) {
            server = appServer.trim().replaceAll("/+$", "") + "/polyv";
        }
        if (server == null || server.trim().isEmpty() || vid == null || vid.isEmpty()) {
            return null;
        }
        server = server.trim().replaceAll("/+$", "");
        try {
            return server + "/" + URLEncoder.encode(vid, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
