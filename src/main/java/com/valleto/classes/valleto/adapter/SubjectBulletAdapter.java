/*
 * Lets the user tick lessons (SubjectBullets) for download under sticky subject headers. Each row
 * shows the bullet name with its duration, plus a checkbox mirroring the item's checked flag.
 * Already-downloaded items appear disabled. A new tick first passes a quota: existing downloads of
 * the current media type, read once from DownloadHelper and cached, plus items ticked but not yet
 * downloaded. If the quota is reached, the tick is undone and a toast is shown. setMediaType must
 * be called before ticking for the right limit and message.
 */
package com.valleto.classes.valleto.adapter;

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
import com.valleto.classes.valleto.model.SubjectBullet;
import com.valleto.classes.valleto.model.db.DownloadHelper;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.List;

public class SubjectBulletAdapter extends BaseRecyclerAdapter<SubjectBullet>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    public static final int activeTextColor = ValleToApplication.getInstance().getResources().getColor(R.color.text_active_color);
    public static final int updateTextColor = ValleToApplication.getInstance().getResources().getColor(R.color.update_text_color);

    private int mediaType;

    /**
     * This stays null until the first quota check and nothing in this class resets it afterwards.
     */
    Integer cachedDownloadCount = null;

    /**
     * The new tick's item is not yet flagged when this runs, so it is not counted. For media type
     * 2 with 45 stored and 4 pending, 49 < 50 and the tick is allowed, reaching 50. With 5
     * pending, the sum is 50 and the tick is refused.
     */
    private boolean canDownloadMore(int mediaType, List<SubjectBullet> datas) {
        int preDownload = 0;
        for (SubjectBullet bullet : datas) {
            if (!bullet.isDownloaded() && bullet.isChecked()) {
                preDownload++;
            }
        }
        // The stored student id decides whose downloads are counted.
        int studentId = PreferenceUtils.getIntOrZero("studentId");
        if (cachedDownloadCount == null) {
            cachedDownloadCount = DownloadHelper.getDownloadListCountByType(studentId, mediaType);
        }
        // media type 2 allows 50 queued downloads, the others 20
        int maxValue = 20;
        if (2 == mediaType) {
            maxValue = 50;
        }
        return (cachedDownloadCount + preDownload < maxValue);
    }

    private void updateItemState(SubjectBullet item, BulletViewHolder viewHolder) {
        final BulletViewHolder holder = viewHolder;
        // The listener is cleared before setChecked so that setting the state during bind does not
        // fire the listener left from this holder's previous row. That listener captured a
        // different position and would flip the wrong item's flag.
        holder.checkBox.setOnCheckedChangeListener(null);
        if (item.isChecked()) {
            holder.checkBox.setChecked(true);
            holder.bulletName.setTextColor(activeTextColor);
        } else {
            holder.checkBox.setChecked(false);
            holder.bulletName.setTextColor(updateTextColor);
        }
        // Downloaded items stay visible with their flag but cannot be toggled.
        if (item.isDownloaded()) {
            holder.checkBox.setEnabled(false);
        } else {
            holder.checkBox.setEnabled(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_download_list, parent, false);
        return new BulletViewHolder(itemView);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position, SubjectBullet item) {

        if (viewHolder instanceof BulletViewHolder) {
            final BulletViewHolder itemHolder = (BulletViewHolder) viewHolder;
            final SubjectBullet entity = item;
            entity.getVideo().getVideoId();
            // The duration follows the name in small grey text, using font and small tags that
            // Html.fromHtml turns into styling.
            String name = String.format("%1$s<font color='#999999'><small>(%2$s)</small></font>", entity.getBulletName(), entity.getVideoDurationText());
            SpannableString string = new SpannableString(name);
            string.setSpan(new RelativeSizeSpan(0.5f), 8, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            itemHolder.bulletName.setText(Html.fromHtml(name));
            updateItemState(item, (BulletViewHolder) viewHolder);
            ((BulletViewHolder) viewHolder).checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    boolean isValidCheck = true;

                    if(isChecked) {
                        // An item already flagged as checked is never refused by the quota.
                        if (!canDownloadMore(mediaType, getItems()) && !items.get(position).isChecked()) {
                            // Unticking here fires this same listener with false. That nested call
                            // takes the valid path, clears the item's flag and notifies the row.
                            itemHolder.checkBox.setChecked(false);
                            isValidCheck = false;
                            if (mediaType == 1) {
                                ToastUtils.showToastRes(R.string.down_load_video_more_than_max);
                            } else {
                                ToastUtils.showToastRes(R.string.down_load_audio_more_than_max);
                            }
                        }
                    }
                    if(isValidCheck) {
                        if (isChecked) {
                            items.get(position).setChecked(true);
                        } else {
                            items.get(position).setChecked(false);
                        }
                        // Rebinding the row lets updateItemState reapply the text color for the
                        // new flag.
                        notifyItemChanged(position);

                    }
                }
            });
        }
    }

    @Override
    public SubjectBulletAdapter.SubjectHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        SubjectHeaderViewHolder baseViewHolder = new SubjectHeaderViewHolder(parent);
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_download_list_header, parent, false);
        return new SubjectHeaderViewHolder(itemView);
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getSubjectId();
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final SubjectHeaderViewHolder itemView = (SubjectHeaderViewHolder) viewHolder;
        SubjectBullet entity = items.get(position);
        String subjectName = entity.getSubjectName();

        itemView.nameView.setText(subjectName);
    }

    /**
     * Consecutive bullets with the same subject id share one header. Each subject's bullets must
     * therefore be adjacent.
     */
    @Override
    public long getHeaderId(int position) {
        return items.get(position).getSubjectId();
    }

    private class SubjectHeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;

        public SubjectHeaderViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) findView(itemView, R.id.tv_subject_name);
        }
    }

    private class BulletViewHolder extends RecyclerView.ViewHolder {
        public final TextView bulletName;
        public final ImageView expandIcon;
        public final CheckBox checkBox;

        public BulletViewHolder(View itemView) {
            super(itemView);

            bulletName = (TextView) findView(itemView, R.id.tv_bullet_name);
            expandIcon = (ImageView) findView(itemView, R.id.iv_expand);
            checkBox = (CheckBox) findView(itemView, R.id.cb_speed_1);
        }
    }
}
