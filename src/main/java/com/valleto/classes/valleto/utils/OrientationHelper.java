/*
 * Listens to the orientation sensor and, while autoRotate is true, calls ScreenUtils to set
 * portrait when the device is held within 10 degrees of upright or upside down, or landscape when
 * it is within 10 degrees of sideways, depending on the current screen orientation and the flipped
 * flag. The listener sets flipped itself when the device is held upright while the screen is
 * landscape, and clears it when the device is held sideways while the screen is portrait. setState
 * seeds both flags, and no events arrive until enable is called.
 */
package com.valleto.classes.valleto.utils;

import android.app.Activity;
import android.view.OrientationEventListener;

import java.lang.ref.WeakReference;

public class OrientationHelper {

	private boolean autoRotate;
	private boolean flipped;
	private OrientationEventListener listener;
	
	/**
	 * The activity is held weakly so that the listener, registered on the application context,
	 * does not keep a destroyed activity alive. Events that arrive after the activity is collected
	 * are ignored.
	 */
	public OrientationHelper(Activity a) {
		final WeakReference<Activity> activityRef = new WeakReference<Activity>(a);
		
        // Ensure that auto rotate works with portrait and landscape.
        listener = new OrientationEventListener(a.getApplicationContext())
        {
            @Override
            public void onOrientationChanged(int i)
            {
            	Activity activity = activityRef.get();
            	if (activity == null)
            		return;
            	
                final boolean isLandscape = ScreenUtils.isLandscape(activity);
                // Degrees are centered at North, South, East, and West.
                if ((i > -1 && i <= 10) || i >= 350 || (i <= 190 && i >= 170))
                    {
                        if (!isLandscape && autoRotate && !flipped)
                        {
                        	ScreenUtils.setPortrait(activity);
                        }
                        if (isLandscape && !flipped)
                        {
                            flipped = !flipped;
                        }
                }
                else if ((i <= 100 && i >= 80) || (i <= 280 && i >= 260))
                {
                    if (isLandscape && autoRotate && flipped)
                    {
                    	ScreenUtils.setLandscape(activity);
                    }
                    if (!isLandscape && flipped)
                    {
                        flipped = !flipped;
                    }
                }
            }
        };
	}
	
	public void disable() {
		listener.disable();
	}
	
	public void enable() {
		listener.enable();
	}
	
    public void setState(boolean autoRotate, boolean flipped)
    {
        this.autoRotate = autoRotate;
        this.flipped = flipped;
    }
}
