/*
 * Lets the user pick a flash-card font size and toggle a random-card option, writing each choice
 * through PreferenceUtils as it is made. The constructor reads the saved font, "normal" by
 * default, and the saved switch state, then highlights the matching font view. The popup height
 * depends on which of the action and voice sections are visible, so initSize runs after their
 * visibility is set, and setActionVisible repeats the sizing whenever it changes that. A font tap
 * stores the key, refreshes the highlight and then tells the FontChangeListener.
 */
package com.valleto.classes.valleto.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.utils.DensityUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;

public class FlashCardSettingPopup extends PopupWindow {

    private Context context;
    private View contentView;
    private TextView fontNormalView, fontBigView, fontMaxView;
    private View actionSettingView, voiceSettingView;
    private SwitchCompat randomSwitch;

    private int popupWidth;
    private int popupHeight;

    private FontChangeListener listener;

    public FlashCardSettingPopup(final Context context, FontChangeListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;

        contentView = LayoutInflater.from(context).inflate(R.layout.v2_pop_flashcard_setting, null);

        this.setContentView(contentView);

        // Read before the views exist and applied later by updateFontSelection once they are
        // found.
        String font = PreferenceUtils.getStringOrDefault("flashcard-setting-font", "normal");

        fontNormalView = contentView.findViewById(R.id.tv_practice_setting_font_normal);
        fontBigView = contentView.findViewById(R.id.tv_practice_setting_font_big);
        fontMaxView = contentView.findViewById(R.id.tv_practice_setting_font_max);
        actionSettingView = contentView.findViewById(R.id.v_action_setting);
        voiceSettingView = contentView.findViewById(R.id.v_voice_setting);

        randomSwitch = contentView.findViewById(R.id.switch_auto_randmon);
        // The saved state is applied before the change listener is attached, so this first
        // setChecked does not write the preference back.
        randomSwitch.setChecked(PreferenceUtils.getBoolean2("show-random-card-detail", true));
        randomSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the switch state at once; no listener method is called for it.
                PreferenceUtils.putValue("show-random-card-detail", isChecked);
            }
        });

        actionSettingView.setVisibility(View.VISIBLE);
        // initSize reads both visibilities, so they must be set before it runs.
        voiceSettingView.setVisibility(View.GONE);

        // With the action section visible and the voice section gone, this takes the 120dp branch.
        initSize(context);

        this.setWidth(popupWidth);
        this.setHeight(popupHeight);

        updateFontSelection(font);

        this.setFocusable(true);
        this.setTouchable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);

        // Each font view carries its font key as the view tag
        View.OnClickListener fontListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag must be "normal", "big" or "max" for a view to light up; any other
                // string clears all three highlights but is still saved and reported.
                String font = v.getTag().toString();
                PreferenceUtils.putValue("flashcard-setting-font", font);
                updateFontSelection(font);
                FlashCardSettingPopup.this.listener.onFontChanged(font);
            }
        };

        fontNormalView.setOnClickListener(fontListener);
        fontBigView.setOnClickListener(fontListener);
        fontMaxView.setOnClickListener(fontListener);
    }

    private void initSize(final Context context) {
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics matrics = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(matrics);
        popupWidth = matrics.widthPixels;
        // Height by visible sections: both give 240dp, exactly one gives 120dp, neither gives
        // 80dp; for example setActionVisible(false) with voice gone gives 80dp.
        if (actionSettingView.getVisibility() == View.VISIBLE && voiceSettingView.getVisibility() == View.VISIBLE) {
            popupHeight = DensityUtils.dpToPx(240);
        } else if (actionSettingView.getVisibility() == View.GONE && voiceSettingView.getVisibility() == View.VISIBLE) {
            popupHeight = DensityUtils.dpToPx(120);
        } else if (actionSettingView.getVisibility() == View.VISIBLE && voiceSettingView.getVisibility() == View.GONE) {
            popupHeight = DensityUtils.dpToPx(120);
        } else {
            popupHeight = DensityUtils.dpToPx(80);
        }
    }

    private void updateFontSelection(String font) {
        // All three are cleared first, so exactly one stays selected, or none for an unknown key.
        fontNormalView.setSelected(false);
        fontBigView.setSelected(false);
        fontMaxView.setSelected(false);

        if ("normal".equals(font)) {
            fontNormalView.setSelected(true);
        } else if ("big".equals(font)) {
            fontBigView.setSelected(true);
        } else if ("max".equals(font)) {
            fontMaxView.setSelected(true);
        }
    }

    /**
     * The height depends on the action section, so the size is worked out again and applied to the
     * window with setWidth and setHeight.
     */
    public void setActionVisible(boolean visible){
        if(visible){
            actionSettingView.setVisibility(View.VISIBLE);
        }else{
            actionSettingView.setVisibility(View.GONE);
        }

        initSize(context);

        this.setWidth(popupWidth);
        this.setHeight(popupHeight);
    }

    public interface FontChangeListener {
        void onFontChanged(String font);
    }
}
