/*
 * Lets the user pick items from a reading's recommended video list, choose video or audio and a
 * playback speed, and hand the chosen items to DownloadService. initViews reads the fragment
 * arguments and calls switchDownloadType, which sets the speed views and loads the list with a
 * GET; the response is filtered, each item is marked downloaded or not, and the result goes to the
 * adapter. A download click passes the storage permission check and reaches startDownload, which
 * checks the selection and the download limit and may ask for confirmation when not on Wi-Fi. It
 * then posts the selection with batchInsertDownloads and queues it with enqueueDownloads, which
 * closes the activity. The service is started and bound in onAttach and unbound in onDetach, and
 * downloadService stays null until the binding connects.
 */
package com.valleto.classes.valleto.fragment.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.netease.nim.uikit.common.util.sys.PermissionUtils;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.v2.StudentDownloadAdapter;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.db.v2.V2DownloadHelper;
import com.valleto.classes.valleto.model.v2.V2ReadingDetail;
import com.valleto.classes.valleto.model.v2.V2VideoDetail;
import com.valleto.classes.valleto.model.v2.V2VideoWrap;
import com.valleto.classes.valleto.service.DownloadService;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.StorageUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BulletDownloadListFragment extends BaseFragment {

    private SuperRecyclerView downloadList;


    /**
     * Created with the fragment so the sticky-header decoration and the data observer in initViews
     * can be attached to it; each list load replaces its data through setData.
     */
    private StudentDownloadAdapter adapter = new StudentDownloadAdapter();
    private StickyRecyclerHeadersDecoration stickyHeaderDecoration;

    private TextView downloadButton;
    private TextView speed1View;
    private TextView speed13View;
    private TextView speed15View;
    private TextView speed2View;
    private TextView videoTypeView;
    private TextView audioTypeView;
    private TextView cancelButton;
    private TextView sdcardInfoView;

    /**
     * Media type shared by every step: 1 for video, 2 for audio; selectSpeed, the list load and
     * the download steps all read it, so it must be set before they run.
     */
    private int downloadType;
    private int groupId;
    private int readingId;
    private V2VideoWrap videoWrap;
    private int bulletId;

    /**
     * Maps a bullet id written as a decimal string to its suggested video type, parsed from the
     * bulletSuggestType argument; loadDownloadList skips the lookup when the map is null, and an
     * id with no entry gives a null suggestion.
     */
    private Map<String,Integer> suggestTypes = new HashMap<>();

    /**
     * Index 0 to 3 selects speed1View, speed13View, speed15View or speed2View in selectSpeed; each
     * type keeps its own index, so switching types restores the last choice for that type.
     */
    private int videoSpeed = 0; //视频下载的 speed  从0开始
    /**
     * Audio never holds index 3, because speed2View is hidden while audio is selected.
     */
    private int audioSpeed = 0; //音频下载的 speed  从0开始

    @Override
    protected String getPageName() {
        return "V2BulletDownloadListFragment";
    }


    @Override
    protected void initViews(View root) {
        videoTypeView = findView(root,R.id.tv_download_type_video);
        audioTypeView = findView(root,R.id.tv_download_type_audio);
        speed1View = findView(root,R.id.tv_speed_1);
        speed13View = findView(root,R.id.tv_speed_1_3);
        speed15View = findView(root,R.id.tv_speed_1_5);
        speed2View = findView(root,R.id.tv_speed_2);
        // Example: a speed argument of 3 gives videoSpeed 3 and audioSpeed 2, since audio has no
        // index 3; a speed of 1 gives 1 for both.
        videoSpeed = getArgInt("speed");
        if (videoSpeed == 3){
            audioSpeed = 2;
        }else {
            audioSpeed = videoSpeed;
        }
        groupId = getArgInt("groupId");
        readingId = getArgInt("readingId");
        bulletId = getArgInt("bulletId");
        // Set before the list load starts on the next line, because the response handler reads
        // this map.
        suggestTypes = GsonUtils.fromJsonStringType(getArgString("bulletSuggestType"),new TypeToken<Map<String,Integer>>(){}.getType());
        // The speed views must be bound before this call because it selects a speed. downloadType
        // is still 0 here, so the branch for the requested type runs and starts the first list load.
        switchDownloadType(getArgInt("download_type") == 1 ? 1 : 2,groupId,readingId);

        downloadButton = findView(root,R.id.tv_download);
        cancelButton = findView(root,R.id.tv_cancel);
        sdcardInfoView = findView(root, R.id.tv_sdcard_info);

        sdcardInfoView.setText(StorageUtils.getStorageUsageText());

        // Reassigns the field from the raw argument; for 1 or 2 it equals the value
        // switchDownloadType just stored, and the selection below repeats what that call set.
        this.downloadType = getArgInt("download_type");
        if (downloadType == 1){
            //下载视频
            videoTypeView.setSelected(true);
            audioTypeView.setSelected(false);
        }else {
            //下载音频
            videoTypeView.setSelected(false);
            audioTypeView.setSelected(true);
        }
        downloadList = findView(root,R.id.dowloadList);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        downloadList.setLayoutManager(layoutManager);

        downloadList.getRecyclerView().setHasFixedSize(false);

        DefaultItemAnimator animator = new DefaultItemAnimator();
        downloadList.getRecyclerView().setItemAnimator(animator);

        stickyHeaderDecoration = new StickyRecyclerHeadersDecoration(adapter);
        downloadList.addItemDecoration(stickyHeaderDecoration);
        // Repeats the type already set by switchDownloadType, now using the reassigned field.
        adapter.setMediaType(downloadType);
        // The decoration caches header views, so they are dropped whenever the adapter reports a
        // full data change, keeping headers in step with new list data.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                stickyHeaderDecoration.invalidateHeaders();
            }
        });



        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<V2ReadingDetail>() {
            @Override
            public void onItemClick(int position, V2ReadingDetail item) {
                //empty
            }
        });

        // These are the views whose ids onViewClick handles; any other id reaching it shows the
        // not-handled toast.
        setClickListeners(downloadButton,cancelButton,videoTypeView,audioTypeView,speed1View,speed13View,speed15View,speed2View);
    }

    @Override
    protected void onViewClick(int vid) {
        switch (vid){
            case R.id.tv_download_type_video:{
                //下载类型变成 视频
                switchDownloadType(1,groupId,readingId);
            }

            break;
            case R.id.tv_download_type_audio:{
                //下载类型变成 音频
                switchDownloadType(2,groupId,readingId);
            }
            break;
            case R.id.tv_speed_1:
                selectSpeed(0);
                break;
            case R.id.tv_speed_1_3:
                selectSpeed(1);
                break;
            case R.id.tv_speed_1_5:
                selectSpeed(2);
                break;
            case R.id.tv_speed_2:
                selectSpeed(3);
                break;
            case R.id.tv_download:{
                // Stops here when checkStoragePermission returns false; onRequestPermissionsResult
                // calls startDownload again when a request with code 95 is granted.
                if(!checkStoragePermission()){
                    return;
                }
                startDownload();
            }
            break;
            case R.id.tv_cancel:
                this.getActivity().finish();
                break;
            default:
                ToastUtils.showToast("not handle click ！");
        }
    }

    /**
     *
     * @param type 下载类型 视频 或者 音频
     * @param groupId groupId
     * @param readingId 阅读任务id
     */
    private void switchDownloadType(int type,int groupId,int readingId){
        // A repeat of the current type does nothing, so tapping the already selected type does not
        // reload the list.
        if (downloadType == type){
            return;
        }
        // Set before selectSpeed, which stores the speed into the field of the current type.
        downloadType = type;
        adapter.setMediaType(type);
        // Audio hides speed2View and restores audioSpeed; video shows speed2View again and
        // restores videoSpeed.
        if (type == 2){
            //下载的音频类型
            selectSpeed(audioSpeed);
            speed2View.setVisibility(View.GONE);
            videoTypeView.setSelected(false);
            audioTypeView.setSelected(true);
        }else {
            selectSpeed(videoSpeed);
            speed2View.setVisibility(View.VISIBLE);
            videoTypeView.setSelected(true);
            audioTypeView.setSelected(false);
        }
        // Every real type change reloads the list, because each item's downloaded state is looked
        // up per type.
        loadDownloadList(groupId,readingId);
    }


    // 调用get 获取视频数据地址
    private void loadDownloadList(int groupId,int readingId){
        // The URL builder takes readingId before groupId. The handler rebuilds the whole list and
        // replaces the adapter data.
        requestGet(ApiUrls.buildRecommendVideosUrl(readingId,groupId), new BaseResponseListener(getBaseActivity()) {
            @Override
            protected void processResponse(String message) {
                BaseResponse<V2VideoWrap> response = GsonUtils.fromJsonStringType(message,new TypeToken<BaseResponse<V2VideoWrap>>(){}.getType());
                videoWrap = response.getData();
                List<V2ReadingDetail> filterDetails = new ArrayList<V2ReadingDetail>();
                // Details whose detail type is not 1 are dropped. Example: with suggestTypes
                // {"10":2}, a type-1 item for bullet 10 whose intensive bullet is 11 is shown as
                // bullet 11 with that bullet's videos, duration and status, and its suggestion
                // becomes 1.
                for (V2ReadingDetail item : videoWrap.getDetails()) {
                    if(suggestTypes != null){
                        // Runs for every detail, before the type filter, so an id missing from the
                        // map sets the suggestion to null.
                        item.setSuggestVideoType(suggestTypes.get(""+item.getBulletId()));
                    }
                    if (item.getDetailType() == 1) {
                        if (item.getSuggestVideoType() != null && item.getSuggestVideoType() == 2 && item.getIntensiveBullet() != null) {
                            item.setBulletId(item.getIntensiveBullet().getBulletId());
                            item.setSuggestVideoType(1);
                            item.setVideos(item.getIntensiveBullet().getVideos());
                            item.setDurationString(item.getIntensiveBullet().getDurationString());
                            item.setBulletStatus(item.getIntensiveBullet().getBulletStatus());
                        }
                        filterDetails.add(item);
                    }
                }
                for(V2ReadingDetail item: filterDetails){
                    // A result of -1 means nothing is stored for this student and type; any other
                    // value counts as downloaded.
                    Integer result = item.getDownloadSpeed(getStudentId(),downloadType);
                    if(result.intValue() == -1){
                        item.setDownloaded(false);
                    }else {
                        item.setDownloaded(true);
                    }
                    //设置 选中
                    if(item.getBulletId() == bulletId && !item.isDownloaded()){
                        item.setChecked(true);
                    }
                }
                adapter.setData(filterDetails);
                // Setting the adapter again on each load also covers the first load, when the list
                // has no adapter yet.
                downloadList.setAdapter(adapter);
            }
        });
    }

    /**
     * Clears all four speed views, stores the index in audioSpeed or videoSpeed by downloadType,
     * then selects the matching view; an index outside 0 to 3 leaves none selected.
     */
    private void selectSpeed(int speed) {
        speed1View.setSelected(false);
        speed13View.setSelected(false);
        speed15View.setSelected(false);
        speed2View.setSelected(false);

        if(downloadType == 2){
            audioSpeed = speed;
        }else{
            videoSpeed = speed;
        }


        switch (speed){
            case 0:
                speed1View.setSelected(true);
                break;
            case 1:
                speed13View.setSelected(true);
                break;
            case 2:
                speed15View.setSelected(true);
                break;
            case 3:
                speed2View.setSelected(true);
                break;
        }
    }


    /**
     * Queues each checked item not yet downloaded with downloadService, which must already be
     * connected. Audio takes the path for audioSpeed and builds the full address from a fixed
     * prefix; a null audio path shows a toast and returns at once, leaving earlier items queued
     * and the activity open. Video passes the path for videoSpeed. After the loop the activity is
     * closed and a toast names the type.
     */
    private void enqueueDownloads(int type, List<V2ReadingDetail> items) {
        int speed = videoSpeed;
        if (type == 2){
            speed = audioSpeed;
        }
        for (V2ReadingDetail item : items) {
            int videoId = item.getVideo().getVideoId();
            Date date = videoWrap.getExpireDate();
            if (!item.isDownloaded() && item.isChecked()) {
                V2VideoDetail video = item.getVideo();
                if(type == 2){
                    String vid = video.getAudioPathBySpeed(speed);
                    String audioUri = "https://class.courses.example/resource"+vid;
                    AppLog.logInfo("audio ==== videoId = " + videoId + ", title" + item.getSubjectName() + " ,subtitle = " + item.getBulletName()
                            + " ,speed = " + speed + ", audioPath =" + vid + ",date = " + date);
                    if(vid != null){
                        downloadService.startV2AudioDownload(videoId,item.getSubjectName(),item.getBulletName(),vid,audioUri,speed,date,videoWrap,item);
                    }else{
                        ToastUtils.showToast("音频路径为空，不能下载。");
                        return;
                    }

                }else if(type == 1){
                    String vid = video.getVpathBySpeed(speed);
                    AppLog.logInfo("videoId = " + video.getVideoId() + ", title" + item.getSubjectName() + " ,subtitle = " + item.getBulletName()
                            + " ,speed = " + speed + ", vid =" + vid + ",date = " + date);
                    downloadService.downloadV2Video(video.getVideoId(), item.getSubjectName(),item.getBulletName(), vid, speed, date,videoWrap,item);
                }
            }
        }
        // Only reached when no audio item had a null path.
        this.getBaseActivity().finish();
        if (type == 2){
            ToastUtils.showToastRes(R.string.down_load_audio);
        }else{
            ToastUtils.showToastRes(R.string.down_load_video);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Expects exactly one permission in the result; anything else, including a denial, shows
        // the no-permission dialog.
        if(requestCode == 95){
            if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                startDownload();
            }else{
                PermissionUtils.showNoPermissionDialog(
                        this.getBaseActivity(),
                        permissions,
                        grantResults
                );
            }
        }
    }

    /**
     * Reads the adapter's current items along with their check marks. When the stored check type
     * is not "count", checkValue stays 0, so the empty-selection and limit checks are both
     * skipped. A value of 2 shows a nothing-selected toast, 1 shows the limit toast with the
     * configured count, and 0 goes on to download.
     */
    private void startDownload(){
        List<V2ReadingDetail> items = adapter.getItems();
        int checkValue = 0;
        //check capacity
        String checkType = PreferenceUtils.getVideoDownloadCheckType();
        if("count".equals(checkType)){
            //校验最大下载个数
            checkValue = checkDownloadCapacity(downloadType,items);
        }
        if(checkValue == 2){
            //未选择下载项
            if (downloadType == 1){
                //下载视频
                ToastUtils.showToastRes(R.string.down_load_video_not_selected);
            }else {
                ToastUtils.showToastRes(R.string.down_load_audio_not_selected);
            }
            return;
        }
        if(checkValue == 0){
            //非wifi 网络下载
            boolean isWifi = NetworkUtils.isWifiConnected(getBaseActivity());
            // When not on Wi-Fi and the stored flag (read with default true) is set, the download
            // waits for the confirm dialog; its click handler runs the same two steps as below
            // with the items captured here.
            if (!isWifi && PreferenceUtils.getBoolean2("splash",true)) {
                getBaseActivity().showConfirm(R.string.warning_title, R.string.not_wifi_download, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        batchInsertDownloads(downloadType,items);
                        enqueueDownloads(downloadType, items);
                    }
                });
                return;
            }
            // The POST is asynchronous and its result is ignored, so queuing does not wait for it.
            batchInsertDownloads(downloadType,items);
            //普通的的用户下载
            enqueueDownloads(downloadType, items);
        }else{
            if (downloadType == 1){
                ToastUtils.showToast("下载视频不能超过"+PreferenceUtils.getVideoDownloadCount()+"条，请删除其他视频再试。");
            }else {
               ToastUtils.showToast("下载音频不能超过"+PreferenceUtils.getAudioDownloadCount()+"条，请删除其他音频再试。");
            }
            return;
        }
    }

    /**
     * Builds one comma-separated string of videoId#path#speed for each checked item, then posts it
     * with the type. It filters on isChecked alone, so checked items that are already downloaded
     * are included. Example: checked videos 5 and 8 at video speed 1 with paths p5 and p8 give
     * 5#p5#1,8#p8#1. Any exception while building or sending is logged and not rethrown.
     */
    public void batchInsertDownloads(int type,List<V2ReadingDetail> items) {
        try {
            String params = "";
            for (V2ReadingDetail item : items) {
                if (item.isChecked()) {
                    V2VideoDetail video = item.getVideo();
                    int speed = videoSpeed;
                    if (type == 2) {
                        speed = audioSpeed;
                    }
                    String vid;
                    if (type == 2) {
                        vid = video.getAudioPathBySpeed(speed);
                    } else {
                        vid = video.getVpathBySpeed(speed);
                    }
                    if (!TextUtils.isEmpty(params)) {
                        params += "," + video.getVideoId() + "#" + vid + "#" + speed;
                    } else {
                        params = video.getVideoId() + "#" + vid + "#" + speed;
                    }
                }
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("params", params);
            map.put("type", "" + type);
            requestPost("https://courses.example/api/app/v1/download/batchInsert", map, new BaseResponseListener(getBaseActivity()) {
                @Override
                protected void processResponse(String message) {

                }
            });

        }catch (Exception e){
            AppLog.logError("insertDownload Error", e);
        }
    }

    /**
     * Counts checked items not yet downloaded and adds them to the stored count for this student
     * and type, then compares the sum with the video or audio limit from preferences. Example:
     * limit 20, 18 stored and 3 new give 21 > 20, so 1; 2 new give exactly 20, so 0.
     */
    private int checkDownloadCapacity(int type,List<V2ReadingDetail> items){
        // 0 'ok' 1: 空间已满 2：下载的为空
        int capacity = 0;
        for(V2ReadingDetail item : items){
            if(!item.isDownloaded() && item.isChecked()){
                capacity++;
            }
        }
        if(capacity == 0){
            return 2;
        }
        int downloadedCount = V2DownloadHelper.getDownloadListCountByType(getStudentId(),type);
        int videoCapacity = PreferenceUtils.getVideoDownloadCount();
        if(type == 2){
            videoCapacity = PreferenceUtils.getAudioDownloadCount();
        }
        if(downloadedCount + capacity > videoCapacity){
            return 1;
        }
        return 0;
    }

    /**
     * Package-private and null until onServiceConnected runs; enqueueDownloads calls it directly.
     */
    DownloadService downloadService;
    private boolean serviceBound;

    /**
     * Only the connect callback does work; on disconnect the service reference and serviceBound
     * are left as they were.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            DownloadService.LocalBinder binder = (DownloadService.LocalBinder) service;
            downloadService = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private void bindDownloadService(){
        Intent bindIntent = new Intent(getBaseActivity(),DownloadService.class);
        // bindService reports whether the bind request was accepted, not whether it has connected;
        // the connect callback sets the flag again once the service arrives.
        serviceBound = getBaseActivity().bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Intent intent = new Intent(context,DownloadService.class);
        // The service is both started and bound; on API 26 and above it is started as a foreground
        // service.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
        bindDownloadService();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bullet_download_list;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the bind made in onAttach.
        unbindDownloadService();

    }
    private void unbindDownloadService(){
        // serviceBound is set when binding, so a connection that never completed is unbound too.
        if (serviceBound)
            getBaseActivity().unbindService(serviceConnection);
        serviceBound = false;
    }

}
