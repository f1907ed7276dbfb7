/*
 * Turns an integer screen id into a new fragment instance that carries the given arguments.
 * Callers pass one of the id constants below; createFragment switches on it, builds the matching
 * fragment, attaches the bundle and returns it, and rejects any id that has no case.
 */
package com.valleto.classes.valleto.fragment.download;

import android.os.Bundle;

import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.fragment.AgentWebFragment;
import com.valleto.classes.valleto.fragment.FileExploreFragment;
import com.valleto.classes.valleto.fragment.HomeFragment;
import com.valleto.classes.valleto.fragment.SampleFragment;

public class FragmentFactory {

    public final static int FRAGMENT_ID_100 = 100;//课程指导老师
    public final static int FRAGMENT_ID_101 = 101;//意见反馈
    public final static int FRAGMENT_ID_200 = 200;//我的预习
    public final static int FRAGMENT_ID_201 = 201;//我的听课
    /**
     * Creates AgentWebFragment.
     */
    public final static int FRAGMENT_ID_2021 = 2021;  //web
    public final static int FRAGMENT_ID_202 = 202;//我的互动
    public final static int FRAGMENT_ID_203 = 203;//我的预习 --- 我的下载
    public final static int FRAGMENT_ID_20301 = 20301;//我的下载-- 我的下载（下载视频列表）
    public final static int FRAGMENT_ID_20302 = 20302;//我的下载-- 我收藏的视频列表（包括收藏的讲义）
    public final static int FRAGMENT_ID_3001 = 3001; //我的下载--下载视频
    public final static int FRAGMENT_ID_3002 = 3002; //我的下载--下载音频
    public final static int FRAGMENT_ID_3003 = 3003; //我的下载--下载PDF
    public final static int FRAGMENT_ID_3004 = 3004; //我的下载--下载文件
    public final static int FRAGMENT_ID_3005 = 3005; //我的下载--查看文件
    public final static int FRAGMENT_ID_3006 = 3006; //我的下载--卡片
    public final static int FRAGMENT_ID_204 = 204;//页面--我的（个人中心）
    /**
     * Creates HomeMessageFragment, the same class as FRAGMENT_ID_502.
     */
    public final static int FRAGMENT_ID_204001 = 204001;
    /**
     * Creates BulletDownloadListFragment.
     */
    public final static int FRAGMENT_ID_200201 = 200201;
    /**
     * Creates SettingFragment.
     */
    public final static int FRAGMENT_ID_301 = 301;
    public final static int FRAGMENT_ID_500 = 500; //消息中心
    /**
     * Has no case in createFragment, so passing it throws IllegalArgumentException.
     */
    public final static int FRAGMENT_ID_501 = 501;
    public final static int FRAGMENT_ID_502 = 502;
    /**
     * Creates MockHistoryFragment.
     */
    public final static int FRAGMENT_ID_7011 = 7011;
    /**
     * Creates SampleFragment.
     */
    public final static int HOME_FRAGMENT_ID = 2;
    /**
     * Creates ImFragment.
     */
    public final static int IM_FRAGMENT_ID = 9999999;


    /**
     * Returns a new fragment on every call, so two calls with the same id never share an instance.
     * Unknown ids reach the default branch and end in IllegalArgumentException with the id in the
     * message.
     */
    public static BaseFragment createFragment(int fragmentId, Bundle args) {
        BaseFragment fragment;
        switch (fragmentId) {
            case FRAGMENT_ID_200:
                fragment = new HomeFragment();
                break;
            case FRAGMENT_ID_201:
                fragment = new V2HomeCourseFragment();
                break;
            case FRAGMENT_ID_202:
                fragment = new HomeQAFragment();
                break;
            case FRAGMENT_ID_203:
                fragment = new HomeDownloadAndFavouriteFragment();
                break;
            case FRAGMENT_ID_20301:
                fragment = new HomeDownloadFragment();
                break;
            case FRAGMENT_ID_20302:
                fragment = new FavouriteVideoFragment();
                break;
            case FRAGMENT_ID_204:
                fragment = new HomeUserFragment();
                break;
            case FRAGMENT_ID_204001:
                fragment = new HomeMessageFragment();
                break;
            case FRAGMENT_ID_301:
                fragment = new SettingFragment();
                break;
            case FRAGMENT_ID_100:
                fragment = new CourseTeacherFragment();
                break;
            case FRAGMENT_ID_101:
                fragment = new FeedbackFragment();
                break;
            case FRAGMENT_ID_502:
                fragment = new HomeMessageFragment();
                break;
            case FRAGMENT_ID_500:
                fragment = new MessageCenterFragment();
                break;
            case FRAGMENT_ID_2021:
                fragment = new AgentWebFragment();
                break;
            case FRAGMENT_ID_7011:
                fragment = new MockHistoryFragment();
                break;

            // This fragment reads speed, groupId, readingId, bulletId, bulletSuggestType and
            // download_type from args.
            case FRAGMENT_ID_200201:
                fragment = new BulletDownloadListFragment();
                break;
            case FRAGMENT_ID_3001:
                fragment = new VideoDownloadFragment();
                break;
            case FRAGMENT_ID_3002:
                fragment = new DownloadAudioFragment();
                break;
            case FRAGMENT_ID_3003:
                fragment = new PdfDownloadFragment();
                break;
            case FRAGMENT_ID_3004:
                fragment = new DownloadFileFragment();
                break;
            case FRAGMENT_ID_3005:
                fragment = new FileExploreFragment();
                break;
            case FRAGMENT_ID_3006:
                fragment = new FlashCardDownloadFragment();
                break;
            case IM_FRAGMENT_ID:
                fragment = new ImFragment();
                break;

            case HOME_FRAGMENT_ID:
               fragment = new SampleFragment();
                break;

          default:
              fragment  = null;
        }

        // A single check after the switch, so every unmatched id fails the same way.
        if (fragment == null) {
            throw new IllegalArgumentException("错误的 fragmentid " + fragmentId);
        }

        // Arguments are attached before the fragment is returned, and so before it can be added to
        // a manager; the fragment's argument getters read this bundle.
        fragment.setArguments(args);

        return fragment;
    }
}
