/*
 * Shows the stored Password records in a list with a letter sidebar, a search box, pull-to-refresh
 * and an export that writes the list to an .xls workbook, encrypts it with ZipManager and shares
 * the result. loadPasswords reads and sorts every record on an IO thread, then onPasswordsLoaded
 * keeps the full list in passwords and bindListeners hands it to the adapter. Searching and the
 * sidebar work on the adapter's shown list, while filterPasswords always starts from the full
 * list. initViews must have created the sidebar, recycler and adapter before a load result
 * arrives. The Otto bus registration lets an UPDATE_KEY_FRAGMENT message trigger the same reload.
 */
package com.android.mxt.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import database.DbManager;
import app.model.message.OttoEnumMessage;
import app.util.AppUtils2;
import app.util.CipherKeyProvider;
import app.util.DateUtils;
import app.util.ExcelWriter;
import app.util.PasswordComparator;
import app.util.ShareUtils;
import app.util.ViewTextUtils;
import app.util.ZipManager;

import com.squareup.otto.Subscribe;

import com.android.mxt.App;
import com.android.mxt.R;
import com.android.mxt.act.ToolsActivity;
import com.android.mxt.adapter.KeyManagerAdapter;
import com.android.mxt.base.TransitionActivity;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.beans.TextViewBean;
import com.android.mxt.config.ToolsEnum;
import com.android.mxt.db.tables.Mxt;
import com.android.mxt.db.tables.Password;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.otto.OttoEnum;
import com.android.mxt.views.RecyclerViewSupport;
import com.lzj.sidebar.SideBarLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.greenrobot.greendao.AbstractDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class KeyManagerFragment extends TransitionFragment {

  /**
   * Filled from the "param1" and "param2" arguments by onCreate when arguments exist.
   */
  public String mParam1;
  public String mParam2;

  public SideBarLayout sidebarLayout;
  /**
   * Full sorted list from the latest load, kept separate from the adapter's list so that clearing
   * the search can restore every entry.
   */
  public List<Password> passwords;
  public RecyclerViewSupport recycler;
  /**
   * Latest RecyclerView scroll state, or -1 when the list is not being scrolled; the scroll
   * listener sets it and puts it back to -1 on idle.
   */
  public int lastState = -1;
  public KeyManagerAdapter adapter;
  public SmartRefreshLayout refresh;
  /**
   * Held so bindListeners can remove the previous listener, since bindListeners runs again after
   * every reload.
   */
  private RecyclerView.OnScrollListener scrollListener;

  public KeyManagerFragment() {
    // Required empty public constructor
  }

  /**
   * Runs on an IO thread from exportPasswords and ignores its argument. It exports the adapter's
   * shown list, so an active search exports only the matches. An empty list returns null, which
   * shareFile reports as file_empty. Any failure is rethrown and reaches the error handler in
   * exportPasswords.
   */
  private File exportToExcel(Object s) {
    try {
      // Each sheet holds at most ROWS data rows. For 25000 passwords, numberOfSheets is 2 and the
      // loop below creates sheets 1 to 3. An exact multiple such as 10000 fills its last sheet,
      // with no header-only sheet after it.
      int ROWS = 10000;
      File file;
      HSSFWorkbook book = new HSSFWorkbook();
      List<String> titles = new ArrayList<>();
      titles.add(AppUtils2.getString(R.string.account_name_txt));
      titles.add(AppUtils2.getString(R.string.account_psw_txt));

      List<Password> passwords = adapter.getPasswords();
      int rows;
      if ((rows = passwords.size()) > 0) {
        //需要sheet数
        int numberOfSheets = (rows - 1) / ROWS;
        List<HSSFSheet> sheets = new ArrayList<>();
        for (int i = 0; i <= numberOfSheets; i++) {
          // Sheet names use the one-based loop index.
          HSSFSheet sheet = book.createSheet("第" + (i + 1) + "页");
          sheets.add(sheet);
          ExcelWriter.getInstance().writeHeader(sheet, titles);
        }
        for (int i = 0; i < passwords.size(); i++) {
          Password password = passwords.get(i);
          List<String> values = new ArrayList<>();
          values.add(password.getName());
          values.add(password.getPassword());
          // Row i goes to sheet i / ROWS, so i = 10000 lands in the second sheet, the first one
          // past a full sheet.
          int sheetIndex = i / ROWS;
          ExcelWriter.getInstance().appendRow(sheets.get(sheetIndex), values);
        }
        file = new File(context.getCacheDir(), getResources()
            .getString(R.string.export_psw_name) + "_" + DateUtils.getCurrentCompactDateTime()
            + ".xls");
        // The plain workbook is written to the app's internal cache under a timestamped name
        // before being closed; only its encrypted package goes to the external "zip" folder.
        book.write(file);
        book.close();
        return file;
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
    return null;
  }


  /**
   * Runs on the main thread with the file from exportToExcel. The start callback shows the loading
   * view and complete hides it. On cancel or error the plain .xls is deleted, so only an encrypted
   * copy can outlive the export.
   */
  private void shareFile(File file) {
    if (file != null) {
      showToast(getResources().getString(R.string.in_pack));
      ZipManager.encryptFileWithHashName(context, file, CipherKeyProvider.getKey(),
          "",
          new ZipManager.ZipListener() {

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void complete() {
              hideLoading();
            }

            @Override
            public void cancel() {
              file.delete();
              showToast(getResources().getString(R.string.in_pack_cancel));
            }

            @Override
            public void error(String error) {
              file.delete();
              showToast(getResources().getString(R.string.pack_in_error));
            }

            @Override
            public void start() {
              showLoading();
              showToast(getResources().getString(R.string.pack_in_running));
            }


            @Override
            public void onZipped(Mxt mxt) {
              try {
                // The unencrypted .xls is deleted once the encrypted archive exists.
                file.delete();
              } catch (Exception e) {
                e.printStackTrace();
              }
              showToast(getResources().getString(R.string.in_pack));
              ShareUtils.shareFile((TransitionActivity) context,
                  new File(mxt.getPath()));
            }

            @Override
            public void onSuccess() {
              showToast(getResources().getString(R.string.pack_in_error));
            }
          });
    } else {
      showToast(getResources().getString(R.string.file_empty));
    }
  }


  /**
   * The unchecked cast relies on loadPasswords emitting its sorted List<Password>; bindListeners
   * then rebinds the sidebar and scroll handling and pushes this full list to the adapter.
   */
  private void onPasswordsLoaded(Object data) {
    hideLoading();
    passwords = (List<Password>) data;
    bindListeners();
  }


  /**
   * Use this factory method to create a new instance of this fragment using the provided
   * parameters.
   *
   * @param param1 Parameter 1.
   * @param param2 Parameter 2.
   * @return A new instance of fragment KeyManagerFragment.
   */
  public static KeyManagerFragment newInstance(String param1, String param2) {
    // The argument keys here must match the ones onCreate reads back.
    KeyManagerFragment fragment = new KeyManagerFragment();
    Bundle args = new Bundle();
    args.putString("param1", param1);
    args.putString("param2", param2);
    fragment.setArguments(args);
    return fragment;
  }


  @Override
  public void initListeners() {
    List<TextViewBean> textViewBeanList = new ArrayList<>();
    textViewBeanList.add(new TextViewBean(R.id.iv_search, AppUtils2.getString(R.string.searchView_hint_text),
        ""));
    ViewTextUtils.setTexts(this, textViewBeanList);
  }

  @Override
  public void initViews() {
    // Creates the views, listeners and empty adapter that onPasswordsLoaded later fills; loading
    // starts separately in initData2.
    setupTitleBar();
    setTitle(ToolsEnum.MANAGER_PSW.getDetail());
    setupRefresh();
    ((EditText) findView(R.id.et_search)).addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Trimming means text made only of spaces restores the full list instead of searching.
        String key = s.toString().trim();
        filterPasswords(key);
      }
    });

    findView(R.id.iv_add).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(context,
            ToolsActivity.class);
        // The OPEN_TYPE extra selects which ToolsActivity screen opens; the empty-view click below
        // uses the same value.
        intent.putExtra("OPEN_TYPE", ToolsEnum.CREATE_KEY.getType());
        startActivity(intent);
      }
    });

    findView(R.id.iv_export).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        exportPasswords();
      }
    });

    sidebarLayout = (SideBarLayout) findView(R.id.sidebar_layout);
    // Starts with no scroll in progress, so the sidebar is not updated until a scroll state change
    // is seen.
    lastState = -1;
    recycler = (RecyclerViewSupport) findView(R.id.recycler);
    recycler.setNestedScrollingEnabled(false);
    recycler.setLayoutManager(new LinearLayoutManager(context));
    recycler.setEmptyView(findView(R.id.empty_view));
    recycler.setOnEmptyClickListener(new RecyclerViewSupport.OnEmptyClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(context,
            ToolsActivity.class);
        intent.putExtra("OPEN_TYPE", ToolsEnum.CREATE_KEY.getType());
        startActivity(intent);
      }

    });
    // The adapter starts without data; bindListeners supplies the list once a load completes.
    adapter = new KeyManagerAdapter(context);
    adapter.setListener(new KeyManagerAdapter.KeyActionListener() {
      @Override
      public void reload() {
        // Edits made through the adapter trigger a full reload from the database rather than a
        // local update.
        loadPasswords();
      }

      @Override
      public void onMxtPasswordSet() {
        Intent intent = new Intent(context, ToolsActivity.class);
        intent.putExtra("OPEN_TYPE", ToolsEnum.MXT_ENCRYPT.getType());
        startActivity(intent);
        AppUtils2.logEvent(ToolsEnum.MXT_ENCRYPT.getDetail());
      }

      @Override
      public void onChatPasswordSet() {
        Intent intent = new Intent(context, ToolsActivity.class);
        intent.putExtra("OPEN_TYPE", ToolsEnum.CHAT_ENCRYPT.getType());
        context.startActivity(intent);
      }
    });
    recycler.setAdapter(adapter);
  }

  /**
   * A non-empty keyword searches the full list, moves the sidebar letter to the first match's word
   * and shows the matches, which may be an empty list. An empty keyword shows the full list again.
   * The try absorbs the exception get(0) raises when passwords is empty, or still null before the
   * first load.
   */
  public void filterPasswords(String keyword) {
    if (!TextUtils.isEmpty(keyword)) {
      List<Password> filter = searchPasswords(keyword, passwords);
      if (filter.size() > 0) {
        sidebarLayout.OnItemScrollUpdateText(filter.get(0).getWord());
      }
      adapter.setPasswords(filter);
    } else {
      try {
        sidebarLayout.OnItemScrollUpdateText(passwords.get(0).getWord());
        adapter.setPasswords(passwords);
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
  }


  /**
   * Called after each load.
   */
  public final void bindListeners() {
    sidebarLayout.setSideBarLayout(new SideBarLayout.OnSideBarLayoutListener() {
      @Override
      public void onSideBarScrollUpdateItem(String targetLetter) {
        // The position is taken from the list the adapter currently shows. Only the first entry
        // whose word equals the letter is used.
        List<Password> shown = adapter.getPasswords();
        for (int i = 0; i < shown.size(); i++) {
          if (shown.get(i).getWord().equals(targetLetter)) {
            recycler.smoothScrollToPosition(i);
            break;
          }
        }
      }
    });

    // Without this removal every reload would stack one more listener, each updating the sidebar.
    if (scrollListener != null) recycler.removeOnScrollListener(scrollListener);
    scrollListener = new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        lastState = newState;
      }

      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // onScrolled only moves the sidebar letter after a scroll state change, so layout passes
        // that fire onScrolled while the list is idle leave it unchanged.
        if (lastState != -1) {//拖动了列表
          int topPosition = 0;
          RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
          if (manager instanceof LinearLayoutManager)
            topPosition = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
          // The top visible row is looked up in the list the adapter currently shows to pick the
          // sidebar letter.
          sidebarLayout.OnItemScrollUpdateText(adapter.getPasswords().get(topPosition).getWord());
          // State 0 is the idle state; going back to -1 ends the current scroll.
          if (lastState == 0)//重置
            lastState = -1;
        }
      }
    };
    recycler.addOnScrollListener(scrollListener);

    adapter.setPasswords(passwords);
  }


  public void exportPasswords() {
    // The result is observed on the Android main thread, so shareFile can show toasts and start
    // the share. Errors show the pack_in_error toast.
    Observable.just(null).map(object -> exportToExcel(object)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(file -> shareFile(file), throwable -> {
          showToast(getResources().getString(R.string.pack_in_error));
        });
  }


  /**
   * Only pull-to-refresh is enabled, with load-more off. The refresh indicator finishes at once
   * and loadPasswords shows its own loading view while it reads.
   */
  public final void setupRefresh() {
    refresh = (SmartRefreshLayout) findView(R.id.refreshLayout);
    MaterialHeader materialHeader = new MaterialHeader(context);
    materialHeader.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
    refresh.setRefreshHeader(materialHeader);
    refresh.setRefreshFooter(new ClassicsFooter(context));
    refresh.setEnableRefresh(true);
    refresh.setEnableLoadMore(false);
    refresh.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh(RefreshLayout refreshLayout) {
        refreshLayout.finishRefresh();
        loadPasswords();
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      mParam1 = getArguments().getString("param1");
      mParam2 = getArguments().getString("param2");
    }
    // Registering here makes showOttoBus receive bus messages until onDestroy unregisters it.
    App.getEventBus().register(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    App.getEventBus().unregister(this);
  }


  /**
   * Shows the loading view on the main thread, then on an IO thread reads every Password row,
   * clears the DAO's cached entities with detachAll so later loads build fresh objects, and sorts
   * with PasswordComparator. The result is handled on the main thread by onPasswordsLoaded.
   */
  public final void loadPasswords() {
    showLoading();
    Observable.just(null).map(object -> {
      AbstractDao<Password, Long> pswDao = DbManager.getInstance().getDaoSession()
          .getPasswordDao();
      List<Password> passwords = pswDao.loadAll();
      // 使用完毕，清除缓存
      pswDao.detachAll();
      Collections.sort(passwords, new PasswordComparator());
      return passwords;
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(o -> onPasswordsLoaded(o), o -> {
        });
  }


  @Override
  public int getLayoutId2() {
    return R.layout.fragment_key_manager;
  }

  /**
   * The first load and bus-triggered reloads both go through loadPasswords.
   */
  @Override
  public void initData2() {
    loadPasswords();
  }

  @Override
  public <T extends BaseResponse> void onRequestSuccess(T response) {

  }

  /**
   * Pattern.quote makes the keyword literal, so "a.b" matches only the text "a.b", and
   * CASE_INSENSITIVE makes "AB" match "ab". An entry is kept when the keyword occurs anywhere in
   * its getWord, getPinyin, getJianpin or getName value. Matches keep the input order, and a null
   * list gives an empty result.
   */
  public List<Password> searchPasswords(String keyword, List<Password> list) {
    List<Password> results = new ArrayList<>();
    if (list == null) return results;
    Pattern p = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);

    for (int i = 0; i < list.size(); i++) {
      Matcher m = p.matcher(list.get(i).getWord());
      Matcher matcher = p.matcher(list.get(i).getPinyin());
      Matcher matcher2 = p.matcher(list.get(i).getJianpin());
      Matcher matcher3 = p.matcher(list.get(i).getName());

      if (m.find() || matcher.find() || matcher3.find() || matcher2.find()) {
        results.add(list.get(i));
      }
    }
    return results;
  }


  @Subscribe
  public void showOttoBus(OttoEnumMessage arr) {
    OttoEnum type = arr.getType();
    if (type != null) {
      if (type == OttoEnum.UPDATE_KEY_FRAGMENT) {
        initData2();
      }
    }
  }
}
