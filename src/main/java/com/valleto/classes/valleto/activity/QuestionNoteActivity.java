/*
 * Lets the user view and edit a note for one question. initView reads the question, course and
 * group ids from the launching intent into a QuestionNote, and loadNote then fetches the stored
 * text into the edit field. Tapping save posts the text only when it differs from the note's
 * content, and closes the screen once the server answers. Pressing back instead hands the current
 * text to the caller as the "note-content" result.
 */
package com.valleto.classes.valleto.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.QuestionNote;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class QuestionNoteActivity extends BaseActivity {


    private EditText noteContent;
    private TextView saveView;
    private int questionId,courseId,groupId;
    /**
     * Built in initView from the intent extras. saveNote reads its group and question ids, and
     * onViewClicked stores the edited content in it.
     */
    private QuestionNote note = null;

    private void loadNote(int questionId) {
        // Clearing first keeps the field empty until the response arrives.
        noteContent.setText("");
        String url = String.format("https://learning.example/api/notes/question/%1$s",questionId);
        sendGetRequest(url,new BaseResponseListener(this){
            @Override
            protected void processResponse(String json) {
                BaseResponse<QuestionNote> response = GsonUtils.fromJsonStringType(json,
                        new TypeToken<BaseResponse<QuestionNote>>() {
                        }.getType());
                QuestionNote result = response.getData();
                String content = result.getContent();
                // Null and empty content both leave the field blank.
                if(TextUtils.isEmpty(content)){
                    noteContent.setText("");
                }else{
                    noteContent.setText(content);
                }
            }

            @Override
            protected void processError(String msg) {
                // On failure the field stays empty from the clear at the top of the method.
                ToastUtils.showToast(QuestionNoteActivity.this.getString(R.string.get_note_error));
            }
        });
    }
    /**
     * The course id comes from the argument, not from note's own courseId.
     */
    private void saveNote(int courseId, QuestionNote note) {
        String url = "https://learning.example/api/notes/question/save";
        Map<String,Object> params = new HashMap<>();
        // a group id of -1 is sent as null
        if(note.getGroupId() == -1){
            params.put("groupId",null);
        }else{
            params.put("groupId",note.getGroupId());
        }
        params.put("questionId",note.getQuestionId());
        params.put("courseId",courseId);
        params.put("content",note.getContent());
        sendPostJson(url, params, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String json) {
                // finish is called only from this success callback, so the screen closes only
                // after the server accepts the save.
                finish();
            }
        });
    }

    @Override
    protected void onViewClicked(int viewId) {
        if (viewId == R.id.tv_save) {
            String content = noteContent.getText().toString();
            // The comparison is against the content held in note; loadNote fills only the text
            // field, not note. Unchanged text closes the screen without a request.
            if(!content.equals(note.getContent())){
                note.setContent(content);
                saveNote(courseId, note);
            }else{
                finish();
            }
        }
    }

    @Override
    protected void initView() {
        questionId = getIntExtra2("questionId");
        courseId = getIntExtra2("courseId");
        groupId = getIntExtra2("groupId");
        note = new QuestionNote();
        note.setCourseId(courseId);
        note.setGroupId(groupId);
        note.setQuestionId(questionId);
        noteContent = findViewById2(R.id.et_note_content);
        saveView = findViewById2(R.id.tv_save);
        setOnClickListeners(saveView);
        // Runs last, after noteContent has been looked up, because loadNote writes into it.
        loadNote(questionId);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The current text is returned whether or not it was saved.
        intent.putExtra("note-content", noteContent.getText().toString());
        setResult(Activity.RESULT_OK,intent);
        super.onBackPressed();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_bullet_note;
    }
}
