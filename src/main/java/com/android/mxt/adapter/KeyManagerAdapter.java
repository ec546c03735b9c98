/*
 * Lists saved Password rows under letter headings and sends every row action through one list
 * dialog. The heading text is the row's own word. It shows only on the first row whose upper-cased
 * word starts with the same character, which findPositionForLetter and getSectionChar work out, so
 * rows with the same first letter must sit together in the list. Menu actions store a chosen
 * password as JSON through StorageHelper, share it encrypted or as plain text, edit its alias in a
 * bottom dialog, or delete it after confirmation. Database writes go through the DAO and are
 * followed by KeyActionListener.reload.
 */
package com.android.mxt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils2;
import app.util.CryptoUtils2;
import app.util.ShareUtils;
import app.util.StorageHelper;

import com.google.gson.Gson;

import com.android.mxt.config.HawkEnum;
import com.android.mxt.db.tables.Password;
import com.android.mxt.so.SystemNative;
import com.android.mxt.utils.ToastUtils;
import com.android.mxt.views.BaseBottomDialog;
import com.android.mxt.R;

import database.DbManager;

import ui.dialog.AlertDialogBuilder;
import ui.dialog.ListDialogBuilder;

import java.util.List;

/**
 * 密码列表适配器，展示别名/名称，并提供菜单操作
 */
public class KeyManagerAdapter extends RecyclerView.Adapter {
    public final Context context;
    /**
     * Held by reference from setPasswords; the header lookups and binding all read this same list.
     */
    public List<Password> passwords;
    public KeyActionListener listener;
    /**
     * The dialog and its input field are replaced on every showAliasDialog call, and the click
     * handlers read them through these fields, so only the latest dialog is reachable.
     */
    public BaseBottomDialog dialog = null;
    public EditText editText = null;

