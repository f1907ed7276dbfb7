/*
 * Lists the current student's locally stored flashcards and lets the user open, delete or
 * bulk-select them. initViews wires the adapter's click and long-click listeners and then loads
 * the list from FlashCardHelper. A single delete goes through a confirm dialog, while
 * deleteSelected removes each row the shared MultiSelector marks. Both paths delete the card
 * locally, clear its selected-reading entries for 1 and 2, and drop the row from the adapter. The
 * host drives setSelectionMode, deleteSelected and reloadCards; the selector's positions refer to
 * adapter rows, so a reload clears them.
 */
package com.valleto.classes.valleto.fragment.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.android.multiselector.MultiSelector;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.v2.V2FlashCardActivity;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.adapter.v2.FlashCardAdapter;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.model.db.v2.FlashCardHelper;
import com.valleto.classes.valleto.model.db.v2.StudentFlashCard;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.util.List;

public class FlashCardDownloadFragment extends BaseFragment {

    private SuperRecyclerView recyclerView;
    private FlashCardAdapter flashCardAdapter;
    private List<StudentFlashCard> cards;

    private MultiSelector selector = new MultiSelector();
    // Set by a long click so that the click following it is ignored
    private boolean ignoreNextClick = false;


    @Override
    protected void initViews(View rootView) {
        recyclerView = (SuperRecyclerView) findView(rootView, R.id.downloadFlashCardList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.getRecyclerView().setHasFixedSize(true);
        // With no item animator, changed rows are redrawn in place without a change animation.
        recyclerView.getRecyclerView().setItemAnimator(null);

        flashCardAdapter = new FlashCardAdapter(getBaseActivity(),selector);

        flashCardAdapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener<StudentFlashCard>() {
            @Override
            public void onItemLongClick(final int position, final StudentFlashCard card) {
                confirmDelete(position,card);
                ignoreNextClick = true;
            }
        });

        flashCardAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<StudentFlashCard>() {
            @Override
            public void onItemClick(int position, StudentFlashCard card) {
                // In selection mode a tap only toggles that row and returns before the flag is
                // checked. A flag set by a long click therefore stays pending until the next click
                // outside selection mode.
                if(selector.isSelectable()){
                    selector.tapSelection(position,0);
                    return;
                }

                if(ignoreNextClick){
                    ignoreNextClick = false;
                    return;
                }

                // Only status 2 opens the card viewer; any other status shows a toast instead.
                if(card.getStatus() == 2){
                    openCard(card.getCardId(),card.getBookId());
                }else{
                    ToastUtils.showToastRes(R.string.v2_flashcard_not_download);
                }
            }
        });

        loadCards(getStudentId());
    }

    /**
     * The position and card are captured when the long click happens but used only after the user
     * confirms. hideDialog closes the confirm dialog once the row has been removed.
     */
    private void confirmDelete(final int position, final StudentFlashCard card) {
        getBaseActivity().showConfirm(R.string.delete_title, R.string.delete_message, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlashCardHelper.deleteLocalCard(getStudentId(),card.getCardId(),card.getBookId());
                getBaseActivity().removeSelectedReading(getStudentId(),card.getCardId(),1);
                getBaseActivity().removeSelectedReading(getStudentId(),card.getCardId(),2);
                flashCardAdapter.removeItem(position);
                getBaseActivity().hideDialog();
            }
        });
    }

    /**
     * Replaces the adapter's data with a fresh read from FlashCardHelper and attaches the adapter
     * again. Selections are cleared because the old positions may point at different cards in the
     * new list.
     */
    private void loadCards(int studentId) {
        cards = FlashCardHelper.getCardListByStudentId(studentId);
        flashCardAdapter.setData(cards);
        recyclerView.setAdapter(flashCardAdapter);
        flashCardAdapter.notifyDataSetChanged();
        selector.clearSelections();

        // Refresh the list once more after a short delay
        new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flashCardAdapter.notifyDataSetChanged();
                        recyclerView.invalidate();
                    }
                },1000 );

    }

    /**
     * Opens V2FlashCardActivity with the card and book ids passed as the extras cardId and bookId.
     */
    private void openCard(int cardId, int bookId) {
        Intent intent = new Intent(getBaseActivity(), V2FlashCardActivity.class);
        intent.putExtra("cardId", cardId);
        intent.putExtra("bookId",bookId);
        getBaseActivity().gotoActivity(intent);

    }

    @Override
    protected void onViewClick(int viewId) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_center_flashcard;
    }

    @Override
    protected String getPageName() {
        return "V2DownloadCenterFlashCardFragment";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Turning selection mode off on detach leaves the selector non-selectable, so taps act as
        // normal clicks when the list is used again.
        if(selector!=null){
            setSelectionMode(false);
        }
    }

    public void reloadCards() {
        loadCards(getStudentId());
    }

    public void deleteSelected() {
        // Walks from the last row down because removeItem shifts later rows up while the selector
        // tracks positions. With rows 1 and 3 selected, removing 3 first leaves row 1 at index 1.
        // Removing 1 first would move the old row 3 to index 2, so isSelected(3) would test the
        // wrong row.
        for (int i = flashCardAdapter.getItemCount() - 1; i >= 0 ; i--) {
            if(selector.isSelected(i,0)){
                StudentFlashCard card = (StudentFlashCard) flashCardAdapter.getItems().get(i);
                FlashCardHelper.deleteLocalCard(getStudentId(),card.getCardId(),card.getBookId());
                getBaseActivity().removeSelectedReading(getStudentId(),card.getCardId(),1);
                getBaseActivity().removeSelectedReading(getStudentId(),card.getCardId(),2);
                flashCardAdapter.removeItem(i);
            }
        }
    }

    /**
     * When enabling, each position is tapped once. tapSelection toggles a row, so starting from a
     * cleared selection every row ends up selected. Passing false only calls setSelectable(false).
     */
    public void setSelectionMode(boolean selectable) {
        selector.setSelectable(selectable);
        if(selectable){
            for (int i = 0; i < flashCardAdapter.getItemCount(); i++) {
                selector.tapSelection(i,0);
            }
        }
    }
}
