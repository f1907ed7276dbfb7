package com.valleto.classes.valleto;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): opens the app from its launcher against the stand-in server, lets
 * its own flow run, and prints the screen it lands on. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        System.out.println("stand-in server: " + TestSupport.server().baseUrl());
        Intent next = TestSupport.startFromLauncher();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, next).setup().get();
        long settled = System.currentTimeMillis() + 3000;
        TestSupport.waitUntil(() -> System.currentTimeMillis() > settled);
        System.out.println("screen: " + screen.getClass().getName());
        for (String text : TestSupport.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("dialog: " + TestSupport.visibleTexts(dialog.getWindow().getDecorView()));
            }
        }
    }
}
