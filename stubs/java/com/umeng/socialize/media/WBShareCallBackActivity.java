// Stand-in for the UMeng share SDK (com.umeng.socialize): no sharing service here; written for this project from its callers.
package com.umeng.socialize.media;

import android.app.Activity;

/** Screen a Weibo share returns to; it does nothing. */
public class WBShareCallBackActivity extends Activity {
}
