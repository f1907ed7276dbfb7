/*
 * Shows a full-width settings popup for practice with three font-size choices, an auto-next switch
 * and a voice switch. The constructor inflates the layout and sets the visibility of the action
 * and voice sections. Only after that does it call calculateSize, which reads those visibilities
 * to pick the height. The font choice and the auto-next flag are saved through PreferenceUtils,
 * while voice changes are only reported to the SettingListener. Font changes are both saved and
 * reported.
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
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.utils.DensityUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;

public class PracticeSettingPopup extends PopupWindow {
    private int screenWidth;
    private int popupHeight;

    private View contentView;
    private SettingListener listener;
    private TextView normalFontView;
    private TextView bigFontView;
    private TextView maxFontView;
    private SwitchCompat autoNextSwitch;
    private SwitchCompat voiceSwitch;
    private View actionSettingView;
    private View voiceSettingView;

    /**
     * Needs actionSettingView and voiceSettingView assigned first. Width is the full screen width
     * in pixels. Height is 180dp when both sections are VISIBLE, 100dp when exactly one is VISIBLE
     * and the other GONE, and 60dp otherwise, which includes any INVISIBLE case.
     */
    private void calculateSize(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        if(actionSettingView.getVisibility() == View.VISIBLE && voiceSettingView.getVisibility() == View.VISIBLE){
            popupHeight = DensityUtils.dpToPx(180.0F);
        }else if(actionSettingView.getVisibility() == View.GONE && voiceSettingView.getVisibility() == View.VISIBLE){
            popupHeight = DensityUtils.dpToPx(100.0F);
        }else if(actionSettingView.getVisibility() == View.VISIBLE && voiceSettingView.getVisibility() == View.GONE){
            popupHeight = DensityUtils.dpToPx(100.0F);
        }else{
            popupHeight = DensityUtils.dpToPx(60.0F);
        }
    }

    /**
     * Clears all three selections before marking one, so at most one font view stays selected. A
     * value other than normal, big or max leaves none selected.
     */
    private void updateFontSelection(String font){
        normalFontView.setSelected(false);
        bigFontView.setSelected(false);
        maxFontView.setSelected(false);
        if("normal".equals(font)){
            normalFontView.setSelected(true);
        }else if("big".equals(font)){
            bigFontView.setSelected(true);
        }else if("max".equals(font)){
            maxFontView.setSelected(true);
        }
    }

    /**
     * Changes only the visibility. The popup height computed in the constructor is not
     * recalculated.
     */
    public void setActionSettingVisible(boolean actionSettingVisible){
        if(actionSettingVisible){
            actionSettingView.setVisibility(View.VISIBLE);
        }else{
            actionSettingView.setVisibility(View.GONE);
        }
    }

    /**
     * Delegates with showVoiceSetting set to true, so the voice section is shown.
     */
    public PracticeSettingPopup(Context context, SettingListener listener, boolean showActionSetting){
        this(context, listener, showActionSetting, true);
    }

    public PracticeSettingPopup(Context context, SettingListener listener, boolean showActionSetting, boolean showVoiceSetting) {
        super(context);
        this.listener = listener;
        // Inflated with no parent, so the layout root is attached only through setContentView.
        contentView = LayoutInflater.from(context).inflate(R.layout.v2_pop_practice_setting, null);
        setContentView(contentView);

        // Defaults to normal when no font has been saved under this key.
        String font = PreferenceUtils.getStringOrDefault("practice-setting-font", "normal");
        normalFontView = (TextView) contentView.findViewById(R.id.tv_practice_setting_font_normal);
        bigFontView = (TextView) contentView.findViewById(R.id.tv_practice_setting_font_big);
        maxFontView = (TextView) contentView.findViewById(R.id.tv_practice_setting_font_max);
        actionSettingView = contentView.findViewById(R.id.v_action_setting);
        voiceSettingView = contentView.findViewById(R.id.v_voice_setting);

        if(showActionSetting){
            actionSettingView.setVisibility(View.VISIBLE);
        }else{
            actionSettingView.setVisibility(View.GONE);
        }

        if(showVoiceSetting){
            voiceSettingView.setVisibility(View.VISIBLE);
        }else{
            voiceSettingView.setVisibility(View.GONE);
        }

        // Must run after both visibilities are set above, because the height depends on them.
        calculateSize(context);
        setWidth(screenWidth);
        setHeight(popupHeight);
        updateFontSelection(font);

        setFocusable(true);
        setTouchable(true);
        // A non-null background together with setOutsideTouchable lets a touch outside the popup
        // dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the font key from the clicked view's tag. The layout tags must be normal,
                // big or max for updateFontSelection to match them, and a view with no tag throws
                // NullPointerException here. The key is saved first, then the highlight is
                // updated, then the listener is notified.
                String font = v.getTag().toString();
                PreferenceUtils.putValue("practice-setting-font",font);
                updateFontSelection(font);
                PracticeSettingPopup.this.listener.onFontChanged(font);
            }
        };

        normalFontView.setOnClickListener(onClickListener);
        bigFontView.setOnClickListener(onClickListener);
        maxFontView.setOnClickListener(onClickListener);

        autoNextSwitch = (SwitchCompat) contentView.findViewById(R.id.switch_auto_next);
        // Sets the initial state before registering the change listener, so this call fires no
        // callback. Later toggles are saved directly to preferences and are not reported to the
        // listener.
        autoNextSwitch.setChecked(PreferenceUtils.isQuestionAutoNext());
        autoNextSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.setQuestionAutoNext(isChecked);
            }
        });

        voiceSwitch = (SwitchCompat) contentView.findViewById(R.id.switch_voice);
        // Initial state comes from the current student's profile rather than preferences. The
        // listener is registered afterwards, so this call does not trigger onVoiceChanged.
        voiceSwitch.setChecked(BaseActivity.getStudentInfo().getProfile().isTurnOnVoice());
        voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only notifies the listener. The popup itself does not save the voice setting.
                listener.onVoiceChanged(isChecked);
            }
        });
    }

    /**
     * Callbacks from the popup: onFontChanged receives the tag value of the clicked font view, and
     * onVoiceChanged receives the new switch state.
     */
    public interface SettingListener {
        public void onFontChanged(String newFont);
        public void onVoiceChanged(boolean voiceOn);
    }
}
