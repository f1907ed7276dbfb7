/*
 * Shows a titled, full-width list popup 70% of the screen tall whose rows come from a
 * CommonSelectAdapter. The constructor sizes the window, inflates it, sets the title and then
 * builds the recycler. Callers fill it through setItems, and a tapped row goes to the
 * CommonSelectListener as its V2CommonSelectItem. Choosing a row does not close the popup, so the
 * listener must dismiss it if needed.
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

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.v2.CommonSelectAdapter;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.model.v2.V2CommonSelectItem;

import java.util.List;

public class CommonListPopup extends PopupWindow {
    private Context context;
    private View contentView;
    private View toolbarView;
    private TextView titleView;
    private RecyclerView recyclerView;

    private int popupWidth;
    private int popupHeight;

    /**
     * Created in initRecycler during construction, so setItems works on any constructed instance.
     */
    private CommonSelectAdapter adapter;

    private CommonSelectListener listener;

    public CommonListPopup(final Context context, final String title, final CommonSelectListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;

        initSize(context);

        this.setWidth(popupWidth);
        this.setHeight(popupHeight);

        contentView = LayoutInflater.from(context).inflate(R.layout.v2_pop_common_list, null);

        this.setContentView(contentView);
        toolbarView = contentView.findViewById(R.id.v_toolbar);
        titleView = contentView.findViewById(R.id.tv_title);
        recyclerView = contentView.findViewById(R.id.rv_select_box);

        titleView.setText(title);

        this.setFocusable(true);
        this.setTouchable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);

        // Runs after setContentView and the findViewById lookups, since it configures the
        // recyclerView field they fill.
        initRecycler(context);
    }

    private void initSize(final Context context) {
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics matrics = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(matrics);
        popupWidth = matrics.widthPixels;
        // For a 2340-pixel-tall display the height is (int)(2340 * 0.7) = 1638 pixels.
        popupHeight = (int) (matrics.heightPixels * 0.7);
    }

    private void initRecycler(Context context) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Tells RecyclerView that content changes do not change its own size, which fits a popup
        // whose height is set once here.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new CommonSelectAdapter();
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<V2CommonSelectItem>() {
            @Override
            public void onItemClick(int i, V2CommonSelectItem itemInfo) {
                // Only the item is passed on; the row index the adapter supplies is dropped.
                listener.onSelect(itemInfo);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void setItems(List<V2CommonSelectItem> list) {
        adapter.setData(list);
    }

    public interface CommonSelectListener {
        void onSelect(V2CommonSelectItem itemInfo);
    }
}
