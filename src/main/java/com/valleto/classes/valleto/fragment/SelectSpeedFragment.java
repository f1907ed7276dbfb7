/*
 * Saves the chosen speed option: each selected box's key is written to the "my-speed" preference
 * and posted as a SpeedChangeMessage. With several selected boxes, each one posts a message and
 * the last one's key stays in the preference.
 */
package com.valleto.classes.valleto.fragment;

import com.valleto.classes.valleto.model.SelectBox;
import com.valleto.classes.valleto.model.event.SpeedChangeMessage;
import com.valleto.classes.valleto.utils.PreferenceUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SelectSpeedFragment extends SelectBoxFragment {


    @Override
    public void onSave(List<SelectBox> boxes) {
        for (SelectBox b : boxes) {
            if (b.isSelected()) {
                PreferenceUtils.putValue("my-speed", b.getKey());
                EventBus.getDefault().post(new SpeedChangeMessage(b.getKey()));
            }
        }
    }


    @Override
    protected String getPageName() {
        return "SelectSpeedFragment";
    }
}
