// Stand-in for the Huawei push SDK (com.huawei.hms / com.huawei.hmf): no push service here; written for this project from its callers.
package com.huawei.hms.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;

/** Push switches. There is no push service here: switching push on or off fails. */
public class HmsMessaging {
    private static final int NO_PUSH_SERVICE = 1;

    private boolean autoInitEnabled;

    private HmsMessaging() {
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging();
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    /**
     * Always gives a failed task with status 1 here, while the real HmsMessaging asks the push
     * service and reports its actual result.
     */
    public Task<Void> turnOnPush() {
        return new FailedTask<>(new ApiException(NO_PUSH_SERVICE, "push service not available on this device"));
    }

    public Task<Void> turnOffPush() {
        return new FailedTask<>(new ApiException(NO_PUSH_SERVICE, "push service not available on this device"));
    }

    private static final class FailedTask<T> extends Task<T> {
        private final Exception exception;

        FailedTask(Exception exception) {
            this.exception = exception;
        }

        @Override
        public boolean isSuccessful() {
            return false;
        }

        @Override
        public Exception getException() {
            return exception;
        }

        @Override
        public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(FailedTask.this);
                }
            });
            return this;
        }
    }
}
