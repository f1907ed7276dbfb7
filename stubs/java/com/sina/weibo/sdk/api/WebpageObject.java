// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), written for this project from its callers.
package com.sina.weibo.sdk.api;

/** A web page link for a Weibo message. */
public class WebpageObject extends BaseMediaObject {
    public String defaultText;
}
