/*
 * Lists stored Mxt records in a RecyclerView and offers actions on each one: open it in
 * DecodeActivity, copy its password, share its file, delete it, or show its details.
 * onBindViewHolder fills each row and stores the record, or its password, as a view tag so every
 * click handler reads it back at click time. The row's open icon leads to showItemMenu, whose
 * delete entry calls deleteItem. A successful delete posts UPDATE_EMAIL_FRAGMENT on the app bus;
 * the list itself is only replaced or extended through setItems or addItems.
 */
package com.android.mxt.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ui.dialog.ListDialogBuilder;
import ui.dialog.AlertDialogBuilder;
import com.app.core.listener.ItemInfoListener;
import database.DbManager;
import app.model.message.OttoEnumMessage;
import app.util.AppUtils2;
import app.util.ClipboardUtils;
import app.util.FileUtils;
import app.util.FileSizeFormatter;
import app.util.ShareUtils;
import com.app.common.util.TimeUtil;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import com.android.mxt.App;
import com.android.mxt.R;
import com.android.mxt.act.DecodeActivity;
import com.android.mxt.db.tables.Mxt;
import com.android.mxt.db.tables.MxtDao;
import com.android.mxt.otto.OttoEnum;
import com.android.mxt.utils.ToastUtils;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class EmailAdapter extends RecyclerView.Adapter {

    /**
     * Used to start activities, build dialogs, read string resources and share files.
     */
    public final Activity activity;

    /**
     * Null until setItems or addItems is called; getItemCount treats null as an empty list.
     */
    public List<Mxt> items;

    public EmailAdapter(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.email_item, parent, false);
        return new EmailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        EmailViewHolder viewHolder = (EmailViewHolder) holder;
        // items is non-null here, because getItemCount reports 0 while it is null and RecyclerView
        // binds no positions then.
        Mxt item = items.get(position);
        viewHolder.nameView.setText(item.getName());

        String sizeText = FileSizeFormatter.formatSize(item.getSize());
        viewHolder.sizeView.setText(sizeText);

        String timeText = TimeUtil.formatTime(item.getTime());
        viewHolder.timeView.setText(timeText);

        int iconId = FileUtils.getFileIconRes(new File(item.getPath()));
        Glide.with(holder.itemView).load(iconId).into(viewHolder.iconView);

        // Listeners are recreated on every bind and read the record from the tag, so a recycled
        // row acts on the record it currently shows.
        viewHolder.openButton.setTag(item);
        viewHolder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Mxt tag = (Mxt) view.getTag();
                showItemMenu(tag);
            }
        });

        // This button's tag is the password string rather than the record, so its handler casts
        // the tag to String.
        viewHolder.copyPasswordButton.setTag(item.getPassword());
        viewHolder.copyPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tag = (String) view.getTag();
                ClipboardUtils.copy(tag);
                String toast = AppUtils2.getContext().getResources().getString(R.string.toast_copy_password);
                ToastUtils.INSTANCE.show(toast);
                AppUtils2.trackEvent("email-adapter-copy-password");
            }
        });

        viewHolder.shareButton.setTag(item);
        viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Mxt tag = (Mxt) view.getTag();
                // Sharing copies the password to the clipboard before handing the file to
                // ShareUtils. The menu's share entry does the same but sends no tracking event.
                ClipboardUtils.copy(tag.getPassword());
                String toast = AppUtils2.getContext().getResources().getString(R.string.toast_copy_password);
                ToastUtils.INSTANCE.show(toast);
                ShareUtils.shareFile(activity, new File(tag.getPath()));
                AppUtils2.trackEvent("email-adapter-share-item");
            }
        });

        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Mxt tag = (Mxt) view.getTag();
                // A tap on the whole row opens the record directly. The record is serialized with
                // Gson into the OPEN_DATA extra, and the intent action is set to DecodeActivity's
                // class name. The menu's open entry builds the same intent.
                Intent intent = new Intent(activity, DecodeActivity.class);
                intent.setAction(DecodeActivity.class.getName());
                String data = new Gson().toJson(tag);
                intent.putExtra("OPEN_DATA", data);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Creates the list on first use and then appends. After setItems, appended records go into the
     * very list that was passed in, because setItems keeps that reference.
     */
    public void addItems(List<Mxt> res) {
        if (items == null) {
            items = new ArrayList<>();
        }
        items.addAll(res);
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference without copying it; passing null shows an empty list.
     */
    public void setItems(List<Mxt> mxtList) {
        items = mxtList;
        notifyDataSetChanged();
    }

    /**
     * build() is called before the title, tag and items are set. The builder's tag is the record,
     * and each entry's callback receives it as tag and casts it back to Mxt. Entries appear in
     * this order: open, share, delete in red, info.
     */
    public final void showItemMenu(Mxt mxt) {
        ListDialogBuilder builder = new ListDialogBuilder(activity);
        builder.build();
        builder.setTitle(mxt.getName());
        builder.setTag(mxt);
        String openText = activity.getResources().getString(R.string.dialog_menu_open);
        builder.addItem(openText, (which, tag) -> {
            Mxt obj = (Mxt) tag;
            Intent intent = new Intent(activity, DecodeActivity.class);
            intent.setAction(DecodeActivity.class.getName());
            String data = new Gson().toJson(obj);
            intent.putExtra("OPEN_DATA", data);
            activity.startActivity(intent);
        });
        String shareText = activity.getResources().getString(R.string.dialog_menu_share);
        builder.addItem(shareText, (which, tag) -> {
            Mxt obj = (Mxt) tag;
            ClipboardUtils.copy(obj.getPassword());
            String toast = AppUtils2.getContext().getResources().getString(R.string.toast_copy_password);
            ToastUtils.INSTANCE.show(toast);
            ShareUtils.shareFile(activity, new File(obj.getPath()));
        });
        String delText = activity.getResources().getString(R.string.dialog_menu_delete);
        builder.addItem(delText, new ListDialogBuilder.TextStyle("#ff0000"), (which, tag) -> {
            Mxt obj = (Mxt) tag;
            deleteItem(obj);
        });
        String infoText = activity.getResources().getString(R.string.dialog_menu_info);
        builder.addItem(infoText, (which, tag) -> {
            Mxt obj = (Mxt) tag;
            String message = AppUtils2.getContext().getResources().getString(R.string.dialog_info);
            // The size argument is prefixed with a newline, so it appears on its own line below
            // the path in the formatted message.
            String dest = String.format(message, obj.getPath(), "\n" + FileSizeFormatter.formatSize(obj.getSize()));
            AlertDialogBuilder messageDialog = new AlertDialogBuilder(activity);
            messageDialog.build();
            messageDialog.setTitle(obj.getName());
            messageDialog.setMessage(dest);
            String doneText = activity.getResources().getString(R.string.dialog_done);
            messageDialog.setPositiveButton(doneText, new ItemInfoListener(this));
            messageDialog.show();
        });
        builder.show();
    }

    // Removes the record and its file in the background, then reports the result on the main thread.
    public final void deleteItem(Mxt mxt) {
        // The DAO delete runs before the file delete, so the emitted Boolean reflects only the
        // file removal. A false result means the record is already gone from the database while
        // the file remains.
        Observable.just(mxt).map((Func1<Mxt, Boolean>) item -> {
            MxtDao mxtDao = DbManager.getInstance().getDaoSession().getMxtDao();
            mxtDao.delete(item);
            return FileUtils.deleteFile(new File(item.getPath()));
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            if (result) {
                String toast = activity.getResources().getString(R.string.toast_success);
                ToastUtils.INSTANCE.show(toast);
                // The adapter does not remove the record from items itself, so the shown list
                // changes only if a bus subscriber reloads it.
                App.getBus().post(new OttoEnumMessage(OttoEnum.UPDATE_EMAIL_FRAGMENT, ""));
            } else {
                String toast = activity.getResources().getString(R.string.toast_file_delete_fail);
                ToastUtils.INSTANCE.show(toast);
            }
        }, error -> {
        });
    }

    /**
     * Holds the views of one email_item row; the three action views are not final but are assigned
     * only in this constructor.
     */
    public class EmailViewHolder extends RecyclerView.ViewHolder {

        public final TextView nameView;

        public final TextView sizeView;

        public final TextView timeView;

        public final ImageView iconView;

        public View openButton;

        public View copyPasswordButton;

        public View shareButton;

        public EmailViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txt_item_name);
            sizeView = itemView.findViewById(R.id.txt_item_size);
            timeView = itemView.findViewById(R.id.txt_item_time);
            iconView = itemView.findViewById(R.id.img_item_icon);
            openButton = itemView.findViewById(R.id.img_item_open);
            // The menu button is looked up but gets no handler here.
            itemView.findViewById(R.id.img_item_menu);
            copyPasswordButton = itemView.findViewById(R.id.img_item_copy_pwd);
            shareButton = itemView.findViewById(R.id.img_item_share);
        }

    }
}
