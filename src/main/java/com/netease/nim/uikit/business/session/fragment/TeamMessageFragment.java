/*
 * Team chat screen that adds a bottom toolbar of three buttons to the base message fragment. The
 * notice and ranking buttons open an in-app web page whose URL is formatted from the team id, plus
 * the account for ranking. The task button only shows a toast. onViewCreated wires the toolbar.
 * setTeam stores the team and toggles buttons from the team's server-side JSON extension, so it
 * needs the toolbar views to exist first. Sending is refused unless the user belongs to the team.
 */
package com.netease.nim.uikit.business.session.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.Html5Activity;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.Map;

/**
 * 群聊界面
 */
public class TeamMessageFragment extends MessageFragment {

    // 群公告地址
    private static String classNoticeUrl = "https://class.school.example/im-team-announcement/%1$s" ;
    /**
     * %1$s takes the team id and %2$s the account, so team "123" and account "abc" give
     * .../rankingpage/123/abc.
     */
    private static String classRankingUrl = "http://activity.school.example/rankingpage/%1$s/%2$s" ;

    private static String classTaskUrl = "https://www.baidu.com/s?wd=" ;

    /**
     * Filled by setTeam or lazily in isAllowSendMessage; the click handlers read its id, so it
     * must be set before a button is tapped.
     */
    private Team team;

    private View pz_team_bottom_toolbar;

    private TextView tv_class_notice, tv_class_ranking, tv_class_task;

    /**
     * Looks views up with findView, so it can only run once the fragment's view exists, which is
     * why onViewCreated calls it.
     */
    private void initPzUi() {

        pz_team_bottom_toolbar = findView(R.id.pz_team_bottom_toolbar);
        pz_team_bottom_toolbar.setVisibility(View.VISIBLE);

        tv_class_notice = (TextView) findView(R.id.tv_class_notice);
        tv_class_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTeamAnouncement();
            }
        });

        tv_class_ranking = (TextView) findView(R.id.tv_class_ranking);
        tv_class_ranking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTeamReport();
            }
        });

        tv_class_task = (TextView) findView(R.id.tv_class_task);
        tv_class_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastHelper.showToast(getContext(), "显示任务信息 【"+team.getId()+"】 ");
            }
        });
    }

    /**
     * Title and url travel inside a nested Bundle under the key "bundle", not as direct extras, so
     * Html5Activity must unpack that bundle.
     */
    private void openWebView(String url, String title) {
        Intent intent = new Intent(getActivity(), Html5Activity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    @Override
    public boolean isAllowSendMessage(final IMMessage message) {

        if (team == null) {
            // Cached in the field, so the provider lookup by sessionId happens at most until a
            // team is found.
            team = NimUIKit.getTeamProvider().getTeamById(sessionId);
        }

        // An unknown team or one the user is no longer a member of blocks sending with a toast;
        // otherwise the parent's checks decide.
        if (team == null || !team.isMyTeam()) {
            ToastHelper.showToast(getActivity(), R.string.team_send_message_not_allow);
            return false;
        }

        return super.isAllowSendMessage(message);
    }

    private void refreshPzUiByTeam(Team team){

        // A null or empty extension skips all toggling and leaves the buttons as they are.
        String exts = team.getExtServer();
        if (!TextUtils.isEmpty(exts)){
            Map<String, Object> map = JSON.parseObject(exts);
            // The value must unbox as an integer: classType 0 hides the task button and 1 shows
            // it, while other values or a missing key leave it unchanged.
            if (map.get("classType") != null && (int)(map.get("classType")) == 0){
                tv_class_task.setVisibility(View.GONE);
            }else if (map.get("classType") != null && 1 == (int)(map.get("classType"))){
                tv_class_task.setVisibility(View.VISIBLE);
            }

            // Ranking shows only when isShowReport is the boolean true; a missing key or false
            // hides it.
            if (map.get("isShowReport") != null && true == (boolean)(map.get("isShowReport"))){
                tv_class_ranking.setVisibility(View.VISIBLE);
            }else{
                tv_class_ranking.setVisibility(View.GONE);
            }

            tv_class_task.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after super so the parent's layout, which holds the toolbar, is already in place.
        initPzUi();
    }

    public void openTeamAnouncement(){
        // Team id "123" fills %1$s, giving .../im-team-announcement/123.
        openWebView(String.format(classNoticeUrl, team.getId()), "群公告");
    }

    public void openTeamReport(){
        String gurl = String.format(classRankingUrl, team.getId(), NimUIKit.getAccount()) ;
        openWebView(gurl, "排行榜");
    }

    /**
     * Must be called after onViewCreated with a non-null team, because the refresh reads the
     * team's extension and touches the toolbar views.
     */
    public void setTeam(Team team) {
        this.team = team;

        refreshPzUiByTeam(team);
    }
}
