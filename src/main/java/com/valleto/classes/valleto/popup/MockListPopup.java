/*
 * Lists mock exams in a vertical list that uses the full screen width and half its height, and
 * reports title taps and row choices to a MockListListener. Rows come from a MockInfoAdapter
 * filled through setItems. A row tap is passed on only when the mock's exam status is 2, and taps
 * on other rows do nothing. Neither callback closes the popup.
 */
package com.valleto.classes.valleto.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.v2.MockInfoAdapter;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.model.v2.V2MockInfo;

import java.util.List;

public class MockListPopup extends PopupWindow {
    private View contentView;
    private TextView titleView;
    private RecyclerView recyclerView;

    private int popupWidth;
    private int popupHeight;

    private MockInfoAdapter adapter;

    private MockListListener listener;

    public MockListPopup(final Context context, MockListListener listener) {
        super(context);
        // Stored before the click handlers are attached; they read it through MockListPopup.this
        // when a tap happens.
        this.listener = listener;
        initSize(context);

        this.setWidth(popupWidth);
        this.setHeight(popupHeight);

        contentView = LayoutInflater.from(context).inflate(R.layout.v2_pop_mock_list, null);

        this.setContentView(contentView);
        titleView = contentView.findViewById(R.id.tv_mock_list_pop_title);
        recyclerView = contentView.findViewById(R.id.rv_mock_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        // Passing null turns item animations off, so data changes show without animation.
        recyclerView.setItemAnimator(null);
        adapter = new MockInfoAdapter(context);
        recyclerView.setAdapter(adapter);

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title is a separate action from choosing a row, and no item is
                // passed.
                MockListPopup.this.listener.onTitleClick();
            }
        });

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<V2MockInfo>() {
            @Override
            public void onItemClick(int i, V2MockInfo itemInfo) {
                // Only mocks with exam status 2 can be selected
                if (itemInfo.getExamStatus() == 2) {
                    MockListPopup.this.listener.onSelect(itemInfo);
                }
            }
        });

        this.setFocusable(true);
        this.setTouchable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);
    }

    private void initSize(final Context context) {
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics matrics = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(matrics);
        popupWidth = matrics.widthPixels;
        // For a 2340-pixel-tall display this gives (int)(2340 * 0.5) = 1170 pixels.
        popupHeight = (int) (matrics.heightPixels * 0.5);
    }

    public void setItems(List<V2MockInfo> list) {
        // Works on any constructed popup, since the constructor creates the adapter.
        adapter.setData(list);
    }

    public interface MockListListener {
        void onTitleClick();

        void onSelect(V2MockInfo itemInfo);
    }
}
