/*
 * Hosts one download list fragment chosen by the download_type extra, plus a shared delete panel
 * that drives it. initView maps the type to a title and fragment id and adds the fragment made by
 * the download FragmentFactory. The delete icon puts types 1, 2, 3 and 5 into selection mode and
 * shows confirm and cancel. For type 4 it instead asks for confirmation, then wipes the files
 * directory and the download records. The activity is registered with EventBus from onCreate to
 * onDestroy and reloads on network messages. As a file-explore listener, opening a directory
 * pushes an explore fragment on the back stack and opening a file pops one.
 */
package com.valleto.classes.valleto.activity.v2;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.fragment.FileExploreFragment;
import com.valleto.classes.valleto.fragment.FragmentFactory;
import com.valleto.classes.valleto.fragment.download.DownloadAudioFragment;
import com.valleto.classes.valleto.fragment.download.DownloadFileFragment;
import com.valleto.classes.valleto.fragment.download.FlashCardDownloadFragment;
import com.valleto.classes.valleto.fragment.download.PdfDownloadFragment;
import com.valleto.classes.valleto.fragment.download.VideoDownloadFragment;
import com.valleto.classes.valleto.model.db.FileDownloadHelper;
import com.valleto.classes.valleto.model.event.BaseMessage;
import com.valleto.classes.valleto.utils.FileUtils2;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class V2DownloadCenterActivity extends BaseActivity implements FileExploreFragment.OnFileExploreListener {
	/**
	 * Value 1 to 5 from the intent. Every handler casts currentFragment by this value, so the
	 * type-to-fragment mapping in initView and these casts must stay in sync.
	 */
	private int downloadType;
	private int fragmentId;
	private TextView titleView8;
	private ImageView deleteAllView;
	/**
	 * Always the fragment added in initView; explore fragments pushed by showFragment never
	 * replace it.
	 */
	private Fragment currentFragment;
	private FrameLayout fragmentContainer;
	private View deletePanel;
	private View deleteConfirmView;
	private View deleteCancelView;

	/**
	 * Adds, not replaces, an explore fragment with the path under the explore key. Putting it on
	 * the back stack lets back or onFileOpened pop it.
	 */
	private void showFragment(String expore) {
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out, R.anim.slide_left_in, R.anim.slide_right_out);
		Bundle bundle = new Bundle();
		bundle.putString("explore", expore);
		ft.add(R.id.fragment_content, FragmentFactory.createFragment(FragmentFactory.FRAGMENT_ID_3005, bundle));
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * 处理当前界面的点击事件
	 *
	 * @param viewId
	 * 		被点击View的Id
	 */
	@Override
	protected void onViewClicked(int viewId) {
		switch (viewId) {
			// Cancel leaves selection mode and reloads without deleting; type 4 only refreshes
			// because it never enters selection mode.
			case R.id.v_delete_cancel: {
				deletePanel.setVisibility(View.GONE);
				if (downloadType == 3) {
					PdfDownloadFragment fragment = (PdfDownloadFragment) currentFragment;
					fragment.setSelectionMode(false);
					fragment.reloadPdfs();
				} else if (downloadType == 4) {
					DownloadFileFragment fileFragment = (DownloadFileFragment) currentFragment;
					fileFragment.refresh();
				} else if (downloadType == 1) {
					VideoDownloadFragment videoFragment = (VideoDownloadFragment) currentFragment;
					videoFragment.setSelectionMode(false);
					videoFragment.reloadVideos();
				} else if (downloadType == 2) {
					DownloadAudioFragment audioFragment = (DownloadAudioFragment) currentFragment;
					audioFragment.setSelectionMode(false);
					audioFragment.refresh();
				} else if (downloadType == 5) {
					FlashCardDownloadFragment cardFragment = (FlashCardDownloadFragment) currentFragment;
					cardFragment.setSelectionMode(false);
					cardFragment.reloadCards();
				}
				break;
			}
			// Deletes the selection first, then leaves selection mode and reloads. Type 4 has no
			// branch because its delete-all goes through the dialog instead.
			case R.id.v_delete_confirm: {
				deletePanel.setVisibility(View.GONE);
				if (downloadType == 3) {
					PdfDownloadFragment fragment = (PdfDownloadFragment) currentFragment;
					fragment.deleteSelected();
					fragment.setSelectionMode(false);
					fragment.reloadPdfs();
				} else if (downloadType == 1) {
					VideoDownloadFragment fragment = (VideoDownloadFragment) currentFragment;
					fragment.deleteSelected();
					fragment.setSelectionMode(false);
					fragment.reloadVideos();
				} else if (downloadType == 2) {
					DownloadAudioFragment fragment = (DownloadAudioFragment) currentFragment;
					fragment.deleteSelected();
					fragment.setSelectionMode(false);
					fragment.refresh();
				} else if (downloadType == 5) {
					FlashCardDownloadFragment fragment = (FlashCardDownloadFragment) currentFragment;
					fragment.deleteSelected();
					fragment.setSelectionMode(false);
					fragment.reloadCards(); //重新刷新数据
				}
				break;
			}
			// Types 1, 2, 3 and 5 show the panel and enter selection mode; type 4 asks for
			// confirmation.
			case R.id.iv_delete_all: {
				if (downloadType == 3) {
					deletePanel.setVisibility(View.VISIBLE);
					((PdfDownloadFragment) currentFragment).setSelectionMode(true);
				} else if (downloadType == 4) {
					this.showConfirm(R.string.delete_title, R.string.delete_all, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (downloadType == 4) {
								// 清空原有文件夹
								File documentDir = new File(FileUtils2.getFilesDirectory());
								// The whole files directory is removed, then this student's
								// download status records are cleared, so the refreshed list no
								// longer shows them as downloaded.
								FileUtils2.deleteDirectory(documentDir);
								// 清除文件下载状态记录
								FileDownloadHelper.clearFileDownloadStatus(getStudentId());
								((DownloadFileFragment) currentFragment).refresh();
							}
							hideDialog();
						}
					});
				} else if (downloadType == 1) {
					deletePanel.setVisibility(View.VISIBLE);
					((VideoDownloadFragment) currentFragment).setSelectionMode(true);
				} else if (downloadType == 2) {
					deletePanel.setVisibility(View.VISIBLE);
					((DownloadAudioFragment) currentFragment).setSelectionMode(true);
				} else if (downloadType == 5) {
					deletePanel.setVisibility(View.VISIBLE);
					((FlashCardDownloadFragment) currentFragment).setSelectionMode(true);
				}
				break;
			}
		}
	}

	@Override
	protected void initView() {
		this.downloadType = this.getIntExtra2("download_type");
		this.titleView8 = (TextView) this.findViewById2(R.id.tv_download_title);
		this.deleteAllView = (ImageView) this.findViewById2(R.id.iv_delete_all);
		this.deleteConfirmView = this.findViewById2(R.id.v_delete_confirm);
		this.deleteCancelView = this.findViewById2(R.id.v_delete_cancel);
		this.deletePanel = this.findViewById2(R.id.v_delete_panel);
		// Sets the title and the factory id for the matching download fragment.
		switch (this.downloadType) {
			case 3: {
				titleView8.setText("讲义");
				this.fragmentId = 3003;
				break;
			}
			case 1: {
				titleView8.setText("视频");
				this.fragmentId = 3001;
				break;
			}
			case 2: {
				titleView8.setText("音频");
				this.fragmentId = 3002;
				break;
			}
			case 5: {
				titleView8.setText("闪卡");
				this.fragmentId = 3006;
				break;
			}
			case 4: {
				titleView8.setText("资料");
				this.fragmentId = 3004;
				break;
			}
		}
		// The fully qualified download FragmentFactory is a different class from the imported one
		// used by showFragment. It receives all intent extras as the fragment's arguments.
		currentFragment = com.valleto.classes.valleto.fragment.download.FragmentFactory.createFragment(this.fragmentId, getIntent().getExtras());
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		// Not added to the back stack, so the base fragment stays until the activity finishes.
		ft.add(R.id.fragment_content, currentFragment, "fragment_" + fragmentId);
		ft.commit();
		this.setOnClickListeners(this.deleteAllView, this.deleteConfirmView, this.deleteCancelView);
	}

	/**
	 * 网络状况改变时刷新当前Fragment
	 */
	@Subscribe
	public void netWorkChanged(BaseMessage msg) {
		// Message type 1 triggers a reload only for types 3, 1 and 2; types 4 and 5 ignore it.
		if (1 == msg.getMessageType()) {
			if (downloadType == 3) {
				PdfDownloadFragment fragment = (PdfDownloadFragment) currentFragment;
				fragment.reloadPdfs();
			} else {
				if (downloadType == 1) {
					VideoDownloadFragment fragment = (VideoDownloadFragment) currentFragment;
					fragment.reloadVideos();
				}
				if (downloadType == 2) {
					((DownloadAudioFragment) currentFragment).refresh();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back pops explore fragments one at a time and finishes only when none remain.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
		} else {
			finish(); // Don't forget to finish this Activity when there is no more
			// fragment.
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration after super pairs with the unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onFileOpened(String path) {
		// Opening a file closes the explore fragment on top of the back stack.
		getSupportFragmentManager().popBackStack();
	}

	@Override
	public void onDirectoryOpened(String path) {
		showFragment(path);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.v2_activity_download_center;
	}
}
