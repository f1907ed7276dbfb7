package com.valleto.classes.valleto.fragment.download;


/**
 * The downloads page of the home screen, with its favourites entry.
 */
public class HomeDownloadAndFavouriteFragment extends HomeDownloadFragment {
}
