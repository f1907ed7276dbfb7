/*
 * Hosts the download center: one list fragment, chosen by the download_type extra, shows a
 * category of downloaded items, and this activity drives that fragment's delete flow. For types 1
 * to 3, the delete icon puts the fragment into selection mode behind a confirm/cancel panel. Type
 * 4 instead wipes all files after a confirmation dialog. File-explorer fragments are stacked on
 * top through the back stack as directories open, and EventBus messages of type 1 make the visible
 * list refresh.
 */
package com.valleto.classes.valleto.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.fragment.DownloadAudioFragment;
import com.valleto.classes.valleto.fragment.DownloadCenterFileFragment;
import com.valleto.classes.valleto.fragment.DownloadPdfFragment;
import com.valleto.classes.valleto.fragment.DownloadVideoFragment;
import com.valleto.classes.valleto.fragment.FileExploreFragment;
import com.valleto.classes.valleto.fragment.FragmentFactory;
import com.valleto.classes.valleto.model.db.FileDownloadHelper;
import com.valleto.classes.valleto.model.event.BaseMessage;
import com.valleto.classes.valleto.utils.FileUtils2;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Every cast of currentFragment below assumes downloadType still matches the fragment class that
 * FragmentFactory built in initView, so the two must change together.
 */
public class DownloadCenterActivity extends BaseActivity implements FileExploreFragment.OnFileExploreListener {
    private Fragment currentFragment;
    private int downloadType;
    private int fragmentCode;
    private ImageView deleteAllView;
    private View confirmView;
    private View cancelView;
    private View deletePanel;
    private FrameLayout fragmentContainer;
    private TextView titleView3;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_download_center;
    }

    @Override
    protected void initView() {
        // Read once in initView and never changed afterwards, so all later branching depends on
        // this single extra.
        downloadType = getIntExtra2("download_type");
        titleView3 = (TextView) findViewById2(R.id.tv_download_title);
        deleteAllView = (ImageView) findViewById2(R.id.iv_delete_all);
        confirmView = findViewById2(R.id.v_delete_confirm);
        cancelView = findViewById2(R.id.v_delete_cancel);
        deletePanel = findViewById2(R.id.v_delete_panel);
        // download type: 1 video, 2 audio, 3 lecture notes, 4 materials
        switch (downloadType) {
            case 1:
                titleView3.setText("视频");
                fragmentCode = 3001;
                break;
            case 2:
                titleView3.setText("音频");
                fragmentCode = 3002;
                break;
            case 3:
                titleView3.setText("讲义");
                fragmentCode = 3003;
                break;

            case 4:
                titleView3.setText("资料");
                fragmentCode = 3004;
                break;
        }
        // The full intent extras are forwarded, so the created fragment sees download_type and any
        // other extras the caller supplied.
        currentFragment = FragmentFactory.createFragment(fragmentCode, intent.getExtras());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The tag combines the code, for example 3002 gives fragment_3002. This first fragment is
        // not added to the back stack, so a back-stack count of 0 means only it is showing.
        fragmentTransaction.add(R.id.fragment_content, currentFragment, "fragment_" + fragmentCode);
        fragmentTransaction.commit();
        setOnClickListeners(
                deleteAllView,
                confirmView,
                cancelView
        );
    }

    @Override
    protected void onViewClicked(int viewId) {
        switch (viewId) {
            // Types 1 to 3 only open the panel and enter selection mode here. Deletion waits for
            // the confirm view, while type 4 deletes everything once the dialog is accepted.
            case R.id.iv_delete_all:
                if (downloadType == 1) {
                    deletePanel.setVisibility(View.VISIBLE);
                    ((DownloadVideoFragment) currentFragment).setSelectionMode(true);
                } else if (downloadType == 2) {
                    deletePanel.setVisibility(View.VISIBLE);
                    ((DownloadAudioFragment) currentFragment).setSelectionMode(true);
                } else if (downloadType == 3) {
                    deletePanel.setVisibility(View.VISIBLE);
                    ((DownloadPdfFragment) currentFragment).setSelectionMode(true);
                } else if (downloadType == 4) {
                    showConfirm(R.string.delete_title, R.string.delete_all, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (downloadType == 4) {
                                // Removes the whole files directory recursively and then clears
                                // the stored download status for this student, so the list does
                                // not still show those files as downloaded.
                                FileUtils2.deleteDirectory(new File(FileUtils2.getFilesDirectory()));
                                FileDownloadHelper.clearFileDownloadStatus(getStudentId());
                                ((DownloadCenterFileFragment) currentFragment).refreshList();
                            }
                            // The dialog is hidden whether or not the delete branch ran.
                            hideDialog();
                        }
                    });
                }
                break;
            case R.id.v_delete_confirm:
                // Order matters: selected items are deleted while selection mode is still on, then
                // the mode is left, and the list is refreshed last to show the result. Type 4
                // never opens this panel, so it has no branch here.
                deletePanel.setVisibility(View.GONE);
                if (downloadType == 1) {
                    ((DownloadVideoFragment) currentFragment).deleteSelected();
                    ((DownloadVideoFragment) currentFragment).setSelectionMode(false);
                    ((DownloadVideoFragment) currentFragment).refreshList();
                } else if (downloadType == 2) {
                    ((DownloadAudioFragment) currentFragment).deleteSelected();
                    ((DownloadAudioFragment) currentFragment).setSelectionMode(false);
                    ((DownloadAudioFragment) currentFragment).refreshList();
                } else if (downloadType == 3) {
                    ((DownloadPdfFragment) currentFragment).deleteSelected();
                    ((DownloadPdfFragment) currentFragment).setSelectionMode(false);
                    ((DownloadPdfFragment) currentFragment).refreshList();
                }
                break;
            case R.id.v_delete_cancel:
                // Cancel leaves selection mode without deleting. The refresh redraws the rows so
                // they lose their selection state.
                deletePanel.setVisibility(View.GONE);
                if (downloadType == 1) {
                    ((DownloadVideoFragment) currentFragment).setSelectionMode(false);
                    ((DownloadVideoFragment) currentFragment).refreshList();
                } else if (downloadType == 2) {
                    ((DownloadAudioFragment) currentFragment).setSelectionMode(false);
                    ((DownloadAudioFragment) currentFragment).refreshList();
                } else if (downloadType == 3) {
                    ((DownloadPdfFragment) currentFragment).setSelectionMode(false);
                    ((DownloadPdfFragment) currentFragment).refreshList();
                } else if (downloadType == 4) {
                    ((DownloadCenterFileFragment) currentFragment).refreshList();
                }
                break;
        }
    }

    @Subscribe
    public void netWorkChanged(BaseMessage baseMessage) {
        // Only message type 1 is handled. It refreshes types 1 to 3, while the files list of type
        // 4 is left as is.
        if (1 == baseMessage.getMessageType()) {
            if (downloadType == 3) {
                ((DownloadPdfFragment) currentFragment).refreshList();
            } else {
                if (downloadType == 1)
                    ((DownloadVideoFragment) currentFragment).refreshList();
                if (downloadType == 2)
                    ((DownloadAudioFragment) currentFragment).refreshList();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration after super.onCreate pairs with the unregister in onDestroy. Without that
        // unregister, the default bus would keep a reference to this destroyed activity and keep
        // delivering events to it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        // Each back press removes one explorer level pushed by showExploreFragment. The activity
        // finishes only once just the initial fragment remains.
        if (count > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onDirectoryOpened(String path) {
        showExploreFragment(path);
    }

    @Override
    public void onFileOpened(String path) {
        // Opening a file closes the topmost explorer level, the same as one back press.
        getSupportFragmentManager().popBackStack();
    }

    private void showExploreFragment(String path) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The four animations are enter, exit, pop-enter and pop-exit, so the explorer slides in
        // from the right and slides back out to the right when popped.
        fragmentTransaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out);
        Bundle exploreBundle = new Bundle();
        exploreBundle.putString("explore", path);
        // The fragment is added rather than replaced, so earlier levels and the download list stay
        // underneath, and popping reveals them unchanged.
        fragmentTransaction.add(R.id.fragment_content, FragmentFactory.createFragment(FragmentFactory.FRAGMENT_ID_3005, exploreBundle));
        // A null entry name is enough because entries are only popped one at a time.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
