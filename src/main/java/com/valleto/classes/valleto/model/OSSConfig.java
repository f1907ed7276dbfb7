/*
 * Carries a set of access credentials: an access key id, a key secret, a security token and an
 * expiration. A status string comes alongside them and is checked against SUCCESS.
 */
package com.valleto.classes.valleto.model;

public class OSSConfig  {
    private String AccessKeyId;
    private String AccessKeySecret;
    /**
     * Kept as raw text; nothing here parses it or compares it with the clock.
     */
    private String Expiration;
    private String SecurityToken;
    private String status;
    /**
     * The status value that marks success. Compare with equals, since status is a String and ==
     * would test identity.
     */
    public static final String SUCCESS = "200";

    public String getAccessKeyId() {
        return AccessKeyId;
    }

    public String getAccessKeySecret() {
        return AccessKeySecret;
    }

    public String getExpiration() {
        return Expiration;
    }

    public String getSecurityToken() {
        return SecurityToken;
    }

    public String getStatus() {
        return status;
    }

    public void setAccessKeyId(String accessKeyId) {
        AccessKeyId = accessKeyId;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        AccessKeySecret = accessKeySecret;
    }

    public void setExpiration(String expiration) {
        Expiration = expiration;
    }

    public void setSecurityToken(String securityToken) {
        SecurityToken = securityToken;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
