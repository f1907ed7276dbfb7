// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.option;

/** Message colours, sizes and backgrounds the host may set; 0 means "use the kit's default". */
public class MessageStyle {
    public int textColor;
    /** In sp. */
    public float textSize;
    public int linkColor;
    public int leftBubbleBackground;
    public int rightBubbleBackground;
    public int buttonBackground;
}
