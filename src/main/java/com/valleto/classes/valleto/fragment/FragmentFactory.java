/*
 * Turns an integer id into a new fragment. createFragment switches on the id, builds a fresh
 * instance of the matching class, attaches the caller's bundle as its arguments and returns it.
 * Nothing is cached or shared between calls, so every call yields a new object. An id with no
 * matching case ends in an IllegalArgumentException rather than a null result, so callers never
 * have to null-check the return value.
 */
package com.valleto.classes.valleto.fragment;

import android.os.Bundle;

import com.valleto.classes.valleto.common.BaseFragment;

/**
 * Holds only static members. The public constants are the id vocabulary shared with callers; for
 * example, UserCenterFragment passes FRAGMENT_ID_8001 and FRAGMENT_ID_9001 to popActivity.
 */
public class FragmentFactory {
    /**
     * These ids are compile-time constants because they serve as case labels below, so each value
     * must stay distinct or the switch will not compile. The values are not contiguous (1, 10 to
     * 13, then the 2000s, 3000s and so on), so they cannot be used as array indexes.
     */
    public static final int FRAGMENT_ID_1 = 1;
    public static final int FRAGMENT_ID_10 = 10;
    public static final int FRAGMENT_ID_11 = 11;
    public static final int FRAGMENT_ID_12 = 12;
    public static final int FRAGMENT_ID_13 = 13;
    public static final int FRAGMENT_ID_2000 = 2000;
    public static final int FRAGMENT_ID_2001 = 2001;
    public static final int FRAGMENT_ID_2002 = 2002;
    /**
     * This six-digit value is an ordinary switch key like the others. No arithmetic links it to
     * FRAGMENT_ID_2002.
     */
    public static final int FRAGMENT_ID_200201 = 200201;
    public static final int FRAGMENT_ID_2003 = 2003;
    public static final int FRAGMENT_ID_2004 = 2004;
    public static final int FRAGMENT_ID_2005 = 2005;
    public static final int FRAGMENT_ID_2006 = 2006;
    public static final int FRAGMENT_ID_2101 = 2101;
    public static final int FRAGMENT_ID_3000 = 3000;
    public static final int FRAGMENT_ID_3001 = 3001;
    public static final int FRAGMENT_ID_3002 = 3002;
    public static final int FRAGMENT_ID_3003 = 3003;
    public static final int FRAGMENT_ID_3004 = 3004;
    public static final int FRAGMENT_ID_3005 = 3005;
    public static final int FRAGMENT_ID_4001 = 4001;
    public static final int FRAGMENT_ID_5001 = 5001;
    public static final int FRAGMENT_ID_6001 = 6001;
    public static final int FRAGMENT_ID_6002 = 6002;
    public static final int FRAGMENT_ID_6003 = 6003;
    public static final int FRAGMENT_ID_7001 = 7001;
    public static final int FRAGMENT_ID_7010 = 7010;
    public static final int FRAGMENT_ID_7011 = 7011;
    public static final int FRAGMENT_ID_7020 = 7020;
    public static final int FRAGMENT_ID_7021 = 7021;
    public static final int FRAGMENT_ID_8001 = 8001;
    public static final int FRAGMENT_ID_8002 = 8002;
    public static final int FRAGMENT_ID_9001 = 9001;

    /**
     * Returns a newly built fragment for fragmentId, with argBundle handed to setArguments
     * unchanged. argBundle may be null, as UserCenterFragment passes for FRAGMENT_ID_8001.
     */
    public static BaseFragment createFragment(int fragmentId, Bundle argBundle) {

        // Starts as null so that an unmatched id leaves the switch with no fragment and reaches
        // the exception below.
        BaseFragment fragment = null;

        // There is no default branch; unknown ids are caught by the null check after the switch.
        switch (fragmentId) {

            // Ids 1 and 2001 both produce a SampleFragment, so two constants share one target
            // class.
            case FRAGMENT_ID_1:
                fragment = new SampleFragment();
                break;
            case FRAGMENT_ID_10:
                fragment = new HomeCourseFragment();
                break;
            case FRAGMENT_ID_11:
                fragment = new HomeDownloadFragment();
                break;
            case FRAGMENT_ID_12:
                fragment = new HomeMessageFragment();
                break;
            case FRAGMENT_ID_13:
                fragment = new HomeQAFragment();
                break;
            case FRAGMENT_ID_2000:
                fragment = new BulletNotePopFragment();
                break;
            case FRAGMENT_ID_2001:
                fragment = new SampleFragment();
                break;
            case FRAGMENT_ID_2002:
                fragment = new BulletDownloadFragment();
                break;
            case FRAGMENT_ID_200201:
                fragment = new BulletDownloadListFragment();
                break;
            case FRAGMENT_ID_2003:
                fragment = new BulletNoteFragment();
                break;
            case FRAGMENT_ID_2004:
                fragment = new BulletListFragment();
                break;
            case FRAGMENT_ID_2005:
                fragment = new BulletQuestionFragment();
                break;
            case FRAGMENT_ID_2006:
                fragment = new LocalBulletQuestionFragment();
                break;
            case FRAGMENT_ID_2101:
                fragment = new SelectNoteFragment();
                break;
            case FRAGMENT_ID_3000:
                fragment = new DownloadCenterFragment();
                break;
            case FRAGMENT_ID_3001:
                fragment = new DownloadVideoFragment();
                break;
            case FRAGMENT_ID_3002:
                fragment = new DownloadAudioFragment();
                break;
            case FRAGMENT_ID_3003:
                fragment = new DownloadPdfFragment();
                break;
            case FRAGMENT_ID_3004:
                fragment = new DownloadCenterFileFragment();
                break;
            case FRAGMENT_ID_3005:
                fragment = new FileExploreFragment();
                break;
            case FRAGMENT_ID_4001:
                fragment = new MessageDetailFragment();
                break;
            case FRAGMENT_ID_5001:
                fragment = new UserCenterFragment();
                break;
            case FRAGMENT_ID_6001:
                fragment = new QAListFragment();
                break;
            case FRAGMENT_ID_6002:
                fragment = new QADetailFragment();
                break;
            case FRAGMENT_ID_6003:
                fragment = new QaTagListFragment();
                break;
            case FRAGMENT_ID_7001:
                fragment = new HomeActivityFragment();
                break;
            case FRAGMENT_ID_7010:
                fragment = new MockFragment();
                break;
            case FRAGMENT_ID_7011:
                fragment = new MockHistoryFragment();
                break;
            case FRAGMENT_ID_7020:
                fragment = new QuizFragment();
                break;
            case FRAGMENT_ID_7021:
                fragment = new MockListFragment();
                break;
            case FRAGMENT_ID_8001:
                fragment = new MustReadFragment();
                break;
            case FRAGMENT_ID_8002:
                fragment = new ImportantMessageAfterPayFragment();
                break;
            // Reached from the user center's speed row, which passes a bundle holding the
            // select-title and select-json keys.
            case FRAGMENT_ID_9001:
                fragment = new SelectSpeedFragment();
                break;
        }

        // Runs only when no case matched. For example, createFragment(42, b) throws an
        // IllegalArgumentException whose message ends with 42.
        if (fragment == null) {
            throw new IllegalArgumentException("错误的 fragmentid " + fragmentId);
        } else {
            // Arguments are set before the fragment leaves the factory. Android's setArguments
            // throws once a fragment is added and its state is saved.
            fragment.setArguments(argBundle);
        }

        return fragment;
    }
}
