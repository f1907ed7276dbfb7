/*
 * Intro screen. On launch it leaves at once if it was only brought to the front, and stops with a
 * warning dialog when external storage is not mounted. If this device's splash key is already
 * "seen", it goes straight to SignInActivity. Otherwise it shows three feature pages in a
 * ViewPager with a dot indicator, plus login and register buttons. Either button marks the key as
 * seen before moving on. SignInActivity also sets the key after a successful login.
 */
package com.valleto.classes.valleto;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleto.classes.valleto.activity.RegisterActivity;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.model.SplashModel;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.view.CircleIndicator;
import com.umeng.analytics.AnalyticsConfig;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {
    private ViewPager viewPager;
    private SplashPagerAdapter adapter;
    private CircleIndicator indicator;
    List<View> views;
    private List<SplashModel> models;
    private Button loginButton;
    private Button registerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // An existing instance reordered to the front just closes, and the intro is not rebuilt.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    private void initModels() {
        models = new ArrayList<SplashModel>();
        SplashModel model1 = new SplashModel("习题详解", "通过考试会做才是王道，经典习题全面讲解覆盖，扫荡易错点和知识盲区。", R.drawable.icon_index01);
        SplashModel model2 = new SplashModel("快速答疑", "定期组织在线实时答疑，24小时内快速答疑，查看问题，看自己是否中招。", R.drawable.icon_index02);
        SplashModel model3 = new SplashModel("资料体系", "Flash Card，智能题库，知识框架图，及时反馈机制加强记忆，智能刷题，看懂CFA。", R.drawable.icon_index03);
        models.add(model1);
        models.add(model2);
        models.add(model3);
    }

    @Override
    protected void initView() {
        // Turns on the analytics SDK's encryption flag before any other step.
        AnalyticsConfig.sEncrypt = true;
        // Without mounted external storage, the only path is a dialog that closes the screen; no
        // pages are built.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            showDialog(R.string.warning_title,R.string.sd_card_cant_be_write,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            return;
        }
        // The key includes the device UUID, matching the one SignInActivity writes.
        String key = "splash" + AppUtils.getUuid();
        if("seen".equals(PreferenceUtils.getString2(key))) {
            Intent intent = new Intent(this, SignInActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            gotoActivity(intent);
            this.finish();
            return;
        }
        initModels();
        viewPager = findViewById2(R.id.vp_splash);
        indicator = findViewById2(R.id.vp_splash_indicator);
        views = new ArrayList<>();
        // Inflates one page per model, three in all, and fills its title, subtitle and icon.
        for (SplashModel model : models) {
            View v = View.inflate(this, R.layout.item_splash, null);
            TextView tv_title = (TextView) v.findViewById(R.id.tv_splash_title);
            TextView tv_subtitle = (TextView) v.findViewById(R.id.tv_splash_subtitle);
            ImageView iv = (ImageView) v.findViewById(R.id.iv_splash_icon);
            tv_title.setText(model.getTitle());
            tv_subtitle.setText(model.getSubTitle());
            iv.setImageResource(model.getImageResoure());
            views.add(v);
        }
        adapter = new SplashPagerAdapter(views);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        loginButton = findViewById2(R.id.btn_login);
        registerButton = findViewById2(R.id.btn_register);
        setOnClickListeners(loginButton, registerButton);
    }


    @Override
    protected void onViewClicked(int id) {

        switch (id) {
            case R.id.btn_login:
                this.finish();
                // The screen is marked seen before navigating, so the next launch goes straight to
                // sign-in.
                PreferenceUtils.putValue("splash" + AppUtils.getUuid(), "seen");
                gotoActivity(new Intent(this, SignInActivity.class));
                finish();
                break;
            case R.id.btn_register:
                this.finish();
                PreferenceUtils.putValue("splash" + AppUtils.getUuid(), "seen");
                gotoActivity(new Intent(this, RegisterActivity.class));
                finish();
                break;

        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_splash;
    }

    /**
     * Serves pre-inflated pages. Instantiating adds a page's view to the pager and returns that
     * same view, so isViewFromObject can compare by identity. Destroying removes it again.
     */
    public class SplashPagerAdapter extends PagerAdapter {
        private List<View> views;

        public SplashPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
