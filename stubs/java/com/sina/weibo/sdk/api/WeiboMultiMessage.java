// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), written for this project from its callers.
package com.sina.weibo.sdk.api;

/** One message to share: text, image and web page parts, each optional. */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
