/*
 * Lists the SubjectBullet items of a reading under sticky subject headers, using the
 * stickyheadersrecyclerview library. The screen sets the current bullet id, and that bullet's name
 * is drawn in the active colour. refreshDataBySpeed rescales every video's stored progress when
 * the playback speed changes, then redraws. getItemId and getHeaderId index items by adapter
 * position directly, so they match rows only while no base header view is set.
 */
package com.valleto.classes.valleto.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.valleto.classes.valleto.ValleToApplication;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.model.SubjectBullet;

/**
 * Bullets of one reading under sticky subject headers. The playing bullet is drawn in the active
 * colour; the status image shows the bullet status (0 new, 1 studying, 2 done) as its level.
 */
public class BulletListAdapter extends BaseRecyclerAdapter<SubjectBullet>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    /**
     * Both colours are read once, from the application's resources, when the class loads, so the
     * application instance must exist by then.
     */
    public static final int activeTextColor = ValleToApplication.getInstance().getResources().getColor(R.color.text_active_color);
    public static final int updateTextColor = ValleToApplication.getInstance().getResources().getColor(R.color.update_text_color);

    /**
     * Compared with each bullet's id on bind; the setter does not refresh, so the highlight moves
     * only when rows are bound again.
     */
    private int currentBulletId;

    public void setCurrentBulletId(int currentBulletId) {
        this.currentBulletId = currentBulletId;
    }

    /**
     * After a speed change the stored progress of every video is moved from the old speed index to
     * the new one (indexes 0 to 3 are 1.0x, 1.3x, 1.5x and 2.0x).
     */
    public void refreshDataBySpeed(int prevSpeedIndex, int speedIndex) {
        // New progress is old progress times the old speed over the new speed, in integer math
        // with the product taken first: 100 at index 0 (10) moved to index 3 (20) becomes
        // 100*10/20 = 50, and any remainder is dropped.
        for (SubjectBullet bullet : items) {
            int lastProgress = bullet.getVideo().getLastProgress();
            bullet.getVideo().setLastProgress(lastProgress * getRealSpeedByIndex(prevSpeedIndex) / getRealSpeedByIndex(speedIndex));
        }
        notifyDataSetChanged();
    }

    /**
     * Speeds are kept as tenths so the math stays in integers: 1 gives 13, 2 gives 15, 3 gives 20.
     * Any other index, 0 included, gives 10.
     */
    private int getRealSpeedByIndex(int index) {
        switch (index) {
            case 1:
                return 13;
            case 2:
                return 15;
            case 3:
                return 20;
        }
        return 10;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bullet_list, parent, false);
        return new BulletViewHolder(itemView);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position, SubjectBullet item) {
        if (viewHolder instanceof BulletViewHolder) {
            BulletViewHolder holder = (BulletViewHolder) viewHolder;
            // Name followed by the duration in small grey text. Both go into the HTML as they are,
            // so any markup they contain is parsed too.
            String name = String.format("%1$s<font color='#999999'><small>(%2$s)</small></font>", item.getBulletName(), item.getVideoDurationText());
            holder.bulletName.setText(Html.fromHtml(name));
            // Set for every row, not just the current one, because holders are reused.
            holder.bulletName.setTextColor(item.getBulletId() == currentBulletId ? activeTextColor : updateTextColor);
            // The bullet status is used as the drawable's level, so the drawable picks its image
            // by status.
            holder.statusView.setImageLevel(item.getBulletStatus());
        }
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getBulletId();
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with the same subject id share a header; a new header is drawn where this id
        // differs from the row before.
        return items.get(position).getSubjectId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_download_list_header, parent, false);
        return new SubjectHeaderViewHolder(itemView);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((SubjectHeaderViewHolder) viewHolder).nameView.setText(items.get(position).getSubjectName());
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
        public final ImageView statusView;

        public BulletViewHolder(View itemView) {
            super(itemView);
            bulletName = (TextView) findView(itemView, R.id.tv_bullet_name);
            statusView = (ImageView) findView(itemView, R.id.iv_bullet_status);
        }
    }
}
