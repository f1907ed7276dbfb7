// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), written for this project from its callers.
package com.sina.weibo.sdk.api;

/** The text of a Weibo message. */
public class TextObject extends BaseMediaObject {
    public String text;
}
