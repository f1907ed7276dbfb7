/*
 * Umeng social SDK's Weibo share callback activity, subclassed without additions.
 */
package com.valleto.classes.valleto;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
