package com.valleto.classes.valleto.update;

/**
 * The newest release as the update server describes it.
 */
public class UpdateModel {

    private int versionCode;
    private boolean disable;
    private boolean forceUpdate;
    private String apkUrl;
    private String updateLog;

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * True when update checks are switched off at the server.
     */
    public boolean isDisable() {
        return disable;
    }

    /**
     * True when the release must be installed: the update dialog then has no way to skip it.
     */
    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    /**
     * What changed, as HTML.
     */
    public String getUpdateLog() {
        return updateLog;
    }
}
