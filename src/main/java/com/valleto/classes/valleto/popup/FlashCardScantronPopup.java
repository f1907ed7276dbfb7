/*
 * Shows the flash-card thumbnails of one deck in a four-column grid, using the full screen width
 * and 70% of its height, and lets the user jump to a card. The caller loads cards through setItems
 * and can mark the current card with selectItem. A tap both highlights the tapped card and reports
 * it with its position. Closing runs the overridden dismiss, whether from the close icon or an
 * outside tap, which tells the listener afterwards.
 */
package com.valleto.classes.valleto.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.v2.FlashCardThumbnailAdapter;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.model.db.v2.FlashCardDetailModel;

import java.util.List;

public class FlashCardScantronPopup extends PopupWindow {
    private View contentView;
    private ImageView closeView;
    private RecyclerView cardRecyclerView;

    private int popupWidth;
    private int popupHeight;

    private FlashCardThumbnailAdapter adapter;

    private FlashCardScantronListener listener;
    private int mode;
    private int deckId;


    public FlashCardScantronPopup(Context context, int mode, int deckId, final FlashCardScantronListener listener) {
        super(context);
        this.mode = mode;
        // Read in initRecycler when the adapter is built, so it must be set before that call and
        // stays fixed for this popup afterwards.
        this.deckId = deckId;
        this.listener = listener;

        initSize(context);

        this.setWidth(popupWidth);
        this.setHeight(popupHeight);

        contentView = LayoutInflater.from(context).inflate(R.layout.v2_pop_flash_card_scantron, null);

        this.setContentView(contentView);
        closeView = contentView.findViewById(R.id.iv_close);
        cardRecyclerView = contentView.findViewById(R.id.rv_cardList);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Called after listener and deckId are stored, since the adapter and its click handler use
        // both.
        initRecycler(context);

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
        popupHeight = (int) (matrics.heightPixels * 0.7);
    }

    private void initRecycler(Context context) {
        // Four cards per row; for example 10 cards fill two full rows and put two on a third.
        cardRecyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        cardRecyclerView.setHasFixedSize(true);
        cardRecyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new FlashCardThumbnailAdapter(deckId);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<FlashCardDetailModel>() {
            @Override
            public void onItemClick(int i, FlashCardDetailModel itemInfo) {
                // The highlight moves before the callback, so the listener sees the grid already
                // showing the tapped card.
                adapter.setCurrentPosition(i);
                listener.onCardClick(itemInfo, i);
            }
        });
        cardRecyclerView.setAdapter(adapter);
    }

    @Override
    public void dismiss() {
        // The window closes first and the listener is told after; the null check covers a listener
        // passed as null.
        super.dismiss();
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public void setItems(List<FlashCardDetailModel> list) {
        adapter.setData(list);
    }

    /**
     * Lets the caller match the highlight to a card changed elsewhere without firing onCardClick.
     */
    public void selectItem(int position) {
        adapter.setCurrentPosition(position);
    }


    public interface FlashCardScantronListener {
        void onCardClick(FlashCardDetailModel item, int position);

        void onDismiss();
    }
}
