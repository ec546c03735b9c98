/*
 * Lists saved notes in a pull-to-refresh list and lets the user add new ones through a bottom
 * sheet. Loading and saving use the Note DAO on an I/O thread and deliver results to the main
 * thread, where the notes are handed to the adapter. initData is the single reload path: it runs
 * after a save, on pull-to-refresh, and on resume once a query has run. Tapping a note opens
 * ToolsActivity in note-preview mode with the note's id.
 */
package com.android.mxt.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.AppUtils;
import app.util.DateUtils;

import com.android.mxt.act.ToolsActivity;
import com.android.mxt.base.BaseRecyclerHolder;
import com.android.mxt.base.BaseRecyclerViewAdapter;
import com.android.mxt.base.TransitionActivity;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.db.tables.Note;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.views.BaseBottomDialog;
import com.android.mxt.views.RecyclerViewSupport;
import com.android.mxt.R;

import database.DbManager;

import org.greenrobot.greendao.AbstractDao;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.schedulers.Schedulers;

import rx.android.schedulers.AndroidSchedulers;

public class VipNoteFragment extends TransitionFragment {
    public String param1;
    public String param2;

    public NoteAdapter noteAdapter;
    public SwipeRefreshLayout refreshLayout;

    /**
     * Stores both values under "param1" and "param2" in the argument bundle; onCreate copies them
     * back into the fields.
     */
    public static VipNoteFragment newInstance(String param1, String param2) {
        VipNoteFragment fragment = new VipNoteFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_frag_vip_note;
    }

