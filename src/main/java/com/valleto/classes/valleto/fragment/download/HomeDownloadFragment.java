/*
 * Shows how many downloads the student has of each type, and opens the download center for one
 * type on a tap. initViews finds the rows and count labels, hooks the rows to click handling and
 * builds one intent. onResume re-reads the counts from the download stores. onViewClick stamps the
 * chosen type on that intent and starts it.
 */
package com.valleto.classes.valleto.fragment.download;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.v2.V2DownloadCenterActivity;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.model.db.FileDownloadHelper;
import com.valleto.classes.valleto.model.db.PdfDownloadHelper;
import com.valleto.classes.valleto.model.db.v2.FlashCardHelper;
import com.valleto.classes.valleto.model.db.v2.V2DownloadHelper;

/**
 * Download tab showing counts per type and opening the V2 download center filtered by that type.
 */
public class HomeDownloadFragment extends BaseFragment
{
    private View downloadVideoView;
    private View downloadAudioView;
    private View downloadPdfView;
    private View downloadFileView;
    private View downloadCardView;

    private TextView videoCountView;
    private TextView audioCountView;
    private TextView pdfCountView;
    private TextView fileCountView;
    private TextView cardCountView;
    /**
     * Built once in initViews and reused for every tap; only its download_type extra changes.
     */
    private Intent downloadIntent;

    private void refreshCounts()
    {
        // Nothing is updated until initViews has set the labels; the other four labels are found
        // together with this one, so one check covers them all.
        if (videoCountView != null)
        {
            // Video and audio counts come from one store, picked by type codes 1 and 2; pdf and
            // file counts come from their own stores.
            videoCountView.setText(V2DownloadHelper.getDownloadListCountByType(getStudentId(), 1) + "个");
            audioCountView.setText(V2DownloadHelper.getDownloadListCountByType(getStudentId(), 2) + "个");
            pdfCountView.setText(PdfDownloadHelper.getPdfDownloadCount(getStudentId()) + "个");
            // Shows two counts from FileDownloadHelper, count then total: 3 and 5 give "(3/5)个".
            fileCountView.setText("(" + FileDownloadHelper.getFileDownloadCount(getStudentId()) + "/"
                    + FileDownloadHelper.getFileDownloadTotal(getStudentId()) + ")" + "个");
            // Decks are counted by loading the student's whole list and taking its size.
            cardCountView.setText(FlashCardHelper.getCardListByStudentId(getStudentId()).size() + "个");
        }
    }

    @Override
    protected void initViews(View parentView)
    {
        this.downloadVideoView = findView(parentView, R.id.v_download_video);
        this.downloadAudioView = findView(parentView, R.id.v_download_audio);
        this.downloadPdfView = findView(parentView, R.id.v_download_pdf);
        this.downloadFileView = findView(parentView, R.id.v_download_file);
        this.downloadCardView = findView(parentView, R.id.v_download_card);

        this.videoCountView = (TextView) findView(parentView, R.id.tv_video_count);
        this.audioCountView = (TextView) findView(parentView, R.id.tv_audio_count);
        this.pdfCountView = (TextView) findView(parentView, R.id.tv_pdf_count);
        this.fileCountView = (TextView) findView(parentView, R.id.tv_file_count);
        this.cardCountView = (TextView) findView(parentView, R.id.tv_card_count);

        this.setClickListeners(this.downloadVideoView, this.downloadAudioView, this.downloadPdfView,
                this.downloadFileView, this.downloadCardView);

        this.downloadIntent = new Intent(getBaseActivity(), V2DownloadCenterActivity.class);
    }

    @Override
    protected void onViewClick(int viewId)
    {
        // 1 video, 2 audio, 3 pdf, 4 file, 5 flash-card decks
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

            case R.id.v_download_card:
                this.downloadIntent.putExtra("download_type", 5);
                break;
        }

        // A view id that matches no case keeps the extra from the previous tap, or has none on the
        // first tap, before the center opens.
        this.getBaseActivity().gotoActivity(this.downloadIntent);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The counts are re-read on every resume, so they follow downloads changed while another
        // screen was in front.
        refreshCounts();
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
