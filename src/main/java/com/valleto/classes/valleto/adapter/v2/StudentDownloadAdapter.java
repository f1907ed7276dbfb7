/*
 * Lists reading bullets as checkable download rows under sticky headers that show the subject
 * name, keyed by subject id. Each row shows the bullet name with its duration, and a checkbox
 * whose checked state is kept in the item, not the view. Checking a box runs a limit check:
 * checked, not-yet-downloaded items plus the stored download count for the current student and
 * media type must stay under a per-type limit, or the check is undone and a toast is shown.
 * setMediaType selects the type and clears the cached stored count.
 */
package com.valleto.classes.valleto.adapter.v2;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.ValleToApplication;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.model.db.v2.V2DownloadHelper;
import com.valleto.classes.valleto.model.v2.V2ReadingDetail;
import com.valleto.classes.valleto.model.v2.V2VideoDetail;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.List;

public class StudentDownloadAdapter extends BaseRecyclerAdapter<V2ReadingDetail> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    private int mediaType;
    /**
     * Count of downloads already stored for this student and media type. This class loads it from
     * DownloadHelper on the first limit check after each setMediaType and reuses it after that.
     */
    Integer cachedDownloadCount = null;
    /**
     * Both colors are read from the application's resources when the class is loaded, so the
     * application instance must exist before this class is first used.
     */
    public final static int textActiveColor = ValleToApplication.getInstance().getResources().getColor(R.color.text_active_color);
    public static final int updateTextColor = ValleToApplication.getInstance().getResources().getColor(R.color.update_text_color);

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final ImageView expandIcon;
        public final CheckBox checkBox;

        public ItemViewHolder(View view) {
            super(view);
            nameView = findView(view, R.id.tv_bullet_name);
            expandIcon = findView(view, R.id.iv_expand);
            checkBox = findView(view, R.id.cb_speed_1);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;

        public HeaderViewHolder(View view) {
            super(view);
            titleView = findView(view, R.id.tv_subject_name);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_download_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position, final V2ReadingDetail item) {
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final V2VideoDetail video = item.getVideo();

            video.getVideoId();
            // The bullet name is followed by the duration in small gray parentheses; Html.fromHtml
            // turns the font and small tags into styling.
            String name = (String.format("%1$s<font color='#999999'><small>(%2$s)</small></font>", item.getBulletName(), video.getVideoDurationText()));
            SpannableString spannableString = new SpannableString(name);
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.5f);
            spannableString.setSpan(sizeSpan, 8, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            itemViewHolder.nameView.setText(Html.fromHtml(name));

            // The checkbox is synced from the item before a new listener is attached, so the
            // programmatic setChecked in updateCheckBox does not run any listener.
            updateCheckBox(item, itemViewHolder);

            itemViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (checked) {
                        // The tapped item is still unchecked in the model at this point, so the
                        // count excludes it. With 15 stored and 4 checked under a limit of 20, 19
                        // < 20 allows a fifth check; with 5 checked, 20 is not below 20 and the
                        // tap is undone.
                        if (!canDownloadMore(mediaType, getItems())) {
                            //达到最大上限了
                            if (!items.get(position).isChecked()) {
                                itemViewHolder.checkBox.setChecked(false);
                                if (mediaType == 1) {
                                    ToastUtils.showToastRes(R.string.down_load_video_more_than_max);
                                } else {
                                    ToastUtils.showToastRes(R.string.down_load_audio_more_than_max);
                                }
                                return;
                            }
                        }
                    }

                    // The model is updated first, then notifyItemChanged rebinds the row so
                    // updateCheckBox applies the matching text color.
                    if (checked) {
                        items.get(position).setChecked(true);
                    } else {
                        items.get(position).setChecked(false);
                    }
                    notifyItemChanged(position);
                }
            });
        }
    }

    /**
     * Checked rows use the active text color and unchecked rows the update color; downloaded items
     * get a disabled checkbox, so they cannot be toggled.
     */
    private void updateCheckBox(V2ReadingDetail item, ItemViewHolder itemViewHolder) {
        // Detaching the listener stops setChecked on a recycled holder from firing the previous
        // bind's listener with its old position.
        itemViewHolder.checkBox.setOnCheckedChangeListener(null);
        if (item.isChecked()) {
            itemViewHolder.checkBox.setChecked(true);
            itemViewHolder.nameView.setTextColor(textActiveColor);
        } else {
            itemViewHolder.checkBox.setChecked(false);
            itemViewHolder.nameView.setTextColor(updateTextColor);
        }
        if(item.isDownloaded()){
            itemViewHolder.checkBox.setEnabled(false);
        }else{
            itemViewHolder.checkBox.setEnabled(true);
        }
    }

    private boolean canDownloadMore(int mediaType, List<V2ReadingDetail> details) {
        // Items already downloaded are skipped, because the stored count loaded below already
        // includes them.
        int willDownloadCount = 0;
        for (V2ReadingDetail detail : details) {
            if(detail.isDownloaded()){
                continue;
            }
            if (detail.isChecked()) {
                willDownloadCount++;
            }
        }

        // The student id comes from preferences on every call, but the stored count is fetched
        // only once per media type, so downloads finished later are not reflected until
        // setMediaType is called again.
        int studentId = PreferenceUtils.getIntOrZero("studentId");
        if(cachedDownloadCount == null){
            cachedDownloadCount = V2DownloadHelper.getDownloadListCountByType(studentId, mediaType);
        }

        // media type 2 allows 50 downloads, any other type 20
        int limitCount = mediaType == 2 ? 50 : 20;

        // The comparison is strict, so the combined total can reach the limit but never go past
        // it.
        if (cachedDownloadCount + willDownloadCount < limitCount) {
            return true;
        }
        return false;
    }

    /**
     * Inflates the header layout, whose only bound view is the subject name.
     */
    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        RecyclerView.ViewHolder holder = new HeaderViewHolder(parent);

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_download_list_header, parent, false);
        holder = new HeaderViewHolder(view);

        return (HeaderViewHolder) holder;
    }

    /**
     * Call before checking starts: mediaType picks the limit and which of the two toasts is shown,
     * and clearing the cache forces a fresh count for the new type.
     */
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
        cachedDownloadCount = null;
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getSubjectId();
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

        String subjectName = items.get(position).getSubjectName();
        headerViewHolder.titleView.setText(subjectName);

    }

    /**
     * Rows with the same subject id share one sticky header; getItemId also returns the subject
     * id.
     */
    @Override
    public long getHeaderId(int position) {
        return items.get(position).getSubjectId();
    }
}
