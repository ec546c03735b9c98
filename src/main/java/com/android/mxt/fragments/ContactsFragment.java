/*
 * Shows the locally stored email contacts as a letter-grouped list, with a search box and an
 * alphabet side bar. Each resume and each pull-to-refresh calls loadEmails, which reads and sorts
 * every Email row off the main thread and hands the list to onEmailsLoaded. onEmailsLoaded keeps
 * it in emails, and setupSideBarAndScroll attaches the side bar and scroll listeners before
 * showing the list through filterEmails. Search edits, side bar taps and scrolling all work on the
 * adapter's current items, so a position always refers to the list on screen, whether full or
 * filtered. Tapping a row opens the detail screen, and tapping the empty view opens the
 * add-contact screen.
 */
package com.android.mxt.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mxt.act.ToolsActivity;
import com.android.mxt.base.BaseRecyclerHolder;
import com.android.mxt.base.BaseRecyclerViewAdapter;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.config.ToolsEnum;
import database.DbManager;
import com.android.mxt.db.tables.Email;
import com.android.mxt.net.BaseResponse;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.EmailComparator;
import app.util.PinyinUtils;
import com.android.mxt.views.RecyclerViewSupport;
import com.google.gson.Gson;
import com.lzj.sidebar.SideBarLayout;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.greenrobot.greendao.AbstractDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ContactsFragment extends TransitionFragment {
    public EditText searchEdit;
    public SmartRefreshLayout refreshLayout;
    public SideBarLayout sideBar;
    public RecyclerViewSupport recyclerView;
    public ContactsAdapter adapter;
    /**
     * Full sorted list from the last load. It is null until the first load finishes, and
     * filterEmails uses it as the source for every search.
     */
    public List<Email> emails;
    public String param1;
    public String param2;
    /**
     * Last value seen by onScrollStateChanged. A value of -1 means no scroll is being tracked, and
     * onScrolled skips the side bar update in that case.
     */
    public int scrollState = -1;
    /**
     * Kept so each reload can remove the previous listener before adding a new one. Without this,
     * every loadEmails would stack one more scroll listener.
     */
    private RecyclerView.OnScrollListener scrollListener;

    public ContactsFragment() {}

    /**
     * Runs on the main thread because loadEmails observes on AndroidSchedulers.mainThread(). The
     * result is the sorted List built inside the map step.
     */
    private void onEmailsLoaded(Object result) {
        this.hideLoading();
        List list = (List)result;
        this.emails = list;
        this.setupSideBarAndScroll();
    }

    /**
     * The arguments put here are read back into param1 and param2 in onCreate.
     */
    public static ContactsFragment newInstance(String param1, String param2) {
        ContactsFragment contactsFragment = new ContactsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("param1", param1);
        bundle.putString("param2", param2);
        contactsFragment.setArguments(bundle);
        return contactsFragment;
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initViews() {
        this.initRefreshLayout();
        this.searchEdit = (EditText)this.findView(2131231300);
        this.searchEdit.addTextChangedListener(new TextWatcher(){

            public void afterTextChanged(Editable editable) {
                // Trimming means a query of only spaces becomes empty, and filterEmails treats an
                // empty query as no filter and restores the full list.
                String query = editable.toString().trim();
                ContactsFragment.this.filterEmails(query);
            }

            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }
        });
        this.sideBar = (SideBarLayout)this.findView(2131231672);
        // Starts out not tracking a scroll, so layout-driven onScrolled calls do not touch the
        // side bar until the user scrolls.
        this.scrollState = -1;
        this.recyclerView = (RecyclerViewSupport)this.findView(2131231621);
        this.recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        // The empty view shows while the adapter has no items. Tapping it starts the same
        // add-contact intent as openAddUser.
        this.recyclerView.setEmptyView(this.findView(2131231612));
        this.recyclerView.setOnEmptyClickListener(new RecyclerViewSupport.OnEmptyClickListener(){

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ContactsFragment.this.context, ToolsActivity.class);
                intent.putExtra("OPEN_TYPE", ToolsEnum.VIP_EMAIL_ADD_USER.getType());
                ContactsFragment.this.context.startActivity(intent);
            }
        });
        this.adapter = new ContactsAdapter(this.context, 2131427581);
        this.recyclerView.setAdapter(this.adapter);
        // Touching the list hides the keyboard and drops search focus. Returning false lets the
        // touch still reach the list for scrolling and row clicks.
        this.recyclerView.setOnTouchListener(new View.OnTouchListener(){

            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (ContactsFragment.this.searchEdit != null) {
                    AppUtils.hideKeyboard(ContactsFragment.this.searchEdit);
                    if (ContactsFragment.this.searchEdit.isFocused()) {
                        ContactsFragment.this.searchEdit.clearFocus();
                    }
                }
                return false;
            }
        });
    }

    public void openAddUser() {
        Intent intent = new Intent(this.context, ToolsActivity.class);
        intent.putExtra("OPEN_TYPE", ToolsEnum.VIP_EMAIL_ADD_USER.getType());
        this.context.startActivity(intent);
    }

    /**
     * A non-empty query with a loaded list shows only the matches, and the side bar takes the word
     * of the first match. With no match, the list empties and the side bar keeps its old letter.
     * An empty query puts back the full list, but only if emails is non-empty; otherwise the
     * adapter is left as it is.
     */
    public void filterEmails(String query) {
        if (!TextUtils.isEmpty(query) && this.emails != null) {
            List<Email> list = this.searchEmails(query, this.emails);
            if (list.size() > 0) {
                this.sideBar.OnItemScrollUpdateText(list.get(0).getWord());
            }
            this.adapter.setItems(list);
        } else {
            try {
                if (AppUtils2.isNotEmpty(this.emails)) {
                    this.sideBar.OnItemScrollUpdateText(this.emails.get(0).getWord());
                    this.adapter.setItems(this.emails);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Called after every load. It replaces the side bar listener and the scroll listener, then
     * fills the adapter.
     */
    public final void setupSideBarAndScroll() {
        this.sideBar.setSideBarLayout(new SideBarLayout.OnSideBarLayoutListener(){

            @Override
            public void onSideBarScrollUpdateItem(String word) {
                // This looks up the first contact whose word exactly equals the chosen letter
                // (case-sensitive). Positions index the list the adapter shows.
                List<Email> items = ContactsFragment.this.adapter.getItems();
                // If no item has that exact word, the loop ends without scrolling.
                for (int i = 0; i < items.size(); ++i) {
                    if (!items.get(i).getWord().equals(word)) continue;
                    ContactsFragment.this.recyclerView.smoothScrollToPosition(i);
                    break;
                }
            }
        });
        if (this.scrollListener != null) {
            this.recyclerView.removeOnScrollListener(this.scrollListener);
        }
        this.scrollListener = new RecyclerView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                ContactsFragment.this.scrollState = newState;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Keep the side bar letter in sync with the first visible contact while scrolling
                if (ContactsFragment.this.scrollState != -1) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // Falls back to position 0 when the layout manager is not a
                    // LinearLayoutManager.
                    int position = 0;
                    if (layoutManager instanceof LinearLayoutManager) {
                        position = ((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition();
                    }
                    ContactsFragment.this.sideBar.OnItemScrollUpdateText(ContactsFragment.this.adapter.getItems().get(position).getWord());
                    // State 0 is RecyclerView.SCROLL_STATE_IDLE. Once scrolling goes idle, the
                    // next onScrolled call updates the letter once and resets tracking to -1.
                    // Later calls are then ignored until a new scroll state arrives.
                    if (ContactsFragment.this.scrollState == 0) {
                        ContactsFragment.this.scrollState = -1;
                    }
                }
            }
        };
        this.recyclerView.addOnScrollListener(this.scrollListener);
        // The list, filtered by any search text, is shown only after both listeners are attached.
        this.adapter.setItems(this.emails);
        this.filterEmails(this.searchEdit.getText().toString().trim());
    }

    /**
     * Only pull-to-refresh is enabled; load-more is turned off, so the ClassicsFooter never takes
     * part.
     */
    public final void initRefreshLayout() {
        this.refreshLayout = (SmartRefreshLayout)this.findView(2131231710);
        MaterialHeader materialHeader = new MaterialHeader(this.context);
        materialHeader.setColorSchemeColors(this.getResources().getColor(2131034197));
        this.refreshLayout.setRefreshHeader(materialHeader);
        this.refreshLayout.setRefreshFooter(new ClassicsFooter(this.context));
        this.refreshLayout.setEnableRefresh(true);
        this.refreshLayout.setEnableLoadMore(false);
        this.refreshLayout.setOnRefreshListener(new OnRefreshListener(){

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The pull header closes at once. Progress during the reload comes from the
                // showLoading call inside loadEmails.
                refreshLayout.finishRefresh();
                ContactsFragment.this.loadEmails();
            }
        });
    }

    @Override
    public int getLayoutId2() {
        return 2131427540;
    }

    @Override
    public void initData2() {
    }

    /**
     * Observable.just(null) only exists to run the map body on the io scheduler. The database
     * read, the optional seeding and the sort all happen there, and onEmailsLoaded receives the
     * result on the main thread.
     */
    public final void loadEmails() {
        this.showLoading();
        Observable.just(null).map(ignored -> {
            AbstractDao abstractDao = DbManager.getInstance().getDaoSession().getEmailDao();
            List list = abstractDao.loadAll();
            // Seed a sample contact when the table is empty
            if (!AppUtils2.isNotEmpty(list)) {
                list = new ArrayList();
                Email email = new Email();
                email.setF_name(AppUtils2.getString(2131689967));
                email.setF_email(AppUtils2.getString(2131689763));
                email.setF_desc(AppUtils2.getString(2131689966));
                email.setF_pos(AppUtils2.getString(2131689968));
                email.setPinyin(PinyinUtils.getPinyin(email.getF_name()));
                email.setWord(PinyinUtils.getSortLetter(email.getF_name()));
                email.setJianpin(PinyinUtils.getInitials(email.getF_name()));
                // The sample contact is written to the table, so the next load finds a non-empty
                // table and does not seed again.
                abstractDao.insert(email);
                list.add(email);
            }
            // greenDAO's detachAll clears this DAO's identity scope. Later loads then build fresh
            // Email objects instead of returning cached ones.
            abstractDao.detachAll();
            // Sorting happens here, on the io thread, so the list reaches the adapter and the side
            // bar already in EmailComparator order.
            Collections.sort(list, new EmailComparator());
            return list;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(emails -> this.onEmailsLoaded(emails));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes contacts added or edited in ToolsActivity show up when
        // the user returns.
        this.loadEmails();
    }

    @Override
    public void onUserInvisible() {
        super.onUserInvisible();
        if (this.searchEdit != null) {
            AppUtils.hideKeyboard(this.searchEdit);
            if (this.searchEdit.isFocused()) {
                this.searchEdit.clearFocus();
            }
        }
    }

    /**
     * Flag 2 is Pattern.CASE_INSENSITIVE, and Pattern.quote makes the query match literally, so
     * "a.b" only matches the text "a.b". An entry is kept if the query occurs anywhere in its
     * word, pinyin, name or jianpin. For example, "an" keeps a contact whose name or pinyin
     * contains "AN". Matching entries stay in their original order.
     */
    public List<Email> searchEmails(String query, List<Email> list) {
        ArrayList<Email> arrayList = new ArrayList<Email>();
        Pattern pattern = Pattern.compile(Pattern.quote(query), 2);
        for (int i = 0; i < list.size(); ++i) {
            Matcher matcher = pattern.matcher(list.get(i).getWord());
            Matcher matcher2 = pattern.matcher(list.get(i).getPinyin());
            Matcher matcher3 = pattern.matcher(list.get(i).getJianpin());
            Matcher matcher4 = pattern.matcher(list.get(i).getF_name());
            // The checks short-circuit in the order word, pinyin, name, jianpin, so later fields
            // are not searched once one of them matches.
            if (!matcher.find() && !matcher2.find() && !matcher4.find() && !matcher3.find()) continue;
            arrayList.add(list.get(i));
        }
        return arrayList;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (this.getArguments() != null) {
            this.param1 = this.getArguments().getString("param1");
            this.param2 = this.getArguments().getString("param2");
        }
    }

    @Override
    public <T extends BaseResponse> void onRequestSuccess(T response) {
    }

    /**
     * Binds Email rows from getItems, which holds whatever list setItems last received: either the
     * full list or a search result.
     */
    public class ContactsAdapter
    extends BaseRecyclerViewAdapter<Email> {
        public ContactsAdapter(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void bindItem(BaseRecyclerHolder baseRecyclerHolder, int position) {
            TextView letterView = baseRecyclerHolder.getView(2131231805);
            TextView nameView = baseRecyclerHolder.getView(2131231834);
            TextView emailView = baseRecyclerHolder.getView(2131231817);
            View bodyView = baseRecyclerHolder.getView(2131231171);
            View importantMark = baseRecyclerHolder.getView(2131231914);
            // Show the letter header only on the first item of each letter group
            if (baseRecyclerHolder.getLayoutPosition() == 0) {
                letterView.setVisibility(View.VISIBLE);
            } else {
                // The header decision compares this row's first letter with the first row holding
                // that letter. For words A, A, B, headers show at positions 0 and 2 only.
                int letter = this.getLetterAt(baseRecyclerHolder.getLayoutPosition());
                if (baseRecyclerHolder.getLayoutPosition() == this.findFirstPositionOfLetter(letter)) {
                    letterView.setVisibility(View.VISIBLE);
                } else {
                    letterView.setVisibility(View.GONE);
                }
            }
            Email email = this.getItems().get(position);
            letterView.setText(email.getWord());
            nameView.setText(email.getF_name());
            emailView.setText(email.getF_email());
            // A value of 0 hides the mark with INVISIBLE, so the row keeps its layout space
            // whether or not the contact is marked.
            if (email.getF_important() == 0) {
                importantMark.setVisibility(View.INVISIBLE);
            } else {
                importantMark.setVisibility(View.VISIBLE);
            }
            // The click listener reads the contact back from the tag and sends it as JSON under
            // OPEN_DATA to the detail screen.
            bodyView.setTag(email);
            bodyView.setOnClickListener(new View.OnClickListener(){

                public void onClick(View view) {
                    Email email = (Email)view.getTag();
                    Intent intent = new Intent(ContactsFragment.this.context, ToolsActivity.class);
                    intent.putExtra("OPEN_TYPE", ToolsEnum.VIP_EMAIL_USER_DETAIL.getType());
                    intent.putExtra("OPEN_DATA", new Gson().toJson(email));
                    ContactsFragment.this.context.startActivity(intent);
                }
            });
        }

        /**
         * Scans from the top and compares the upper-cased first character of each word with the
         * given char code. Returns the first matching index, or -1 when none matches.
         */
        public int findFirstPositionOfLetter(int letter) {
            for (int i = 0; i < this.getItems().size(); ++i) {
                if (this.getItems().get(i).getWord().toUpperCase().charAt(0) != letter) continue;
                return i;
            }
            return -1;
        }

        /**
         * Returns the first character of the item's word as an int. Returns -1 when the word is
         * empty or the lookup throws, for example on an out-of-range position.
         */
        public int getLetterAt(int position) {
            try {
                String word = this.getItems().get(position).getWord();
                if (!TextUtils.isEmpty(word)) {
                    return word.charAt(0);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return -1;
        }
    }
}
