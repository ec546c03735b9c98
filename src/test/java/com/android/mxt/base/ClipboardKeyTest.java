package com.android.mxt.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;

import app.util.AppUtils2;
import app.util.ClipboardUtils;
import app.util.CryptoUtils2;
import app.util.StorageHelper;

import com.android.mxt.R;
import com.android.mxt.act.HtmlActivity;
import com.android.mxt.config.HawkEnum;
import com.android.mxt.db.tables.Password;
import com.android.mxt.db.tables.PasswordDao;
import com.android.mxt.so.SystemNative;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import database.DbManager;

/**
 * A key shared as encrypted text inside &lt;Mxt&gt; is offered for import when a screen resumes, and
 * saving it stores it in the password table.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipboardKeyTest {

    @Test
    public void sharedKeyOnClipboardIsOfferedAndSaved() throws Exception {
        StorageHelper.put(HawkEnum.POLICY.getDetail(), true);
        Password shared = new Password();
        shared.setName("mail");
        shared.setAlias("work");
        shared.setPassword("s3cret");
        String encrypted = CryptoUtils2.encrypt(new Gson().toJson(shared),
                SystemNative.getShareKey(AppUtils2.getContext()));
        ClipboardUtils.copyText("shared key\n<Mxt>" + encrypted + "</Mxt>");

        Intent intent = new Intent(AppUtils2.getContext(), HtmlActivity.class).putExtra("OPEN_DATA", "about:blank");
        Robolectric.buildActivity(HtmlActivity.class, intent).setup();
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        Dialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertNotNull(dialog);
        assertNull(ClipboardUtils.getClipboardText());

        dialog.findViewById(R.id.dialog_negative).performClick();
        PasswordDao dao = DbManager.getInstance().getDaoSession().getPasswordDao();
        assertEquals(1, dao.queryBuilder().where(PasswordDao.Properties.Name.eq("mail"),
                PasswordDao.Properties.Password.eq("s3cret")).count());
    }
}
