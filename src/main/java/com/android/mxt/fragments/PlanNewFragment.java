/*
 * Builds the form for creating one reminder and saves it as a database row plus a calendar event.
 * initViews looks up the views and wires their click handlers. initData2 then fills in defaults,
 * and it dereferences those views, so it needs initViews to have run first. The type, time,
 * template and important fields hold the user's choices, with -1 meaning not chosen yet. The save
 * button checks calendar permissions and calls saveRemind, which validates the fields, inserts the
 * rows, posts an update message on the bus and finishes the host activity.
 */
package com.android.mxt.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import database.DbManager;
import com.android.mxt.dialog.InputDialog;
import com.android.mxt.views.BaseBottomDialog;
import app.model.message.OttoEnumMessage;
import app.util.AppUtils;
import com.app.common.util.CalendarUtil;
import com.app.common.util.TimeUtil;
import ui.dialog.AlertDialogBuilder;
import ui.dialog.ListDialogBuilder;

import com.android.mxt.App;
import com.android.mxt.R;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.db.tables.Remind;
import com.android.mxt.db.tables.RemindDao;
import com.android.mxt.otto.OttoEnum;
import com.android.mxt.views.ChooseView;
import com.android.mxt.views.SwitchView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.feezu.liuli.timeselector.TimeSelector;

/**
 * The form state lives in public fields shared by the click handlers, the time selector callback
 * and saveRemind, so any handler that changes type must keep position consistent with it.
 */