    @Override
    public void initView() {
        setupTitleBar();
        setTitle(ToolsEnum.VIP_NOTE.getDetail());
        RecyclerViewSupport recyclerViewSupport = (RecyclerViewSupport) findView(R.id.list);
        recyclerViewSupport.setEmptyView((TextView) findView(R.id.empty));

        recyclerViewSupport.setLayoutManager(new LinearLayoutManager(context));

        noteAdapter = new NoteAdapter(context, R.layout.v_item_frag_vip_notes);

        recyclerViewSupport.setAdapter(noteAdapter);

        // Tapping the empty view opens the add-note dialog, just like the button below.
        recyclerViewSupport.setOnEmptyClickListener(new RecyclerViewSupport.OnEmptyClickListener() {
            @Override
            public void onClick(View view) {
                showAddNoteDialog();
            }
        });

        findView(R.id.button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showAddNoteDialog();
            }
        });

        initRefresh();
    }

    /**
     * Shared by every list row; M and d are unpadded, so month 3 and day 5 print as 3 and 5.
     */
    public DateFormat dateFormat = new SimpleDateFormat("yyyy年M月d", Locale.getDefault());

    public  BaseBottomDialog addNoteDialog = null;
    // 添加标题
    public EditText titleEditText = null;
    // 添加内容
    public EditText contentEditText = null;

    /**
     * Builds a new sheet on each call and keeps it, with its two input fields, in fields that the
     * button handlers and saveNote read.
     */
    public void showAddNoteDialog() {
        addNoteDialog = new BaseBottomDialog(context){

            @Override
            public int getLayoutId() {
                return  R.layout.v_dialog_privacy_note_add;
            }

            @Override
            public boolean isCancelOnOutsideTouch() {
                return true;
            }

            @Override
            public boolean isSoftInputAdjustEnabled() {
                return true;
            }

            @Override
            public void initContentView(View contentView) {
                titleEditText = contentView.findViewById(R.id.title);
                contentEditText = contentView.findViewById(R.id.input_content);

                titleEditText.requestFocus();

                contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addNoteDialog.dismiss();
                    }
                });

                contentView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The save is queued before the dismiss, and saveNote later reads the text
                        // through the kept field references on an I/O thread.
                        AppUtils.hideKeyboard(titleEditText);
                        saveNewNote();
                        addNoteDialog.dismiss();
                    }
                });
            }
        };
        // The dialog is then registered on the context's lifecycle, which requires the context to
        // be a TransitionActivity; the dialog follows the activity's lifecycle, not the
        // fragment's.
        addNoteDialog.show();
        ((TransitionActivity)context). getLifecycle().addObserver(addNoteDialog);
    }

    /**
     * Shows the loading state, then inserts the note on an I/O thread.
     */
    public final void saveNewNote() {
        showLoading();
        Observable.just((Object) null)
                .map(v -> saveNote(v))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    onNoteSaved(result);
                });
    }

    /**
     * No field is validated, so a note may have an empty title or content; any exception is
     * printed and turned into false.
     */
    private Boolean saveNote(Object o) {
        try {
            AbstractDao<Note, Long> noteDao = DbManager.getInstance().getDaoSession().getNoteDao();
            Note note = new Note();
            note.setHintTitle(titleEditText.getText().toString());
            note.setContent(contentEditText.getText().toString());
            // The day holds the current date from DateUtils, and the time holds epoch
            // milliseconds, which the list formats.
            note.setDay(DateUtils.getCurrentDate());
            note.setTime(System.currentTimeMillis());
            noteDao.insert(note);
            // Detaching all entities keeps the DAO from handing back cached objects on the next
            // load.
            noteDao.detachAll();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The save result is not checked: success and failure both end the loading state and reload.
     */
    private void onNoteSaved(Boolean result) {
        hideLoading();

        // 重新加载数据
        initData();
    }

    public final void initRefresh() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.purple_200);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The spinner is stopped at once rather than when the reload finishes.
                if (refreshLayout.isRefreshing()){
                    refreshLayout.setRefreshing(false);
                }
                initData();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set by queryAllNotes, so resuming reloads only after some query has already
        // run.
        if (isRequestDone()) {
            // 加载数据
            initData();
        }
    }

    @Override
    public void initData() {
        Observable.just((Object) null)
                .map(v -> queryAllNotes(v))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    onNotesLoaded(result);
                });
    }

    @Override
    public void initListeners() {

    }

    @Override
    public <T extends BaseResponse> void onResponse(T resp) {

    }

    /**
     * Runs on the I/O thread: marks the request done, loads every note in the DAO's default order
     * and detaches the notes from the session cache.
     */
    private List queryAllNotes(Object o) {
        setRequestDone(true);
        AbstractDao<Note, Long> noteDao = DbManager.getInstance().getDaoSession().getNoteDao();
        List<Note> notes = noteDao.loadAll();
        noteDao.detachAll();
        return notes;
    }

    private void onNotesLoaded(List notes) {
        noteAdapter.setItems(notes);
    }

    /**
     * It is an inner class so bindItem can use the fragment's dateFormat and start activities from
     * the fragment.
     */
    public class NoteAdapter extends BaseRecyclerViewAdapter<Note> {
        public NoteAdapter(Context context, int layoutResId) {
            super(context, layoutResId);
        }

        @Override
        public void bindItem(BaseRecyclerHolder h, int position) {
            Note note = getItems().get(position);
            String name = note.getHintTitle();
            // An empty title falls back to the content, so a note without a title shows its
            // content in both the name and content views.
            if (TextUtils.isEmpty(name)) {
                h.<TextView>getView(R.id.name).setText(note.getContent());
            } else {
                h.<TextView>getView(R.id.name).setText(name);
            }
            h.<TextView>getView(R.id.time).setText(DateUtils.formatDateWith(note.getTime(), dateFormat));
            h.<TextView>getView(R.id.content).setText(note.getContent());

            // The note is stored as the row's tag so the click listener reads the bound note at
            // click time.
            h.itemView.setTag(note);
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Note note = (Note) v.getTag();
                    Intent intent = new Intent(VipNoteFragment.this.context, ToolsActivity.class);
                    intent.putExtra("OPEN_TYPE", ToolsEnum.PREVIEW_NOTE.getType());
                    // The id travels as a string, so id 12 becomes "12".
                    intent.putExtra("OPEN_DATA", note.get_id() + "");
                    VipNoteFragment.this.startActivity(intent);
                }
            });
        }
    }
}
