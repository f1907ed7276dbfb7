/*
 * Wraps one content view in a PopupWindow and shows it at different positions. Every show method
 * except showDropDown first calls createPopup, which dismisses any popup still showing and builds
 * a new window with a transparent background that closes on an outside touch. showDropDown and
 * dismiss use the existing window, so a window must already have been built by createPopup or
 * another show method.
 */
package com.valleto.classes.valleto.utils;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

public class PopupHelper
{
    /**
     * Width modes for createPopup: WRAP sizes the window to its content and FILL stretches it to
     * the parent width. The height always wraps the content.
     */
    private static final int MODE_WRAP = 0;
    private static final int MODE_FILL = 1;

	private PopupWindow popupWindow;
	private View contentView;

	public PopupHelper(View view) {
		contentView = view;
	}
	
	/**
	 * Converts 25 dp to pixels using the system display density; for example, 25 × 2.0 = 50 px on
	 * a density-2 screen. showAtTopWithOffset uses it as the top offset.
	 */
	private int getOffsetPx() {
	    final float scale = Resources.getSystem().getDisplayMetrics().density;
	    return Math.round((25 * scale));
	}
	
	public void dismiss() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	
	@SuppressWarnings("deprecation")
	public void createPopup(int mode) {
        if (popupWindow != null) dismiss();
        if(mode == MODE_WRAP){
            //set the transform parameters like height/width or so on
            popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }else if(mode == MODE_FILL){
            //set the transform parameters like height/width or so on
            popupWindow = new PopupWindow(contentView ,LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        }
		// A background drawable, here fully transparent, lets older PopupWindow versions dismiss
		// the popup on an outside touch or the back key.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		setTouchable(true);
	}
	
	@SuppressWarnings("deprecation")
	public void setTouchable(boolean aBoolean) {
		if (aBoolean) {
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
		} else {
			popupWindow.setOutsideTouchable(false);
			popupWindow.setFocusable(false);
		}
	}
	
	public void showDropDown(View view) {
		popupWindow.showAsDropDown(view);
	}
	
	public void showDropDownAt(View view, int widthOffset, int heightOffset) {
		createPopup(MODE_WRAP);
		popupWindow.showAsDropDown(view, widthOffset, heightOffset);
	}
	
	public void showAboveAnchor(View view) {
		showAboveAnchorWithOffset(view, 0, 0);
	}
	
	/**
	 * Measures the content to learn its height before it is shown, then places its top-left corner
	 * at the anchor's window position, raised by that height. For example, an anchor at (40, 500)
	 * and a 120 px popup gives (40 + x, 380 + y).
	 */
	public void showAboveAnchorWithOffset(View view, int x, int y) {
		createPopup(MODE_WRAP);
		contentView.measure(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		int popupHeight = contentView.getMeasuredHeight();
		int[] location = new int[2];
		// Get the anchor view's location in its window
		view.getLocationInWindow(location);
		// Using location, the PopupWindow will be displayed right above the anchor view
		popupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, location[0]
				+ x, location[1] - popupHeight + y);
	}
	
	public void showAtLocation(View view, int aGravity, int aX, int aY) {
		createPopup(MODE_WRAP);
		popupWindow.showAtLocation(view, aGravity, aX, aY);
	}
	
	public void showAtBottom(View view) {
		createPopup(MODE_FILL);
		popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
	}
	
	public void showAtTopWithOffset(View view)
	{
        createPopup(MODE_FILL);
        int offset = getOffsetPx();
		popupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, 0, offset);
	}
}
