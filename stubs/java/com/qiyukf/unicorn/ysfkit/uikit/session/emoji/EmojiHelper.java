// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.uikit.session.emoji;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

/** Replaces emoticon codes in text with images. The kit's emoticon set is not here, so the codes stay text. */
public final class EmojiHelper {
    private EmojiHelper() {
    }

    public static Spannable replaceEmoticons(Context context, String text, String sessionId) {
        return new SpannableString(text);
    }
}
