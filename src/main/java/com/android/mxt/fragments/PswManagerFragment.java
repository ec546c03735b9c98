/*
 * Shows stored passwords as a sorted list with a letter side bar, filters them by keyword and
 * exports the shown rows. initData2 loads every row on an IO thread and sorts it with
 * PasswordComparator. bindPasswords then runs on the main thread: it hooks the side bar and scroll
 * listener and hands the list to the adapter. passWords keeps the full sorted list while the
 * adapter holds what is currently displayed, so filterByKeyword narrows the adapter from passWords
 * and exportPasswords writes the adapter's rows. Export writes an .xls workbook into the cache
 * dir, then passes it to ZipManager with the key from CipherKeyProvider and a share callback.
 */
package com.android.mxt.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import database.DbManager;
import support.common.core.callback.ExportShareCallback;
import app.util.ExcelWriter;
import app.util.ZipManager;
import app.util.CipherKeyProvider;
import app.util.PasswordComparator;
import app.util.DateUtils;

import com.android.mxt.R;
import com.android.mxt.act.EncodeActivity;
import com.android.mxt.adapter.KeyManagerAdapter;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.constant.MainActType;
import com.android.mxt.db.tables.Password;
import com.android.mxt.db.tables.PasswordDao;
import com.android.mxt.views.RecyclerViewSupport;
import com.lzj.sidebar.SideBarLayout;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 密码管理
 *
 */
public class PswManagerFragment extends TransitionFragment {

    public RecyclerViewSupport recyclerView;
    public SideBarLayout sideBar;
    /**
     * -1 means no scroll has been reported yet; otherwise it holds the last RecyclerView scroll
     * state, which the scroll listener uses to decide whether to update the side bar.
     */
    public int scrollState = -1;
    public KeyManagerAdapter adapter;

    /**
     * The full sorted list from the database; it stays null until initData2 delivers a result or
     * an empty list.
     */
    public List<Password> passWords;

    public PswManagerFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PswManagerFragment.
     */
    public static PswManagerFragment newInstance(String param1, String param2) {
        PswManagerFragment fragment = new PswManagerFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString("param1");
            getArguments().getString("param2");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fg_password_manager;
    }

