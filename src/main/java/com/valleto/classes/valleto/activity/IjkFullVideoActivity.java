/*
 * Plays a single video in full screen. The source is either a path or URI given in the intent's
 * "path" extra, or a video id in its "vid" extra. A media controller anchored to the video view
 * and a loading progress bar that serves as the buffering indicator are attached before the source
 * is set. The prepared and video-change events are handled by listener objects built with this
 * activity.
 */
package com.valleto.classes.valleto.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.video.MediaController;

public class IjkFullVideoActivity extends Activity {

	IjkVideoView videoView;

	private String videoPath;

	private String videoId;

	private MediaController mediaController;

	private ProgressBar loadingProgress = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_full2);

		Bundle extras = getIntent().getExtras();// 获取intent里面的bundle对象
		// With no extras, both fields stay null and playback falls through to setVid with a null
		// id.
		if (extras != null) {
			videoPath = extras.getString("path");// 获取Bundle中的数据，注意类型和key
			videoId = extras.getString("vid");
		}

		loadingProgress = (ProgressBar) this.findViewById(R.id.loadingprogress);
		videoView = (IjkVideoView) findViewById(R.id.videoview);

		mediaController = new MediaController(this, false);
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		videoView.setMediaBufferingIndicator(loadingProgress);

		// A non-empty path takes precedence over the id, and the spinner is hidden at once for it.
		// On the id branch it stays as the buffering indicator.
		if (videoPath != null && videoPath.length() > 0) {
			loadingProgress.setVisibility(View.GONE);
			videoView.setVideoURI(Uri.parse(videoPath));
		} else {
			videoView.setVid(videoId, 1);// 设置播放视频id
		}

		videoView.setVideoLayout(3);// 设置视频布局

		// 视频准备完毕
		videoView.setOnPreparedListener(new PreparedListener(this));

		mediaController.setOnVideoChangeListener(new VideoChangeListener(this));

	}

}
