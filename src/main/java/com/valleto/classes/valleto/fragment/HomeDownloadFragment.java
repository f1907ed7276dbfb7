/*
 * Shows how many downloads the current student has in each category: video, audio, PDF and file.
 * Tapping a category opens DownloadCenterActivity with that category's type. The counts are read
 * again in onResume and whenever setUserVisibleHint reports that the page is visible, so they
 * catch up after downloads change elsewhere.
 */
package com.valleto.classes.valleto.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.DownloadCenterActivity;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.model.db.DownloadHelper;
import com.valleto.classes.valleto.model.db.FileDownloadHelper;
import com.valleto.classes.valleto.model.db.PdfDownloadHelper;

public class HomeDownloadFragment extends BaseFragment
{
    private View downloadVideoView;
    private View downloadAudioView;
    private View downloadPdfView;
    private View downloadFileView;

    private TextView videoCountView;
    private TextView audioCountView;
    private TextView pdfCountView;
    private TextView fileCountView;
    private Intent downloadIntent;

    private void refreshCounts()
    {
        // setUserVisibleHint can run before initViews has assigned the views, so no counts are
        // read until the views exist.
        if (videoCountView != null && audioCountView != null && pdfCountView != null)
        {
            // Type 1 counts video and type 2 counts audio; the same numbers are sent as
            // download_type in onViewClick.
            videoCountView.setText(DownloadHelper.getDownloadListCountByType(getStudentId(), 1) + "个");
            audioCountView.setText(DownloadHelper.getDownloadListCountByType(getStudentId(), 2) + "个");
            pdfCountView.setText(PdfDownloadHelper.getPdfDownloadCount(getStudentId()) + "个");
            int fileCount = FileDownloadHelper.getFileDownloadCount(getStudentId());
            int fileTotal = FileDownloadHelper.getFileDownloadTotal(getStudentId());
            // Shows completed and total file downloads. Example: 3 of 5 gives "(3/5)个".
            fileCountView.setText("(" + fileCount + "/" + fileTotal + ")" + "个");
        }
    }

    @Override
    protected void initViews(View parentView)
    {
        this.downloadVideoView = findView(parentView, R.id.v_download_video);
        this.downloadAudioView = findView(parentView, R.id.v_download_audio);
        this.downloadPdfView = findView(parentView, R.id.v_download_pdf);
        this.downloadFileView = findView(parentView, R.id.v_download_file);

        this.videoCountView = (TextView) findView(parentView, R.id.tv_video_count);
        this.audioCountView = (TextView) findView(parentView, R.id.tv_audio_count);
        this.pdfCountView = (TextView) findView(parentView, R.id.tv_pdf_count);
        this.fileCountView = (TextView) findView(parentView, R.id.tv_file_count);

        this.setClickListeners(this.downloadVideoView,
                this.downloadAudioView,
                this.downloadPdfView,
                this.downloadFileView);

        // One Intent is created and reused for every click, and each click overwrites its
        // download_type extra.
        this.downloadIntent = new Intent(getBaseActivity(), DownloadCenterActivity.class);
    }

    @Override
    protected void onViewClick(int viewId)
    {
        // Types 1 to 4 map to video, audio, PDF and file. An id not listed here keeps whatever
        // type the previous click set, but still opens the activity.
        switch (viewId)
        {
            case R.id.v_download_video:
                this.downloadIntent.putExtra("download_type", 1);
                break;

            case R.id.v_download_audio:
                this.downloadIntent.putExtra("download_type", 2);
                break;

            case R.id.v_download_pdf:
                this.downloadIntent.putExtra("download_type", 3);
                break;

            case R.id.v_download_file:
                this.downloadIntent.putExtra("download_type", 4);
                break;
        }

        this.getBaseActivity().gotoActivity(this.downloadIntent);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        refreshCounts();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the visible transition triggers a refresh; becoming hidden does nothing.
        if (isVisibleToUser)
        {
            refreshCounts();
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_home_download;
    }

    @Override
    protected String getPageName()
    {
        return "HomeDownloadFragment";
    }
}
