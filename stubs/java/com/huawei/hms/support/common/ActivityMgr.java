// Stand-in for the Huawei push SDK (com.huawei.hms / com.huawei.hmf): no push service here; written for this project from its callers.
package com.huawei.hms.support.common;

import android.app.Application;

/** Keeps the application the push SDK works in. */
public enum ActivityMgr {
    INST;

    private Application application;

    public void init(Application app) {
        application = app;
    }
}
