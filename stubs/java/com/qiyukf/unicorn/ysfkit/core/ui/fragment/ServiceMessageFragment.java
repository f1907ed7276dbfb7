// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.ui.fragment;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.qiyukf.unicorn.ysfkit.core.api.ConsultSource;

/** The conversation with customer service. There is no service host here, so no conversation opens and the page stays empty. */
public class ServiceMessageFragment extends Fragment {

    /** The title, where the user came from, and the title-bar area the conversation may add buttons to. */
    public void setup(String title, ConsultSource source, ViewGroup titleBarArea) {
    }

    /** True when the fragment used the back press itself; with no conversation, never. */
    public boolean onBackPressed() {
        return false;
    }
}
