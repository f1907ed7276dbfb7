/*
 * Lets a student choose which readings of one flash card to practise, then opens the card detail
 * screen with the chosen ids. initView reads the card, book and practice type from the intent and
 * builds the list. loadReadings then marks each reading as selected when its id is in the
 * selection saved earlier for this student, card and practice type. The adapter's selection
 * listener and the select-all button both call refreshSelectUi, so the summary text and the toggle
 * label follow the adapter's state. Starting saves the selection before leaving, so the next visit
 * restores it, while the switch stores its own preference separately.
 */
package com.valleto.classes.valleto.activity.v2;

import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.v2.FlashCardReadingAdapter;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.model.db.v2.FlashCardHelper;
import com.valleto.classes.valleto.model.db.v2.FlashCardReading;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class V2FlashCardSelectReadingActivity extends BaseActivity {

    private TextView startButton;
    private TextView closeButton;
    private TextView selectAllButton;
    private TextView selectText;

    private RecyclerView readingRecycler;
    private SwitchCompat autoRandomSwitch;
    private FlashCardReadingAdapter readingAdapter;


    private int cardId;

    private int bookId;

    private int practiceType;

    private int studentId;

    /**
     * Passes the chosen ids and practice type under the keys the detail screen reads, then
     * finishes, so going back from the detail screen skips this picker.
     */
    private void openCardDetail(int cardId, ArrayList<Integer> readingIds, int cardPracticeType) {
        Intent intent = new Intent(this, V2FlashCardDetailActivity.class);
        intent.putExtra("cardId", cardId);
        intent.putExtra("cardPracticeType", cardPracticeType);
        intent.putIntegerArrayListExtra("cardReadingIds", readingIds);
        gotoActivity(intent);
        finish();

    }

    /**
     * Must run before loadReadings, which calls setData on readingAdapter; the listener refreshes
     * the summary on every toggle and ignores the hasSelected flag.
     */
    private void setupRecycler(Context ctx) {

        readingRecycler.setLayoutManager(new LinearLayoutManager(ctx));
        readingRecycler.setHasFixedSize(true);
        readingRecycler.setItemAnimator(new DefaultItemAnimator());
        readingAdapter = new FlashCardReadingAdapter();
        readingRecycler.setAdapter(readingAdapter);
        readingAdapter.setSelectionListener(new FlashCardReadingAdapter.ReadingSelectionListener() {
            @Override
            public void onSelectionChanged(boolean hasSelected) {
                refreshSelectUi();
            }
        });
    }

    private void loadReadings(int studentId, int cardId, int bookId) {
        List<FlashCardReading> flashCardReadings = FlashCardHelper.getReadingList(studentId, cardId, bookId);
        ArrayList<Integer> selectReadings = getSelectedReadings(studentId, cardId, this.practiceType);
        // The map serves only as a lookup set, so a duplicate saved id collapses into one entry;
        // for example, saved ids [3, 7] with readings 3, 5 and 7 leave 3 and 7 selected and 5
        // unselected.
        Map<Integer, Integer> working = new HashMap<>();
        for (Integer id : selectReadings) {
            working.put(id, id);
        }
        for(FlashCardReading reading: flashCardReadings) {
            if(working.containsKey(reading.getReadingId())){
                reading.setSelected(true);
            } else {
                reading.setSelected(false);
            }
        }
        readingAdapter.setData(flashCardReadings);
        // Runs after setData, so the summary and the toggle label show the restored selection at
        // once.
        refreshSelectUi();
    }

    private void refreshSelectUi() {
        selectText.setText(readingAdapter.getSelectionSummary());
        // The label tells what the next click on this button will do: clear everything when all
        // readings are selected, or select all otherwise.
        if(readingAdapter.isAllSelected()) {
            selectAllButton.setText("取消");
        } else {
            selectAllButton.setText("全选");
        }
    }

    @Override
    protected void onViewClicked(int viewId) {
        switch (viewId) {
            case R.id.tv_start:

                ArrayList<Integer> selectReadingIds = readingAdapter.getSelectedReadingIds();
                // An empty selection keeps the user here with a toast asking for at least one
                // chapter; otherwise the ids are saved first, because openCardDetail finishes this
                // activity.
                if(selectReadingIds.size() > 0) {
                    saveSelectedReadings(studentId, cardId, practiceType, selectReadingIds);
                    openCardDetail(cardId, selectReadingIds, practiceType);
                } else {
                    ToastUtils.showToast("请至少选择一个章节，然后开始学习卡片");
                }

                break;
            case R.id.tv_toolbar_close:
                finish();
                break;
            case R.id.tv_toolbar_select_all:
                if(readingAdapter.isAllSelected()) {
                    readingAdapter.clearSelection();
                } else {
                    readingAdapter.selectAll();
                }
                // Refreshed explicitly after the bulk change, so the label and the summary match
                // the new state.
                refreshSelectUi();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        // Read before the views are set up, because loadReadings below uses cardId and bookId and
        // reads this.practiceType.
        this.cardId = getIntExtra2("cardId");
        this.bookId = getIntExtra2("bookId");
        this.practiceType = getIntExtra2("cardPracticeType");
        studentId = getStudentId();

        startButton = (TextView) findViewById2(R.id.tv_start);
        closeButton = (TextView) findViewById2(R.id.tv_toolbar_close);
        selectAllButton = (TextView) findViewById2(R.id.tv_toolbar_select_all);
        selectText = (TextView) findViewById2(R.id.tv_reading_select_text);
        readingRecycler = (RecyclerView) findViewById2(R.id.ls_reading);
        autoRandomSwitch = (SwitchCompat) findViewById2(R.id.switch_auto_randmon);

        // Defaults to true when the key was never stored; the listener below writes each toggle
        // back under the same key.
        boolean autoShowDetailPage = PreferenceUtils.getBoolean2("show-random-card-detail", true);
        autoRandomSwitch.setChecked(autoShowDetailPage);

        setupRecycler(this);
        loadReadings(studentId, this.cardId, this.bookId);

        setOnClickListeners(startButton, closeButton, selectAllButton);

        autoRandomSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.putValue("show-random-card-detail",isChecked);
            }
        });

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.v2_activity_flash_card_select_reading;
    }
}