    public KeyManagerAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131427586, parent, false);
        return new PasswordViewHolder(view);
    }

    public class PasswordViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView nameView;
        public final TextView aliasView;
        public final View deleteButton;
        public final View editButton;

        public PasswordViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.word);
            nameView = itemView.findViewById(R.id.tv_name);
            aliasView = itemView.findViewById(R.id.alias);
            editButton = itemView.findViewById(R.id.btn_edit);
            deleteButton = itemView.findViewById(R.id.btn_delete);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PasswordViewHolder passwordHolder = (PasswordViewHolder) holder;
        // Row 0 always shows its heading; a later row shows it only if it is the first row with
        // its initial. With words apple, avocado, banana, row 1 maps to 'A', whose first row is 0,
        // so its heading is hidden; row 2 maps to 'B', whose first row is 2, so it is shown.
        if (holder.getLayoutPosition() == 0) {
            passwordHolder.titleView.setVisibility(View.VISIBLE);
        } else {
            // Heading visibility uses the layout position while the data below uses the bound
            // position; the two can differ while a layout pass is pending.
            int section = getSectionChar(holder.getLayoutPosition());
            if (holder.getLayoutPosition() == findPositionForLetter(section)) {
                passwordHolder.titleView.setVisibility(View.VISIBLE);
            } else {
                passwordHolder.titleView.setVisibility(View.GONE);
            }
        }

        Password password = passwords.get(position);
        passwordHolder.titleView.setText(password.getWord());
        passwordHolder.nameView.setText(password.getName());
        // type 为 0 时不显示别名
        if (password.getType() == 0) {
            passwordHolder.aliasView.setText("");
            passwordHolder.aliasView.setVisibility(View.GONE);
        } else {
            // Any nonzero type shows the alias; showAliasDialog sets type 1 when it saves one.
            passwordHolder.aliasView.setText(password.getAlias());
            passwordHolder.aliasView.setVisibility(View.VISIBLE);
        }

        passwordHolder.editButton.setTag(password);
        passwordHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Password password = (Password) v.getTag();
                showMenu(password);
            }
        });

        // The delete button opens the same action menu as the edit button; a row is deleted only
        // through the menu's last item and its confirmation dialog.
        passwordHolder.deleteButton.setTag(password);
        passwordHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Password password = (Password) v.getTag();
                showMenu(password);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setPasswords is
        // called.
        return passwords == null ? 0 : passwords.size();
    }

    public void setPasswords(List<Password> passwords) {
        this.passwords = passwords;
        notifyDataSetChanged();
    }

    public List<Password> getPasswords() {
        return passwords;
    }

    public void setListener(KeyActionListener listener) {
        this.listener = listener;
    }

    // 显示选项菜单（应用、分享、别名、删除等动作）
    public final void showMenu(Password password) {
        // Each handler casts its item argument to Password, relying on the builder passing back
        // the tag set here; only the delete action is drawn in red.
        new ListDialogBuilder(context).build()
                .setTag(password).setTitle(password.getName())
                .setTitleSize(20.0F)
                .setTitleColor(R.color.black)
                .setTitleBold(true)
                .addItem(AppUtils2.getString(2131690059), new ListDialogBuilder.TextStyle("#000000"), (pos, item) -> applyMxtPassword(pos, item))
                .addItem(AppUtils2.getString(2131690060), new ListDialogBuilder.TextStyle("#000000"), (pos, item) -> applyChatPassword(pos, item))
                .addItem(AppUtils2.getString(2131690061), new ListDialogBuilder.TextStyle("#000000"), (pos, item) -> sharePasswordEncrypted(pos, item))
                .addItem(AppUtils2.getString(2131690063), new ListDialogBuilder.TextStyle("#000000"), (pos, item) -> sharePasswordPlain(pos, item))
                .addItem(AppUtils2.getString(2131690065), new ListDialogBuilder.TextStyle("#000000"), (pos, item) -> editAlias(pos, item))
                .addItem(AppUtils2.getString(2131690066), new ListDialogBuilder.TextStyle("#ff0000"), (pos, item) -> deletePassword(pos, item))
                .show();
    }

    private void applyMxtPassword(int position, Object model) {
        Password password = (Password) model;
        // The whole Password is stored as Gson JSON under the MXT key, and the matching state flag
        // is set to true before the listener is told; applyChatPassword does the same with the
        // chat keys.
        StorageHelper.put(HawkEnum.ENCRYPT_MXT_PSW.getDetail(), new Gson().toJson(password));
        StorageHelper.put(HawkEnum.ENCRYPT_MXT_PSW_STATE.getDetail(), true);
        if (listener != null) listener.onMxtPasswordSet();
    }

    private void applyChatPassword(int position, Object model) {
        Password password = (Password) model;
        StorageHelper.put(HawkEnum.ENCRYPT_CHAT_PSW.getDetail(), new Gson().toJson(password));
        StorageHelper.put(HawkEnum.ENCRYPT_CHAT_PSW_STATE.getDetail(), true);
        if (listener != null) listener.onChatPasswordSet();
    }

    private void sharePasswordEncrypted(int position, Object model) {
        try {
            Password password = (Password) model;
            // The JSON is encrypted with the key from SystemNative.getShareKey, then put after a
            // prefix line between <Mxt> and </Mxt> markers that mark out the ciphertext within the
            // shared text.
            String content = CryptoUtils2.encrypt(new Gson().toJson(password), SystemNative.getShareKey(AppUtils2.getContext()));
            content = AppUtils2.getString(2131690062) + "\n<Mxt>" + content + "</Mxt>";
            ShareUtils.shareText(context, content);
        } catch (Exception e) {
            // Any failure in encryption or sharing is only printed; nothing is shared and the user
            // sees no message.
            e.printStackTrace();
        }
    }

    private void sharePasswordPlain(int position, Object model) {
        try {
            Password password = (Password) model;
            // The format string gets the name as its first argument and the password as its
            // second.
            String content = String.format(AppUtils2.getString(2131690064), password.getName(), password.getPassword());
            ShareUtils.shareText(context, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void editAlias(int position, Object model) {
        Password password = (Password) model;
        showAliasDialog(password);
    }

    private void deletePassword(int position, Object model) {
        Password password = (Password) model;
        // The Password is set as the dialog tag, and the positive callback reads it from the tag
        // of the view it receives, not from the local variable.
        new AlertDialogBuilder(context).build()
                .setTag(password)
                .setTitle(AppUtils2.getString(2131690067))
                .setTitleColor(2131034765)
                .setMessage(password.getName())
                .setPositiveButton(AppUtils2.getString(2131689787), v -> {
                    Password tag = (Password) v.getTag();
                    // The row is deleted before reload is called, so the reloaded list no longer
                    // contains it; the negative button has no handler.
                    DbManager.getInstance().getDaoSession().getPasswordDao().delete(tag);

                    // 删除后刷新
                    if (listener != null) {
                        listener.reload();
                    }
                    ToastUtils.INSTANCE.show(AppUtils2.getString(2131690079));
                })
                .setNegativeButton(AppUtils2.getString(2131689786), null).show();
    }

    // 显示别名输入框
    public final void showAliasDialog(Password password) {
        dialog = new BaseBottomDialog(context) {
            @Override
            public void initContentView(View view) {
                KeyManagerAdapter.this.editText = view.findViewById(R.id.edit_text);
                KeyManagerAdapter.this.editText.requestFocus();
                KeyManagerAdapter.this.editText.setHint(AppUtils2.getString(2131690070));
                view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KeyManagerAdapter.this.dialog.dismiss();
                    }
                });
                view.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text is read at click time from the editText field of the current
                        // dialog.
                        String text = KeyManagerAdapter.this.editText.getText().toString();
                        // An empty entry shows the hint text as a toast and leaves the dialog
                        // open.
                        if (TextUtils.isEmpty(text)) {
                            ToastUtils.INSTANCE.show(AppUtils2.getString(2131690070));
                        } else {
                            // Reads back the Password attached with setData before the dialog was
                            // shown.
                            Password password = (Password) KeyManagerAdapter.this.dialog.getData();
                            password.setAlias(text);
                            // Type 1 makes onBindViewHolder show the new alias after the reload.
                            password.setType(1);
                            DbManager.getInstance().getDaoSession().getPasswordDao().update(password);
                            if (KeyManagerAdapter.this.listener != null)
                                KeyManagerAdapter.this.listener.reload();
                            KeyManagerAdapter.this.dialog.dismiss();
                        }
                    }
                });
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
            public int getLayoutId() {
                return 2131427523;
            }
        };
        // The Password travels on the dialog through setData and is read back only when the add
        // button is clicked.
        dialog.setData(password);
        dialog.show();
    }


    /**
     * Implemented by the owner. reload follows every database change made here; the other two
     * callbacks follow storing a password.
     */
    public interface KeyActionListener {
        void onMxtPasswordSet();

        void onChatPasswordSet();

        void reload();
    }

    /**
     * Scans from the start and returns the first index whose upper-cased word begins with letter,
     * or -1 if none does; the char is widened to int for the comparison. A row with an empty word
     * makes charAt(0) throw, and the scan runs again on every bind.
     */
    public int findPositionForLetter(int letter) {
        for (int i = 0; i < passwords.size(); i++) {
            if (passwords.get(i).getWord().toUpperCase().charAt(0) == letter)
                return i;
        }
        return -1;
    }

    /**
     * Returns the upper-cased word's first char as an int. An empty word throws.
     */
    public int getSectionChar(int position) {
        return passwords.get(position).getWord().toUpperCase().charAt(0);
    }
}
