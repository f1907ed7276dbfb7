/*
 * Edits the note attached to one bullet, whose id arrives as the "bulletId" extra. initView loads
 * the note with one GetDataTask, and showNote parses the reply into bulletNote and fills the
 * editor. The save button posts the edited text with a second task, whose reply is shown the same
 * way. bulletNote stays null until a load or save succeeds, and saving is refused until then.
 * Going back returns the editor text to the caller as "note-content" whether or not it was saved.
 */
package com.valleto.classes.valleto.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.data.GetDataTask;
import com.valleto.classes.valleto.common.data.OnPzDataCompletedListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.BulletNote;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.KeyboardUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class BulletsNoteActivity extends BaseActivity {

    private int bulletId;

    private EditText contentEdit;
    private TextView saveView;
    private BulletNote bulletNote;

    private GetDataTask loadTask;
    private GetDataTask saveTask;

    /**
     * The bullet id fills the %1$s slot of the note URL. A business error clears the editor and
     * shows a toast instead of leaving old text.
     */
    private void loadNote(int bulletId) {
        String bulletNoteUrl = "https://learn.example/api/app/v1/bullets/notes/%1$s";
        String url = String.format(bulletNoteUrl, bulletId);
        loadTask = new GetDataTask(7, url, false,
                new OnPzDataCompletedListener(this) {
                    @Override
                    public void onBusinessError(int arg1, String arg2) {
                        ToastUtils.showToast(getString(R.string.get_note_error));
                        contentEdit.setText("");
                    }

                    @Override
                    public void onCompleted(int arg1, String arg2) {
                        showNote(arg2);
                    }
                });
        loadTask.load();
    }

    /**
     * Both the bullet id and the note id go into the URL, and only the content travels in the POST
     * body. On success the keyboard is hidden and the returned note replaces bulletNote.
     */
    private void saveNote(BulletNote bulletNote) {
        String bulletNoteUrl = "https://learn.example/api/app/v1/bullets/notes/%1$s/%2$s";
        String url = String.format(bulletNoteUrl, bulletNote.getBulletId(),
                bulletNote.getNoteId());
        saveTask = new GetDataTask(8, url, false,
                new OnPzDataCompletedListener(this) {
                    @Override
                    public void onBusinessError(int arg1, String arg2) {
                        ToastUtils.showToastRes(R.string.save_note_failed);
                    }

                    @Override
                    public void onCompleted(int arg1, String arg2) {
                        KeyboardUtils.hideKeyboard(contentEdit,
                                BulletsNoteActivity.this);
                        ToastUtils.showToastRes(R.string.save_note_success);
                        showNote(arg2);
                    }
                });

        Map<String, String> params = new HashMap<String, String>();
        params.put("content", bulletNote.getContent());

        saveTask.post(params);
    }

    /**
     * Shared by load and save: the reply is read as BaseResponse<BulletNote>. A note with null
     * content shows the hint, while existing content replaces the editor text.
     */
    private void showNote(String result) {
        BaseResponse<BulletNote> response = GsonUtils.fromJsonStringType
                (result, new TypeToken<BaseResponse<BulletNote>>() {
                }.getType());
        bulletNote = response.getData();

        String noteContent = bulletNote.getContent();
        if (noteContent == null) {
            // 新笔记
            contentEdit.setHint(getString(R.string.save_note_hint));
        } else {
            contentEdit.setText(noteContent);
        }
    }

    @Override
    protected void onViewClicked(int viewId) {
        switch (viewId) {

            case R.id.tv_save:
                // Until a note has loaded there is no note id to save against, so a click only
                // reports failure.
                if (bulletNote == null) {
                    ToastUtils.showToastRes(R.string.save_note_failed);
                    break;
                }
                bulletNote.setContent(contentEdit.getText().toString());
                saveNote(bulletNote);
                break;
        }

    }

    @Override
    protected void initView() {
        bulletId = getIntExtra2("bulletId");

        contentEdit = (EditText) findViewById2(R.id.et_note_content);

        saveView = (TextView) findViewById2(R.id.tv_save);
        setOnClickListeners(saveView);

        loadNote(bulletId);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_bullet_note;
    }

    /**
     * RESULT_OK is set even if the text was never saved, so the caller gets the current editor
     * text either way.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("note-content", contentEdit.getText().toString());
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
