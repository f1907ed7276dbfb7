/*
 * Static helpers that show or hide the soft keyboard through the system InputMethodManager.
 */
package com.valleto.classes.valleto.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils
{

	private KeyboardUtils() 
	{
	    /* cannot be instantiated */
	    throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * The view is used only for its window token, so any view attached to the current window will
	 * do. A null view is ignored.
	 */
	public static void hideKeyboard(View view, Context context)
	{
		if (view == null)
			return;

		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null)
		{
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * The field is focused first because the input method attaches to the focused view.
	 * SHOW_FORCED keeps the keyboard shown until it is hidden explicitly.
	 */
	public static void showKeyboard(EditText editText, Context context) 
	{
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        editText.requestFocus();
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }
}
