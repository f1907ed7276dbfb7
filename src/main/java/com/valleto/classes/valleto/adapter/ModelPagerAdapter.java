/*
 * FragmentPagerAdapter whose page count, fragments and tab titles all come from the given list of
 * FragmentPagerModel, read by position.
 */
package com.valleto.classes.valleto.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.valleto.classes.valleto.model.FragmentPagerModel;

import java.util.List;

/**
 * Pager adapter over a list of pages: each FragmentPagerModel gives a tab its title and fragment.
 */
public class ModelPagerAdapter extends FragmentPagerAdapter {

    private final List<FragmentPagerModel> models;
    private final Context context;

    public ModelPagerAdapter(FragmentManager fragmentManager, List<FragmentPagerModel> models, Context context) {
        super(fragmentManager);
        this.models = models;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the fragment the model already holds rather than creating one.
        // FragmentPagerAdapter asks for it only when no fragment is attached for that position
        // yet.
        return models.get(position).getFragment();
    }

    /**
     * Calls getItem directly, so it returns the model's fragment, not one looked up in the
     * FragmentManager.
     */
    public Fragment getFragment(int position) {
        return getItem(position);
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return models.get(position).getTitle();
    }
}