    @Override
    public void initViews() {

        sideBar = (SideBarLayout) findView(R.id.sideBar);
        scrollState = -1;
        recyclerView = (RecyclerViewSupport) findView(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setEmptyView(findView(R.id.empty_layout));
        ((TextView) findView(R.id.tv_tip)).setText(getResources().getString(R.string.no_password));
        // Any item click opens EncodeActivity with the MENU_100 open type; the clicked item is not
        // passed along.
        recyclerView.setOnclickListener(new RecyclerViewSupport.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("OPEN_TYPE", MainActType.MENU_100.getType());
                startActivity(EncodeActivity.class, bundle);

            }
        });
        adapter = new KeyManagerAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData2() {

        showLoading();
        // A single null item starts the chain so the database read in map runs on the IO
        // scheduler, while the result is delivered on the main thread.
        Observable.just((Object) null)
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        PasswordDao dao = DbManager.getInstance().getDaoSession().getPasswordDao();
                        List<Password> users = dao.loadAll();
                        Collections.sort(users, new PasswordComparator());
                        return users;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        hideLoading();
                        // The map step returns the sorted list, so this cast restores its element
                        // type for passWords.
                        passWords = (List) o;
                        bindPasswords();
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        // On a load error the list becomes empty, so the adapter gets no rows and
                        // the empty layout set in initViews can show.
                        hideLoading();
                        passWords = new ArrayList<>();
                        bindPasswords();
                    }
                });
    }

    /**
     * Must run on the main thread after passWords is set, because it ends by handing that list to
     * the adapter.
     */
    public final void bindPasswords() {
        sideBar.setSideBarLayout(new SideBarLayout.OnSideBarLayoutListener() {
            @Override
            public void onSideBarScrollUpdateItem(String letter) {
                // Searches the adapter's displayed list, so a letter tap scrolls within the
                // current filter result; it stops at the first row whose word equals the letter,
                // and no match means no scroll.
                List<Password> shown = adapter.getPasswords();
                for (int i = 0; i < shown.size(); i++) {
                    if (shown.get(i).getWord().equals(letter)) {
                        recyclerView.smoothScrollToPosition(i);
                        break;
                    }
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // onScrolled can fire without a reported state change, for example after a layout
                // pass; the guard limits side bar updates to scrolls that began with a state
                // change.
                if (scrollState != -1) {
                    int firstVisibleItemPosition = 0;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                        firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                    }
                    // With a layout manager other than LinearLayoutManager the position stays 0,
                    // so the first row's word is shown.
                    String word = adapter.getPasswords().get(firstVisibleItemPosition).getWord();
                    sideBar.OnItemScrollUpdateText(word);
                    // Resetting to -1 once the list is idle means the next update waits for a new
                    // scroll state change.
                    if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        scrollState = -1;
                    }
                }
            }
        });
        adapter.setPasswords(passWords);
    }
    //关键字搜索
    public void filterByKeyword(String keyWord) {
        // A non-empty keyword shows only the matches and moves the side bar to the first match's
        // word; with no matches the side bar keeps its letter and the list is emptied.
        if (!TextUtils.isEmpty(keyWord)) {
            List<Password> filterList = searchPasswords(keyWord, passWords);
            if (filterList.size() > 0) {
                sideBar.OnItemScrollUpdateText(filterList.get(0).getWord());
            }
            adapter.setPasswords(filterList);
        } else {
            // An empty keyword restores the full list; if passWords is empty or null, get(0)
            // throws before setPasswords, the exception is printed and the adapter keeps its
            // current rows.
            try {
                sideBar.OnItemScrollUpdateText(passWords.get(0).getWord());
                adapter.setPasswords(passWords);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public List<Password> searchPasswords(String keyword, List<Password> passwordList) {
        List<Password> filterList = new ArrayList<>();
        // Pattern.quote makes the keyword match literally, so "a.b" only finds the text "a.b";
        // without UNICODE_CASE the case folding applies to ASCII letters.
        Pattern pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE); // 忽略大小写
        for (int i = 0; i < passwordList.size(); i++) {
            Matcher watchMatcher = pattern.matcher(passwordList.get(i).getWord());
            Matcher pinyinMatcher = pattern.matcher(passwordList.get(i).getPinyin());
            Matcher jianpinMatcher = pattern.matcher(passwordList.get(i).getJianpin());
            Matcher nameMatcher = pattern.matcher(passwordList.get(i).getName());
            // A row is kept if the keyword appears in any of its word, pinyin, name or jianpin
            // values, and matches keep their sorted order.
            if (watchMatcher.find() || pinyinMatcher.find() || nameMatcher.find() || jianpinMatcher.find()) {
                filterList.add(passwordList.get(i));
            }
        }

        return filterList;
    }

    /**
     * Runs the workbook build on the IO scheduler and the result handling on the main thread; a
     * null result means nothing was exported.
     */
    public void exportPasswords() {
        //明文表格只写入应用内部缓存，加密包保存到app-private目录/private/android/data
        //不需要申请存储权限
        Observable.just((Object) null)
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        try {
                            // 第一步，创建一个workbook对应一个Excel文件
                            HSSFWorkbook wb = new HSSFWorkbook();//新建一个excel对象
                            List<String> title = new ArrayList<>();
                            title.add("密码别名");
                            title.add("密码");
                            // Exports the adapter's displayed rows, so an active keyword filter
                            // limits the export to the matching rows.
                            List<Password> passwordList = adapter.getPasswords();
                            int size = passwordList.size();
                            if (passwordList != null && size > 0) {
                                /**
                                 * 分页
                                 */
                                int pageSize = 10000;
                                // Holds the index of the last sheet: 25000 rows give (24999) /
                                // 10000 = 2, so three sheets, while exactly 10000 rows give 0, so
                                // one sheet.
                                int currentPage = (size - 1) / pageSize;
                                List<HSSFSheet> allHSSFSheet = new ArrayList<>();
                                // Every sheet is created and given the two-column header before
                                // any data row is written.
                                for (int i = 0; i <= currentPage; i++) {
                                    // 第二步，在workbook中添加一张sheet,对应Excel文件中的sheet
                                    HSSFSheet sheet = wb.createSheet("第" + (i + 1) + "页");
                                    allHSSFSheet.add(sheet);

                                    //第三步，在sheet中添加表头第n行
                                    ExcelWriter.getInstance().writeHeader(sheet, title);
                                }
                                for (int i = 0; i < passwordList.size(); i++) {
                                    Password passWord = passwordList.get(i);
                                    List<String> content = new ArrayList<>();
                                    content.add(passWord.getName());
                                    content.add(passWord.getPassword());
                                    // Row i goes to sheet i / 10000, so rows 0 to 9999 fill the
                                    // first sheet and row 10000 starts the second.
                                    int index = i / pageSize;
                                    HSSFSheet sheet = allHSSFSheet.get(index);
                                    ExcelWriter.getInstance().appendRow(sheet, content);
                                }


                                //第七步，将excel输出到实际文件中
                                File filepath = new File(context.getCacheDir(), getResources().getString(R.string.password_book) + "_" + DateUtils.getCurrentCompactDateTime() + ".xls");
                                wb.write(filepath);
                                wb.close();
                                return filepath;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached for an empty list or any exception while building or writing the
                        // workbook.
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        // On success a toast appears, then the plain file is handed to
                        // encryptFileWithHashName with an empty string argument and a share
                        // callback that holds this fragment and the file.
                        File file = (File) o;
                        if (file != null) {
                            showToast(getResources().getString(R.string.save_success_tip));
                            ZipManager.encryptFileWithHashName(context, file, CipherKeyProvider.getKey(), "", new ExportShareCallback(PswManagerFragment.this, file));
                        } else {
                            // A null result shows the del_password_tip toast instead of starting
                            // encryption.
                            showToast(getResources().getString(R.string.del_password_tip));
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {

                    }
                });
    }
}
