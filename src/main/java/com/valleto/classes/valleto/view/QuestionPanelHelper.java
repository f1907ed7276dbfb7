package com.valleto.classes.valleto.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Gives a panel view a "height" property for ObjectAnimator: setHeight changes the layout height
 * of the wrapped view.
 */
public class QuestionPanelHelper {
    private final View view;

    public QuestionPanelHelper(View view) {
        this.view = view;
    }

    public int getHeight() {
        return view.getLayoutParams().height;
    }

    public void setHeight(int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }
}
