package com.valleto.classes.valleto.model.event;

/**
 * Asks the home screen to select the tab at tabIndex.
 */
public class HomeTabChangeMessage {
    private int tabIndex;

    public HomeTabChangeMessage(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public int getTabIndex() {
        return tabIndex;
    }
}
