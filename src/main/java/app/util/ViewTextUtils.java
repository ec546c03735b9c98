/*
 * Fills views with text from TextViewBean entries and converts HTML strings to Spanned. setTexts
 * finds each bean's view in a Fragment, Activity or Dialog by resource id, then sets text and hint
 * according to the view's type.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.mxt.beans.TextViewBean;
import com.android.mxt.views.FunctionButton;
import com.android.mxt.views.SwitchView;

import java.util.List;

public class ViewTextUtils {
    /**
     * Null or empty input gives null, which TextView.setText shows as empty text. From Nougat the
     * legacy mode flag is passed explicitly; older versions use the single-argument call.
     */
    public static Spanned toSpanned(String htmlText) {
        if (TextUtils.isEmpty(htmlText)) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(htmlText);
        }
    }

    /**
     * Only a ViewGroup parent can remove the view; any other parent leaves it attached. Any
     * exception is logged and swallowed.
     */
    public static void removeFromParent(View view) {
        try {
            if (view != null && view.getParent() != null) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                } else if (view.getParent() instanceof ViewParent) {
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void setTexts(Object owner, List<TextViewBean> bindings) {
        if (bindings != null && bindings.size() > 0) {
            for (TextViewBean bean : bindings) {
                View subView = null;
                if (owner instanceof Fragment) {
                    // getView is null before the fragment's view exists or after it is destroyed,
                    // so setTexts must be called while that view is alive.
                    subView = ((Fragment)owner).getView().findViewById(bean.getResId());
                } else if (owner instanceof Activity) {
                    subView = ((Activity)owner).findViewById(bean.getResId());
                } else if(owner instanceof Dialog) {
                    subView = ((Dialog)owner).findViewById(bean.getResId());
                }
                if (subView != null) {
                    // Any TextView, including its subclasses, takes this branch and gets
                    // HTML-parsed text and hint.
                    if (subView instanceof TextView) {
                        TextView textView = (TextView) subView;
                        textView.setText(toSpanned(bean.getText()));
                        textView.setHint(toSpanned(bean.getHint()));
                    } else if (subView instanceof FunctionButton) {
                        // These custom views receive the raw strings rather than Spanned, through
                        // their own setters.
                        FunctionButton btn = ((FunctionButton)subView);
                        btn.setTitle(bean.getText());
                        btn.setDesc(bean.getHint());
                    } else if (subView instanceof SwitchView) {
                        SwitchView sw = (SwitchView)subView;
                        sw.setTitle(bean.getText());
                        sw.setContentHint(bean.getHint());
                    } else if (subView instanceof RadioButton) {
                        ((RadioButton)subView).setText(bean.getText());
                    } else if(subView instanceof CheckBox) {
                        ((CheckBox)subView).setText(bean.getText());
                    }
                }
            }
        }
    }
}
