package com.valleto.classes.valleto.fragment.download;

import com.valleto.classes.valleto.fragment.HomeDownloadFragment;

/**
 * The downloads page of the home screen, with its favourites entry.
 */
public class HomeDownloadAndFavouriteFragment extends HomeDownloadFragment {
}
