// Stand-in for the Polyv video SDK (com.easefun.polyvsdk): no video host here; written for this project from its callers.
package com.easefun.polyvsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason.ErrorType;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches {@code <polyv.server>/<vid>} over HttpURLConnection on a background thread into
 * PolyvSDKClient's file for the vid and bitrate, through a ".part" file that a later start
 * resumes (HTTP Range). Listeners are called on the main thread: progress at most every 200 ms
 * (total 0 when the server sends no length), then success or failure. A stopped download reports
 * nothing more. A file already downloaded reports success at once.
 */
public class PolyvDownloader {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String vid;
    private final int bitrate;
    private volatile IPolyvDownloaderProgressListener listener;
    private volatile IPolyvDownloaderProgressListener2 listener2;
    /** Token of the running download; null when none runs or it was stopped. */
    private volatile Object current;
    private Thread worker;

    PolyvDownloader(String vid, int bitrate) {
        this.vid = vid;
        this.bitrate = bitrate;
    }

    public void setPolyvDownloadProressListener(IPolyvDownloaderProgressListener listener) {
        this.listener = listener;
    }

    public void setPolyvDownloadProressListener2(IPolyvDownloaderProgressListener2 listener2) {
        this.listener2 = listener2;
    }

    public void start() {
        start(null);
    }

    /** Starts or resumes the download; does nothing while it runs. The context is not needed. */
    public synchronized void start(Context context) {
        if (current != null && worker != null && worker.isAlive()) {
            return;
        }
        final Object token = new Object();
        final Thread previous = worker;
        current = token;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                download(token, previous);
            }
        }, "polyv-download-" + vid);
        worker.start();
    }

    /** Stops the download; the partial file stays for the next start. */
    public synchronized void stop() {
        current = null;
    }

    /** Stops this download and deletes the file and partial file of the vid and bitrate given. */
    public boolean deleteVideo(String vid, int bitrate) {
        stop();
        File file = PolyvSDKClient.getInstance().getVideoFile(vid, bitrate);
        if (file == null) {
            return false;
        }
        new File(file.getPath() + ".part").delete();
        return file.delete();
    }

    private void download(Object token, Thread previous) {
        if (previous != null) {
            try {
                previous.join(); // a stopped run may still be closing the partial file
            } catch (InterruptedException e) {
                return;
            }
        }
        PolyvSDKClient client = PolyvSDKClient.getInstance();
        File target = client.getVideoFile(vid, bitrate);
        String url = client.getVideoUrl(vid);
        if (target == null) {
            fail(token, ErrorType.NO_DOWNLOAD_DIR, "no download directory for vid " + vid);
        } else if (target.isFile()) {
            finish(token, target.length());
        } else if (url == null) {
            fail(token, ErrorType.NO_SERVER, "system property " + PolyvSDKClient.SERVER_PROPERTY + " is not set");
        } else {
            fetch(token, url, target);
        }
    }

    private void fetch(Object token, String url, File target) {
        File part = new File(target.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            target.getParentFile().mkdirs();
            long done = part.length();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                done = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                part.delete();
                fail(token, ErrorType.HTTP_ERROR, "HTTP " + code + " from " + url);
                return;
            }
            long length = connection.getContentLengthLong();
            long total = length < 0 ? 0 : done + length;
            long lastReport = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(part, done > 0)) {
                byte[] buffer = new byte[16384];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (current != token) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    long now = SystemClock.uptimeMillis();
                    if (now - lastReport >= 200) {
                        lastReport = now;
                        progress(done, total);
                    }
                }
            }
            if (current != token) {
                return;
            }
            if (!part.renameTo(target)) {
                throw new IOException("cannot rename " + part + " to " + target);
            }
            finish(token, done);
        } catch (IOException | RuntimeException e) {
            fail(token, ErrorType.IO_ERROR, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void progress(final long done, final long total) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDownload(done, total);
                }
                if (listener2 != null) {
                    listener2.onDownload(done, total);
                }
            }
        });
    }

    private void finish(Object token, long size) {
        if (!end(token)) {
            return;
        }
        progress(size, size);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDownloadSuccess();
                }
                if (listener2 != null) {
                    listener2.onDownloadSuccess(bitrate);
                }
            }
        });
    }

    private void fail(Object token, ErrorType type, String message) {
        if (!end(token)) {
            return;
        }
        final PolyvDownloaderErrorReason reason = new PolyvDownloaderErrorReason(type, message);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDownloadFail(reason);
                }
                if (listener2 != null) {
                    listener2.onDownloadFail(reason);
                }
            }
        });
    }

    /** Marks the run as over; false when it was stopped (and so reports nothing). */
    private synchronized boolean end(Object token) {
        if (current != token) {
            return false;
        }
        current = null;
        return true;
    }
}
