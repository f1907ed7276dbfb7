/*
 * Offers a full-width "more" sheet of fixed 150dp height with favorite, document and ranking
 * entries and a close icon. Favorite and ranking taps go to CourseMoreListener and leave the popup
 * open, while the close icon dismisses it directly. The width follows the screen in pixels, but
 * the height is converted from density-independent units, so it keeps the same physical size on
 * every screen.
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
import android.widget.TextView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.utils.DensityUtils;

public class CourseMorePopup extends PopupWindow {
    private Context context;
    private View contentView;
    private TextView favoriteView, documentView, rankingView;
    private ImageView closeView;

    private int popupWidth;
    private int popupHeight;

    private CourseMoreListener listener;

    public CourseMorePopup(final Context context, final CourseMoreListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;

        initSize(context);

        this.setWidth(popupWidth);
        this.setHeight(popupHeight);

        contentView = LayoutInflater.from(context).inflate(R.layout.v2_pop_course_more, null);

        this.setContentView(contentView);
        favoriteView = contentView.findViewById(R.id.tv_video_favorite);
        documentView = contentView.findViewById(R.id.tv_course_document);
        rankingView = contentView.findViewById(R.id.tv_course_ranking);
        closeView = contentView.findViewById(R.id.iv_close);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the PopupWindow dismiss; no listener method is told that the popup closed.
                dismiss();
            }
        });

        favoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup stays open after this call; the listener decides whether to dismiss
                // it.
                listener.onFavorite();
            }
        });

        documentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the document entry does nothing
            }
        });

        rankingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRanking();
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
        // Unlike the width, the height does not follow the screen height; the layout's entries
        // must fit within 150dp.
        popupHeight = DensityUtils.dpToPx(150);
    }

    public interface CourseMoreListener {
        void onFavorite();

        void onRanking();
    }
}
