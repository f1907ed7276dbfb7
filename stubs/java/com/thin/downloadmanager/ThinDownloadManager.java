// Stand-in for ThinDownloadManager (com.thin.downloadmanager), written for this project from its callers.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads requests over HttpURLConnection on a few background threads, higher priority first,
 * writing each to its destination file and telling its listener on the main looper. A cancelled
 * request stops and hears nothing more. Threads start with the first request.
 */
public class ThinDownloadManager {

    static final int ERROR_FILE_ERROR = 1001;
    static final int ERROR_UNHANDLED_HTTP_CODE = 1002;
    static final int ERROR_HTTP_DATA_ERROR = 1004;
    static final int ERROR_TOO_MANY_REDIRECTS = 1005;
    static final int ERROR_MALFORMED_URI = 1007;
    static final int ERROR_CONNECTION_TIMEOUT_AFTER_RETRIES = 1009;

    private static final int THREADS = 3;
    private static final int MAX_REDIRECTS = 5;
    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();

    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();
    private Handler mainHandler;
    private ThreadPoolExecutor executor;

    public ThinDownloadManager() {
    }

    /** Queues the request and returns its download id. */
    public int add(DownloadRequest request) {
        int id = nextId.getAndIncrement();
        request.setDownloadId(id);
        requests.put(id, request);
        start().execute(new Task(request, id));
        return id;
    }

    /** Stops the download with this id; returns 1 if it was running or queued, else 0. */
    public int cancel(int downloadId) {
        DownloadRequest request = requests.remove(downloadId);
        if (request == null) {
            return 0;
        }
        request.cancel();
        return 1;
    }

    public void cancelAll() {
        for (Integer id : requests.keySet()) {
            cancel(id);
        }
    }

    /** Cancels every download and stops the threads; a later add starts them again. */
    public synchronized void release() {
        cancelAll();
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    private synchronized ThreadPoolExecutor start() {
        if (executor == null) {
            mainHandler = new Handler(Looper.getMainLooper());
            executor = new ThreadPoolExecutor(THREADS, THREADS, 0, TimeUnit.MILLISECONDS,
                    new PriorityBlockingQueue<Runnable>(), runnable -> {
                        Thread thread = new Thread(runnable, "ThinDownloadManager-" + THREAD_COUNT.incrementAndGet());
                        thread.setDaemon(true);
                        return thread;
                    });
        }
        return executor;
    }

    private final class Task implements Runnable, Comparable<Task> {

        private final DownloadRequest request;
        private final int order;

        Task(DownloadRequest request, int order) {
            this.request = request;
            this.order = order;
        }

        @Override
        public int compareTo(Task other) {
            int byPriority = other.request.getPriority().ordinal() - request.getPriority().ordinal();
            return byPriority != 0 ? byPriority : Integer.compare(order, other.order);
        }

        @Override
        public void run() {
            if (request.isCancelled()) {
                return;
            }
            if (request.getDestinationURI() == null || request.getDestinationURI().getPath() == null) {
                fail(ERROR_FILE_ERROR, "No destination");
                return;
            }
            URL url;
            try {
                url = new URL(request.getUri().toString());
            } catch (MalformedURLException e) {
                fail(ERROR_MALFORMED_URI, e.getMessage());
                return;
            }
            DefaultRetryPolicy policy = request.getRetryPolicy();
            int redirects = 0;
            while (!request.isCancelled()) {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setInstanceFollowRedirects(false);
                    connection.setConnectTimeout(policy.getCurrentTimeout());
                    connection.setReadTimeout(policy.getCurrentTimeout());
                    for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                        connection.addRequestProperty(header.getKey(), header.getValue());
                    }
                    int code = connection.getResponseCode();
                    if (code == 301 || code == 302 || code == 303 || code == 307 || code == 308) {
                        String location = connection.getHeaderField("Location");
                        if (location == null || ++redirects > MAX_REDIRECTS) {
                            fail(ERROR_TOO_MANY_REDIRECTS, "Too many redirects");
                            return;
                        }
                        url = new URL(url, location);
                        continue;
                    }
                    if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                        fail(ERROR_UNHANDLED_HTTP_CODE, "Unhandled HTTP response:" + code + " message:" + connection.getResponseMessage());
                        return;
                    }
                    transfer(connection);
                    return;
                } catch (FileError e) {
                    fail(ERROR_FILE_ERROR, e.getMessage());
                    return;
                } catch (IOException e) {
                    if (!policy.retry()) {
                        fail(e instanceof SocketTimeoutException ? ERROR_CONNECTION_TIMEOUT_AFTER_RETRIES : ERROR_HTTP_DATA_ERROR,
                                String.valueOf(e.getMessage()));
                        return;
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }

        private void transfer(HttpURLConnection connection) throws IOException {
            long total = connection.getContentLengthLong();
            File file = new File(request.getDestinationURI().getPath());
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new FileError("Cannot create " + dir);
            }
            OutputStream out;
            try {
                out = new FileOutputStream(file);
            } catch (IOException e) {
                throw new FileError(e.getMessage());
            }
            long done = 0;
            int shownPercent = -1;
            long shownBytes = 0;
            try (InputStream in = connection.getInputStream(); OutputStream sink = out) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    if (request.isCancelled()) {
                        return;
                    }
                    try {
                        sink.write(buffer, 0, count);
                    } catch (IOException e) {
                        throw new FileError(e.getMessage());
                    }
                    done += count;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != shownPercent || (total <= 0 && done - shownBytes >= 256 * 1024)) {
                        shownPercent = percent;
                        shownBytes = done;
                        progress(total, done, percent);
                    }
                }
            }
            if (total > 0 && done != total) {
                throw new IOException("Received " + done + " of " + total + " bytes");
            }
            if (total <= 0) {
                progress(done, done, 100);
            }
            complete();
        }

        private void progress(long total, long done, int percent) {
            DownloadStatusListener listener = request.getListener();
            if (listener != null) {
                post(() -> listener.onProgress(request.getDownloadId(), total, done, percent));
            }
        }

        private void complete() {
            post(() -> {
                requests.remove(request.getDownloadId());
                if (request.getListener() != null) {
                    request.getListener().onDownloadComplete(request.getDownloadId());
                }
            });
        }

        private void fail(int code, String message) {
            post(() -> {
                requests.remove(request.getDownloadId());
                if (request.getListener() != null) {
                    request.getListener().onDownloadFailed(request.getDownloadId(), code, message);
                }
            });
        }

        /** Runs on the main looper unless the request was cancelled by then. */
        private void post(Runnable callback) {
            mainHandler.post(() -> {
                if (!request.isCancelled()) {
                    callback.run();
                }
            });
        }
    }

    /** A failure writing the destination file, told apart from network failures. */
    private static final class FileError extends IOException {
        FileError(String message) {
            super(message);
        }
    }
}
