// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), written for this project from its callers.
package com.sina.weibo.sdk.api;

/** An image for a Weibo message, as encoded bytes. */
public class ImageObject extends BaseMediaObject {
    public byte[] imageData;
}
