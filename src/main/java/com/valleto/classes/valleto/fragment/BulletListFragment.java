/*
 * Shows a course's bullets in a vertical list with sticky headers, loads them from the subject
 * list endpoint and starts one through the host activity. initViews reads the ids from the
 * arguments, builds the list and decoration, then calls loadSubjects, whose response fills the
 * shared bullets field. markBulletDone and playNextBullet walk that field, so they must only be
 * called after the load has finished. onAttach must have stored the host as OnBulletActionListener
 * before any bullet is played. A bullet's status is set from 0 to 1 when it is played and to 2
 * when it is marked done.
 */
package com.valleto.classes.valleto.fragment;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.adapter.BulletListAdapter;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.SubjectBullet;
import com.valleto.classes.valleto.model.SubjectResponseModel;
import com.valleto.classes.valleto.model.Video;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BulletListFragment extends BaseFragment {

    private SuperRecyclerView bulletList;
    /**
     * This first adapter is replaced in initViews; the replacement is the one that the decoration,
     * the data observer and the click listener all use.
     */
    private BulletListAdapter bulletAdapter = new BulletListAdapter();
    /**
     * Stays null until the first subject list response arrives; it then holds the exact list that
     * was appended to the adapter, so list indexes match adapter positions.
     */
    private List<SubjectBullet> bullets;
    private StickyRecyclerHeadersDecoration stickyDecoration;
    private OnBulletActionListener listener;

    private int bookId;
    private int readingId;
    private int courseId;
    /**
     * A nonzero argument value picks the starting bullet; when it is zero, loadSubjects sets it to
     * the bullet that is resumed.
     */
    private int bulletId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bullet_list;
    }

    @Override
    protected void initViews(View rootView) {

        courseId = getArgInt("courseId");
        bookId = getArgInt("bookId");
        readingId = getArgInt("readingId");
        bulletId = getArgInt("bulletId");

        bulletList = (SuperRecyclerView) findView(rootView,R.id.bulletList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        bulletList.setLayoutManager(linearLayoutManager);

        bulletList.getRecyclerView().setHasFixedSize(true);
        bulletList.getRecyclerView().setItemAnimator(new DefaultItemAnimator());

        bulletAdapter = new BulletListAdapter();
        // The decoration caches header views, so the observer below invalidates them on every full
        // data change, such as the notifyDataSetChanged calls in playBullet and playNextBullet.
        stickyDecoration  = new StickyRecyclerHeadersDecoration(bulletAdapter);
        bulletList.addItemDecoration(stickyDecoration);
        bulletAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                stickyDecoration.invalidateHeaders();
            }
        });

        // Reads the same three arguments again, in course, book, reading order.
        loadSubjects(getArgInt("courseId"),getArgInt("bookId"),getArgInt("readingId"));

        bulletAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<SubjectBullet>() {
            @Override
            public void onItemClick(int position, SubjectBullet bullet) {
                playBullet(bullet);
            }
        });
    }

    @Override
    protected void onViewClick(int id) {

    }

    @Override
    protected String getPageName() {
        return "BulletListFragment";
    }

    private void loadSubjects(int cId, final int bId, final int rId){
        // The path takes the ids in reversed order: reading, book, course.
        requestGet(String.format("https://learning.example/api/tree/subjectList/%1$s/%2$s/%3$s", rId,bId,cId), new BaseResponseListener(getBaseActivity()) {
            @Override
            protected void processResponse(String r) {
                BaseResponse<SubjectResponseModel> subjectResponse = (BaseResponse<SubjectResponseModel>) GsonUtils.fromJsonStringType(r, new TypeToken<BaseResponse<SubjectResponseModel>>(){}.getType());
                bullets = subjectResponse.getData().getBulletList();
                bulletAdapter.appendItems(bullets);
                // The adapter is attached only once it already holds the loaded bullets.
                bulletList.setAdapter(bulletAdapter);

                int scrollIndex = 0;
                // An empty list returns here, so nothing is played or scrolled.
                SubjectBullet subjectBullet = bullets.isEmpty() ? null : bullets.get(0);
                if(subjectBullet==null){
                    return;
                }

                // scrollIndex counts the bullets before the match; for ids [10, 42, 7] and
                // bulletId 42 it ends at 1. If nothing matches, the first bullet is played and
                // scrollIndex ends at the list size.
                if(bulletId!=0){
                    for(SubjectBullet bullet:bullets){
                        if(bullet.getBulletId()==bulletId){
                            subjectBullet = bullet;
                            break;
                        }
                        ++scrollIndex;
                    }
                }else {
                    // resume from the last played video
                    int playedVideoId = PreferenceUtils.getIntOrZero("playedVideo");
                    // Matches on video id rather than bullet id, using the id that playBullet last
                    // stored under "playedVideo".
                    for(SubjectBullet bullet:bullets){
                        if(bullet.getVideo().getVideoId()==playedVideoId){
                            subjectBullet = bullet;
                            break;
                        }
                        ++scrollIndex;
                    }
                    bulletId = subjectBullet.getBulletId();
                }

                // playBullet may still return early on a fast click; the scroll below happens
                // either way.
                playBullet(subjectBullet);
                bulletList.getRecyclerView().getLayoutManager().scrollToPosition(scrollIndex);
            }
        });
    }

    private void playBullet(SubjectBullet subjectBullet){
        // On a fast click nothing changes: no stored video, no status change and no listener call.
        if(BaseFragment.isFastClick()){
            ToastUtils.showToastResDuration(R.string.fast_click_video, Toast.LENGTH_SHORT);
            return;
        }

        int videoId = subjectBullet.getVideo().getVideoId();
        final Video video = subjectBullet.getVideo();
        // Stored so that the next load with no bulletId resumes on this video.
        PreferenceUtils.putValue("playedVideo",videoId);
        bulletAdapter.setCurrentBulletId(subjectBullet.getBulletId());
        // Only an unplayed bullet (0) becomes 1; a done bullet (2) keeps its status.
        if(subjectBullet.getBulletStatus()==0){
            subjectBullet.setBulletStatus(1);
        }
        listener.onPlayVideo(subjectBullet,video);
        // A full refresh redraws the current bullet highlight and, through the observer, the
        // sticky headers.
        bulletAdapter.notifyDataSetChanged();

        Map<String,String> data = new HashMap<>();
        data.put("vpath",video.getVpath());
        // Reports the study status with the video path; success is only logged.
        requestPost(ApiUrls.bulletStatusUrl(subjectBullet.getBulletId(),"study",courseId),data, new BaseResponseListener(getBaseActivity()) {
            @Override
            protected void processResponse(String r) {
                AppLog.logInfo("修改bullet状态成功");
            }
        });
    }

    /**
     * Sets status 2 and refreshes only that row; an unknown id changes nothing.
     */
    public void markBulletDone(int bulletId){
        int idx = 0;
        for(SubjectBullet bullet:bullets){
            if(bullet.getBulletId()==bulletId){
                bullet.setBulletStatus(2);
                bulletAdapter.notifyItemChanged(idx);
                break;
            }
            ++idx;
        }
    }

    /**
     * Unlike playBullet, this path has no fast click check, stores no played video and posts no
     * status.
     */
    public void playNextBullet(int currentBulletId){
        int idx = -1;
        for(SubjectBullet bullet:bullets){
            ++idx;
            if(bullet.getBulletId()==currentBulletId){
                // A bullet is marked done here only when it has no questions.
                if(bullet.getQuestionCount()==0){
                    bullet.setBulletStatus(2);
                    bulletAdapter.notifyItemChanged(idx);
                }
                break;
            }
        }

        // idx is the match index, or the list size minus one when nothing matches. For 3 bullets
        // with a match at 1, bullet 2 plays; with no match, or with an empty list (idx -1),
        // onBulletsFinished is called.
        if(bullets.size()>idx+1){
            SubjectBullet nextBullet = bullets.get(idx+1);
            Video nextVideo = nextBullet.getVideo();
            listener.onPlayVideo(nextBullet,nextVideo);

            if(nextBullet.getBulletStatus()==0){
                nextBullet.setBulletStatus(1);
            }

            bulletAdapter.setCurrentBulletId(nextBullet.getBulletId());
            bulletAdapter.notifyDataSetChanged();
        }else{
            listener.onBulletsFinished();
        }
    }

    /**
     * Delegates to the adapter, which recomputes its displayed data from the speed and base
     * seconds.
     */
    public void refreshBulletsBySpeed(int speed, int baseSeconds){
        bulletAdapter.refreshDataBySpeed(speed,baseSeconds);
    }

    public interface OnBulletActionListener{
        public void onPlayVideo(SubjectBullet bullet, Video video);
        public void onBulletsFinished();
        public void onBulletSelected(SubjectBullet bullet);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            // The host activity must implement the listener; otherwise attaching fails with a
            // ClassCastException whose message includes the context.
            listener = (OnBulletActionListener) context;
        }catch (ClassCastException e){
            throw new ClassCastException(context.toString() + "must implement OnArticleSelectedListener");
        }
    }
}
