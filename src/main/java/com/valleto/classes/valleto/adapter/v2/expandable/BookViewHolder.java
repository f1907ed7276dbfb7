/*
 * Holds the widget references for an expandable book list, where this one class serves both group
 * rows (name, expand icon, splitter) and child rows (book view, cover, name, description,
 * readings). The constructor looks up every id on whatever view it is given, so on a row of the
 * other kind the unmatched lookups return null and only the fields for that row's type can be
 * used. getGroupViewResId and getChildViewResId give the library base class the ids of the group
 * and child parts.
 */
package com.valleto.classes.valleto.adapter.v2.expandable;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.view.RoundImageView;

import expandable.recyclerview.holder.BaseViewHolder;

public class BookViewHolder extends BaseViewHolder {
    // group
    public ImageView expandIcon;
    public TextView groupNameText;
    public View splitterView;

    // child
    public View bookView;
    public RoundImageView bookIconImage;
    public TextView bookNameText;
    public TextView bookDescText;
    public TextView readingsText;
    public BookViewHolder(Context context, View view, int type) {
        super(context, view, type);

        // group
        this.groupNameText = (TextView) view.findViewById(R.id.tv_group_name);
        this.expandIcon = (ImageView) view.findViewById(R.id.iv_expand_icon);
        this.splitterView = view.findViewById(R.id.v_spliter);

        // child
        this.bookView = view.findViewById(R.id.v_book);
        this.bookNameText = view.findViewById(R.id.tv_book_name);
        this.bookIconImage = view.findViewById(R.id.iv_book_icon);
        this.bookDescText = view.findViewById(R.id.tv_book_desc);
        this.readingsText = view.findViewById(R.id.tv_readings_text);
    }

    @Override
    public int getChildViewResId() {
        return R.id.child;
    }

    @Override
    public int getGroupViewResId() {
        return R.id.group;
    }

}
