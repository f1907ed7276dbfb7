package com.valleto.classes.valleto.common.watcher;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.valleto.classes.valleto.utils.ValidateUtils;

/**
 * Keeps an EditText's text within a length in which each Chinese character counts as 2
 * (ValidateUtils.getCharLength): characters typed or pasted past the limit are removed again.
 */
public class MaxLengthWatcher implements TextWatcher {

    private final EditText editText;
    private final int maxLength;
    private boolean trimming;

    public MaxLengthWatcher(EditText editText, int maxLength) {
        this.editText = editText;
        this.maxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (trimming || ValidateUtils.getCharLength(s.toString()) <= maxLength) {
            return;
        }
        // Cut before the cursor first, where the new text went in, then from the end. The deletes
        // call this watcher again; those calls return at once.
        trimming = true;
        try {
            int cursor = editText.getSelectionEnd();
            while (ValidateUtils.getCharLength(s.toString()) > maxLength && s.length() > 0) {
                int cut = cursor > 0 && cursor <= s.length() ? cursor : s.length();
                s.delete(cut - 1, cut);
                cursor = cut - 1;
            }
        } finally {
            trimming = false;
        }
    }
}
