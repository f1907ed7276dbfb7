// Stand-in for the Huawei push SDK (com.huawei.hms / com.huawei.hmf): no push service here; written for this project from its callers.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

/** Push token of this app instance. There is no push service here, so no token can be had. */
public class HmsInstanceId {
    /** Status code of every call here: the push service is not available on this device. */
    static final int NO_PUSH_SERVICE = 1;

    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /** Asks the push service for a token (blocking; call off the main thread). Always fails here. */
    public String getToken(String appId, String scope) throws ApiException {
        throw new ApiException(NO_PUSH_SERVICE, "push service not available on this device");
    }
}