public class PlanNewFragment extends TransitionFragment {
    /**
     * 参数标记
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * 参数
     */
    public int planMode;
    /**
     * The save button checks this pair before saveRemind, which writes a calendar event through
     * CalendarUtil.addCalendarEvent.
     */
    public String[] permissions = new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};

    /**
     * UI变量
     */
    public TextView contentView;
    public ChooseView typeView;
    public ChooseView timeView;
    public SwitchView templateSwitch;
    public SwitchView importantSwitch;
    /**
     * 组件
     */
    public TimeSelector timeSelector;
    /**
     * 数据变量
     */
    public int type = -1;
    /**
     * -1 means unchosen, and saveRemind rejects -1 for type, templateFlag and position. The
     * switches only ever set templateFlag and important to 0 or 1.
     */
    public int templateFlag = -1;
    public int important = -1;
    /**
     * Slot index that CalendarUtil derives from the chosen time under the current type. It goes
     * back to -1 whenever the type changes, so a stale slot from another type is never saved.
     */
    public int position = -1;
    /**
     * UI交互
     */
    public EditText editText = null;
    /**
     * Both are set only while the input dialog is open; its dismiss listener clears them.
     */
    public BaseBottomDialog inputDialog = null;


    public PlanNewFragment() {
    }

    /**
     * planMode picks the preset that initData2 applies: 0 is day and important, 1 is day, 2 is
     * week, 3 is month. Any other value leaves type and position at -1, so the user must pick both
     * a type and a time before saving.
     */
    public static PlanNewFragment newInstance(int planMode, String param2) {
        PlanNewFragment fragment = new PlanNewFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, planMode);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            planMode = getArguments().getInt(ARG_PARAM1);
            String mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_plan_new;
    }

    /**
     * Each listener below writes one piece of form state. Only the save listener reads all of it,
     * through saveRemind.
     */
    @Override
    public void initViews() {
        /**
         * 初始化组件
         */
        initTimeSelector();

        /**
         * Content
         */
        contentView = (TextView) findView(R.id.fragment_plan_new_content);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing the current text prefills the dialog so the user edits rather than
                // retypes. The "0" picks plain text input in initContentView.
                showInputDialog(getResources().getString(R.string.input_remind_title),
                        getResources().getString(R.string.input_remind_detail),
                        contentView.getText().toString(), "0", new InputDialog.InputCallback() {
                            @Override
                            public void onInputEntered(String content) {
                                contentView.setText(content);
                            }
                        });
            }
        });
        /**
         * Type
         */
        typeView = (ChooseView) findView(R.id.fragment_plan_new_type);
        typeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTypePicker();
            }
        });
        /**
         * Time
         */
        timeView = (ChooseView) findView(R.id.fragment_plan_new_time);
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimeSelector();
            }
        });
        /**
         * Template
         */
        templateSwitch = (SwitchView) findView(R.id.fragment_plan_new_template);
        templateSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view state and the flag use the same test, so they stay in step. From -1 or
                // 0 a click gives 1, and from 1 it gives 0.
                templateSwitch.setSwitchState(templateFlag != 1);
                templateFlag = templateFlag != 1 ? 1 : 0;
            }
        });
        /**
         * Important
         */
        importantSwitch = (SwitchView) findView(R.id.fragment_plan_new_important);
        importantSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                importantSwitch.setSwitchState(important != 1);
                important = important != 1 ? 1 : 0;
            }
        });
        /**
         * Save
         */
        findView(R.id.fragment_plan_new_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With both permissions held, the save runs at once. Otherwise an explanation
                // dialog comes first, and the save happens only after the user confirms and the
                // request is granted.
                if (hasPermissions(permissions)) {
                    /**
                     * 权限获取正常则直接保存
                     */
                    saveRemind();
                } else {
                    /**
                     * 权限获取异常则弹框提醒
                     */
                    final AlertDialogBuilder action_Dialog = new AlertDialogBuilder(context);
                    action_Dialog.build();
                    action_Dialog.setTitle(AppUtils.getString(R.string.permission_calendar_title));
                    action_Dialog.setMessage(AppUtils.getString(R.string.permission_calendar_content));
                    action_Dialog.setPositiveButton(AppUtils.getString(R.string.pos), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only onGranted is overridden here, so a refused request leaves the
                            // form open and unsaved.
                            requestPermissionsWithCallback(permissions, new TransitionFragment.PermissionListener() {
                                @Override
                                public void onGranted(String[] permissionArrays) {
                                    saveRemind();
                                }
                            });
                        }
                    });
                    // The negative button gets no listener, so it does nothing beyond what the
                    // builder does by default.
                    action_Dialog.setNegativeButton(AppUtils.getString(R.string.neg), null);
                    action_Dialog.show();
                }
            }
        });
    }

    /**
     * The checks run in a fixed order, and only the first missing field is reported. important is
     * not checked because initData2 always sets it to 0 or 1.
     */
    public final void saveRemind() {
        // Example: if the type is set but the content is blank, only the content toast is shown
        // and nothing is written.
        AppUtils.log("newRemind - " + AppUtils.getString(R.string.title_fragment_plan));
        /**
         * 获取数据
         */
        String content = contentView.getText().toString().trim();
        /**
         * 检测数据
         */
        if (TextUtils.isEmpty(content)) {
            showToast(AppUtils.getString(R.string.alert_remind_content));
            return;
        }
        if (type == -1) {
            showToast(AppUtils.getString(R.string.alert_remind_type));
            return;
        }
        if (templateFlag == -1) {
            showToast(AppUtils.getString(R.string.alert_remind_template));
            return;
        }
        // This check also catches a missing time after a type change, because showTypePicker
        // clears the time text and position together.
        if (position == -1) {
            showToast(AppUtils.getString(R.string.alert_remind_position));
            return;
        }
        /**
         * 保存数据
         */
        RemindDao remindDao = DbManager.getInstance().getDaoSession().getRemindDao();
        // The same guid goes on the reminder row and on its template copy below, which links the
        // two rows.
        String guid = UUID.randomUUID().toString();
        String time = timeView.getContent();
        // The time text comes from either initData2 or the time selector, so both must produce a
        // format that TimeUtil.toMillis can parse.
        long timeStamp = TimeUtil.toMillis(time);
        // The returned event id is stored only on this row; the template copy below gets none.
        long eventId = CalendarUtil.addCalendarEvent(context, new Date(timeStamp), typeView.getContent(), content);
        Remind remind = new Remind();
        remind.setType(type);
        remind.setIsMould(0);
        remind.setImportant(important);
        remind.setGuid(guid);
        remind.setContent(content);
        // Year, month and day come from TimeUtil with no argument and do not depend on timeStamp.
        // The planned moment is kept separately in planTime.
        remind.setYear(TimeUtil.getYear());
        remind.setMonth(TimeUtil.getMonth());
        remind.setDay(TimeUtil.getDay());
        remind.setPosition(position);
        remind.setEventId(eventId);
        remind.setPlanTime(timeStamp);
        remind.setTime(System.currentTimeMillis());
        remind.setUpdate(System.currentTimeMillis());
        remindDao.insert(remind);
        /**
         * 保存模板
         */
        if (templateFlag == 1) {
            remind = new Remind();
            remind.setType(type);
            remind.setIsMould(1);
            remind.setImportant(important);
            remind.setGuid(guid);
            remind.setContent(content);
            remind.setYear(TimeUtil.getYear());
            remind.setMonth(TimeUtil.getMonth());
            remind.setDay(TimeUtil.getDay());
            remind.setPosition(position);
            remind.setPlanTime(timeStamp);
            remind.setTime(System.currentTimeMillis());
            remind.setUpdate(System.currentTimeMillis());
            remindDao.insert(remind);
        }
        /**
         * 反馈用户
         */
        showToast(AppUtils.getString(R.string.alert_remind_save));
        /**
         * 通知更新
         */
        App.getBus().post(new OttoEnumMessage(OttoEnum.UPDATE_REMIND_FRAGMENT, ""));
        /**
         * 关闭页面
         */
        getActivity().finish();
    }


    /**
     * Each item sets type to 0 for day, 1 for week or 2 for month. It updates the label and clears
     * the time and position, because a slot computed under one type is meaningless under another.
     * The listener's own position parameter hides the field, so the field is written through
     * PlanNewFragment.this.
     */
    public final void showTypePicker() {
        ListDialogBuilder dialogBuilder = new ListDialogBuilder(context);
        dialogBuilder.build();
        dialogBuilder.setTitle(AppUtils.getString(R.string.choose_remind_type));
        dialogBuilder.setCancelable(true);
        dialogBuilder.setCanceledOnTouchOutside(true);
        // Item text colour and size for every entry added below.
        dialogBuilder.setItemColor(new ListDialogBuilder.TextStyle("#FD4A2E", 18));
        dialogBuilder.addItem(AppUtils.getString(R.string.remind_type_day), new ListDialogBuilder.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object tag) {
                type = 0;
                typeView.setContent(AppUtils.getString(R.string.remind_type_day));
                timeView.setContent(null);
                PlanNewFragment.this.position = -1;
            }
        });
        dialogBuilder.addItem(AppUtils.getString(R.string.remind_type_week), new ListDialogBuilder.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object tag) {
                type = 1;
                typeView.setContent(AppUtils.getString(R.string.remind_type_week));
                timeView.setContent(null);
                PlanNewFragment.this.position = -1;
            }
        });
        dialogBuilder.addItem(AppUtils.getString(R.string.remind_type_month), new ListDialogBuilder.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object tag) {
                type = 2;
                typeView.setContent(AppUtils.getString(R.string.remind_type_month));
                timeView.setContent(null);
                PlanNewFragment.this.position = -1;
            }
        });
        dialogBuilder.show();
    }

    /**
     * TimeSelector
     */
    public final void initTimeSelector() {
        // Limits the selector to the current year, from "yyyy-01-01 00:00:00" to "yyyy-12-31
        // 23:59:59". The date pattern matches the one the selector is given.
        String DATE_FORMAT = "yyyy-MM-dd";
        String Start_TIME = " 00:00:00";
        String END_TIME = " 23:59:59";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        //设置日历月份
        calendar.set(Calendar.MONTH, 0);
        //设置日历日期
        calendar.set(Calendar.DATE, 1);
        //获得1月的一号
        String startTime = simpleDateFormat.format(calendar.getTime()) + Start_TIME;
        // January and December both have 31 days, so setting the month first cannot push the day
        // into another month.
        calendar.set(Calendar.MONTH, 11);
        calendar.set(Calendar.DATE, 31);
        String endTime = simpleDateFormat.format(calendar.getTime()) + END_TIME;
        timeSelector = new TimeSelector(context, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                // The picked text is shown first and then parsed back to millis, so the slot is
                // computed from exactly what saveRemind will read.
                timeView.setContent(time);
                /**
                 * 保存对应的位置
                 */
                long timeStamp = TimeUtil.toMillis(time);
                Date date = new Date(timeStamp);
                if (type == 0) {
                    // Day slots are per hour: a pick at 14:37 becomes "14:00" before
                    // getDayPosition sees it.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:00");
                    String positionString = TimeUtil.formatWithPattern(date.getTime(), dateFormat);
                    position = CalendarUtil.getDayPosition(positionString);
                    typeView.setContent(AppUtils.getString(R.string.remind_type_day));
                } else if (type == 1) {
                    position = CalendarUtil.getWeekPosition(date);
                    typeView.setContent(AppUtils.getString(R.string.remind_type_week));
                } else if (type == 2) {
                    position = CalendarUtil.getMonthPosition(date);
                    typeView.setContent(AppUtils.getString(R.string.remind_type_month));
                }
            }
        }, startTime, endTime);
    }

    public final void showTimeSelector() {
        // initViews creates the selector, so a null here only means the view has not been built
        // yet.
        if (timeSelector != null) {
            timeSelector.show();
        }
    }

    /**
     * Sets both switches off with their flags at 0, shows the current time, and applies the preset
     * chosen by planMode.
     */
    @Override
    public void initData2() {
        /**
         * 构造模板开关位置
         */
        templateSwitch.setSwitchState(false);
        templateFlag = 0;
        /**
         * 构造重要开关位置
         */
        importantSwitch.setSwitchState(false);
        important = 0;
        /**
         * 构造当前时间
         */
        Date date = new Date();
        // This text is parsed again by TimeUtil.toMillis in saveRemind, so formatTime's output has
        // to round-trip through it.
        String time = TimeUtil.formatTime(date.getTime());
        timeView.setContent(time);
        /**
         * 构造所处的位置
         */
        if (planMode == 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:00");
            String positionString = TimeUtil.formatWithPattern(date.getTime(), dateFormat);
            position = CalendarUtil.getDayPosition(positionString);
            typeView.setContent(AppUtils.getString(R.string.remind_type_day));
            // Only mode 0 turns the important switch on. Modes 0 and 1 are otherwise the same.
            importantSwitch.setSwitchState(true);
            important = 1;
            type = 0;
        } else if (planMode == 1) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:00");
            String positionString = TimeUtil.formatWithPattern(date.getTime(), dateFormat);
            position = CalendarUtil.getDayPosition(positionString);
            typeView.setContent(AppUtils.getString(R.string.remind_type_day));
            type = 0;
        } else if (planMode == 2) {
            position = CalendarUtil.getWeekPosition(date);
            typeView.setContent(AppUtils.getString(R.string.remind_type_week));
            type = 1;
        } else if (planMode == 3) {
            // Unlike the time selector path, the month slot here comes from getTodayMonthPosition
            // instead of getMonthPosition(date).
            position = CalendarUtil.getTodayMonthPosition();
            typeView.setContent(AppUtils.getString(R.string.remind_type_month));
            type = 2;
        }
    }

    /**
     * Dialog for input
     */
    public final void showInputDialog(String title,
                                      String hint,
                                      String text,
                                      String type,
                                      final InputDialog.InputCallback inputCallback) {
        // The args order is title, hint, text, input type. initContentView reads them back by these
        // indexes.
        inputDialog = new BaseBottomDialog(context, new String[]{title, hint, text, type}) {
            @Override
            public int getLayoutId() {
                return R.layout.component_dialog_input;
            }

            @Override
            public boolean isSoftInputAdjustEnabled() {
                return true;
            }

            @Override
            public boolean isCancelOnOutsideTouch() {
                return true;
            }

            @Override
            public void initContentView(View contentView) {
                // This is the same four-element array passed to the constructor above, cast back
                // from getData.
                final String[] args = (String[]) getData();
                TextView title = (TextView) contentView.findViewById(R.id.dialog_input_title);
                title.setText(args[0]);
                editText = (EditText) contentView.findViewById(R.id.fragment_plan_new_content);
                editText.setHint("" + args[1]);
                editText.requestFocus();
                // parseInt throws on non-numeric text. Values other than 0, 1 and 2 keep whatever
                // input type the layout sets.
                int type = Integer.parseInt(args[3]);
                if (type == 0) {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (type == 1) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (type == 2) {
                    editText.setInputType(InputType.TYPE_CLASS_PHONE);
                }
                editText.setMinLines(2);
                String content = args[2];
                // An empty prefill leaves the field blank so the hint shows. Otherwise the cursor
                // is placed after the existing text.
                if (!TextUtils.isEmpty(content)) {
                    editText.setText(content);
                    editText.setSelection(content.length());
                }
                contentView.findViewById(R.id.dialog_input_neg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel just closes the dialog; the callback is not called, so the
                        // content view keeps its old text.
                        inputDialog.dismiss();
                    }
                });
                contentView.findViewById(R.id.dialog_input_pos).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The callback gets the trimmed text, which may be empty. saveRemind then
                        // rejects the empty content.
                        String content = editText.getText().toString().trim();
                        if (TextUtils.isEmpty(content)) {
                            content = "";
                        }
                        editText.setText(content);
                        if (inputCallback != null) {
                            inputCallback.onInputEntered(content);
                        }
                        // The keyboard is hidden while editText is still set, before closing the
                        // dialog.
                        AppUtils.hideKeyboard(editText);
                        inputDialog.cancel();
                    }
                });
            }
        };
        // Clearing both fields drops the closed dialog's views. The next showInputDialog call
        // builds a fresh dialog.
        inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                editText = null;
                inputDialog = null;
            }
        });
        inputDialog.show();
    }
}
