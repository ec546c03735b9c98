/*
 * Base dialog fragment that applies a fixed style in onCreate, inflates getLayoutId() in
 * onCreateView and, on API 28 and above, lets the dialog window extend into short-edge display
 * cutouts. Once the view exists, initView runs before initData. The fragment dismisses itself on
 * every onPause, so it does not outlive its host going to the background.
 */
package com.android.mxt.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public abstract class BaseDialogFragment extends DialogFragment {
    public Context context;
    public Dialog dialog;

    public abstract void initData();

    public abstract void initView();

    public abstract int getLayoutId();

    public View findView(int id) {
        return findTypedView(id);
    }

    public <T extends View> T findTypedView(int id) {
        // Returns null until onCreateView has produced a view and after that view is destroyed;
        // the cast is unchecked, so the requested type must match.
        return getView() == null ? null : (T) getView().findViewById(id);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, 2131755314);
        context = getContext();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Keeps the created dialog in a field for subclasses.
        dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= 28) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }


        // Inflating against container with attachToRoot false keeps the layout's root parameters
        // without adding it to the container.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }
}
