/*
 * Edits one note found by its id and saves as the user types. initData2 loads the note on an io
 * thread; on the main thread it fills the title and content fields and only then stores the note
 * in the field. Each text change in either field calls autoSave, which copies both fields into the
 * note and updates its row on an io thread. The save button does the same update and closes the
 * host activity. The delete button asks for confirmation, deletes the row and also closes it.
 */
package com.android.mxt.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.util.AppUtils;

import com.android.mxt.base.TransitionFragment;
import com.android.mxt.db.tables.Note;
import com.android.mxt.db.tables.NoteDao;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.R;

import database.DbManager;

import ui.dialog.AlertDialogBuilder;

import rx.Observable;

import rx.schedulers.Schedulers;

import rx.android.schedulers.AndroidSchedulers;

public class PreviewNoteFragment extends TransitionFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public static PreviewNoteFragment newInstance(String param1, String param2) {
        PreviewNoteFragment fragment = new PreviewNoteFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Matched against the _id column of the note table in initData2.
     */
    public String noteId;
    public String extra;
    /**
     * Null until the load in initData2 completes, and stays null when no row matches or the query
     * throws; autoSave, deleteCurrentNote and saveCurrentNote all return at once while it is null.
     */
    public Note note;

    public EditText titleEdit = null;
    public EditText contentEdit = null;
    @Override
    public int getLayoutId2() {
        return R.layout.fragment_preview_note;
    }

    @Override
    public void initViews() {
        setupTitleBar();
        setTitle(AppUtils.getString(R.string.media_edit_note));
        titleEdit = (EditText) findView(R.id.edit_title);
        contentEdit = (EditText) findView(R.id.edit_content);
        // Fires after each edit, so every keystroke starts its own background update of the whole
        // note.
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                autoSave();
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                autoSave();
            }
        });
        // Explicit save: writes both fields and closes the screen on success.
        findView(2131231202).setOnClickListener(view -> {
            saveCurrentNote();
        });
        findView(R.id.btn_delete).setOnClickListener(view -> {
            // Deletion runs only from the dialog's positive button; the negative button is given
            // no action of its own.
            new AlertDialogBuilder(context)
                    .build()
                    .setTitle(AppUtils.getString(R.string.notes))
                    .setMessage(AppUtils.getString(R.string.delete_message))
                    .setPositiveButton(AppUtils.getString(R.string.delete), view1 -> {
                        deleteCurrentNote();
                    })
                    .setNegativeButton(AppUtils.getString(R.string.cancel), null).show();
        });
    }

    public final void autoSave(){
        if(note == null) return;
        // The lock on the note keeps these two setters and the background update from
        // interleaving, so an update never sees a new title paired with an old content.
        synchronized (note) {
            note.setHintTitle(titleEdit.getText().toString());
            note.setContent(contentEdit.getText().toString());
        }
        // The result is ignored and a failed update is only printed; the next keystroke tries
        // again with the latest text.
        Observable.just((Void) null).map(aVoid -> {
            try {
                NoteDao dao = DbManager.getInstance().getDaoSession().getNoteDao();
                synchronized (note) {
                    dao.update(note);
                    dao.detachAll();
                }
                return true;
            } catch (Exception e){
                e.printStackTrace();
            }
            return false;
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(aBoolean -> {

        });
    }

    public final void deleteCurrentNote() {
        if(note == null) return;
        showLoading();
        // On failure the loading view closes and the screen stays open without a message.
        Observable.just((Void) null).map(aVoid -> {
            try {
                NoteDao dao = DbManager.getInstance().getDaoSession().getNoteDao();
                dao.delete(note);
                dao.detachAll();
                return true;
            } catch (Exception e){
                e.printStackTrace();
            }
            return false;
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(aBoolean -> {
            hideLoading();
            if (!aBoolean) return;
            showToast(AppUtils.getString(R.string.hint_delete_ok));
            // Closes the whole host activity, not just this fragment.
            getHostActivity().finish();
        });
    }

    public final void saveCurrentNote() {
        if(note == null) return;
        showLoading();
        Observable.just((Void) null).map(aVoid -> {
            try {
                NoteDao dao = DbManager.getInstance().getDaoSession().getNoteDao();
                // Copies the current text into the note again before the update, so the row
                // matches what the screen showed when it was tapped.
                note.setHintTitle(titleEdit.getText().toString());
                note.setContent(contentEdit.getText().toString());
                dao.update(note);
                dao.detachAll();
                return true;
            } catch (Exception e){
                e.printStackTrace();
            }
            return false;
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(aBoolean -> {
            hideLoading();
            if (!aBoolean) return;
            showToast(AppUtils.getString(R.string.notes_saved));
            getHostActivity().finish();
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            noteId = getArguments().getString(ARG_PARAM1);
            extra = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public <T extends BaseResponse> void onRequestSuccess(T data) {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData2() {
        showLoading();
        // RxJava 1 allows a null item, so a missing row or a caught error arrives in the
        // subscriber as null rather than as an error.
        Observable.just((Void) null).map(aVoid -> {
            try {
                NoteDao dao = DbManager.getInstance().getDaoSession().getNoteDao();
                return dao.queryBuilder().where(NoteDao.Properties._id.eq(noteId))
                        .unique();
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(note -> {
            hideLoading();
            // setText fires the text watchers and so autoSave, but the field is still null at that
            // point, so filling the fields writes nothing back; assigning the note only afterwards
            // keeps that order.
            if (note != null){
                titleEdit.setText(note.getHintTitle());
                contentEdit.setText(note.getContent());
            }
            this.note = note;
        });
    }
}
