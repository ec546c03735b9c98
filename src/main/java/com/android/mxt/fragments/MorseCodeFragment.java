/*
 * Converts text to Morse code and back between two linked EditTexts, and can copy, play or stop
 * playing the Morse field. Each field has a TextWatcher that converts its content with the
 * MorseCoder singleton and writes the result into the other field. The shared isConverting flag
 * keeps that write from converting back again. initData does nothing, so all behaviour is wired in
 * initView.
 */
package com.android.mxt.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.android.mxt.R;
import com.android.mxt.base.TransitionFragment;
import app.util.ClipboardUtils;
import com.android.mxt.utils.MorseCoder;

public class MorseCodeFragment extends TransitionFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Echo guard shared by both watchers. True means the next non-empty edit comes from the user;
     * a converting watcher sets it to false before writing the other field, and that field's
     * watcher finds false, restores true and converts nothing.
     */
    public boolean isConverting = true;

    public EditText textEdit;

    public EditText morseEdit;

    /**
     * Kept as fields so both can be attached in initView after the two EditTexts are found.
     */
    public TextWatcher textWatcher;
    public TextWatcher morseWatcher;


    public MorseCodeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MorseCodeFragment.
     */
    public static MorseCodeFragment newInstance(String param1, String param2) {
        MorseCodeFragment fragment = new MorseCodeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString(ARG_PARAM1);
            String mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frgmt_morse_code;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        textEdit = findView(R.id.text_edit);
        morseEdit = findView(R.id.morse_edit);

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text is skipped entirely, so clearing a field leaves the other field and
                // the flag unchanged.
                if (!TextUtils.isEmpty(editable.toString())) {
                    if (isConverting) {
                        isConverting = false;
                        String s = editable.toString();
                        // The same three strings are passed to decode in morseWatcher, so both
                        // directions use one notation.
                        String convert = MorseCoder.getInstance().encode(s, "/", ".", "-");
                        // setText calls morseWatcher synchronously, and it consumes the false flag
                        // instead of decoding this output.
                        morseEdit.setText(convert);
                    } else {
                        isConverting = true;
                    }
                }
            }
        };

        morseWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable.toString())) {
                    if (isConverting) {
                        isConverting = false;
                        String s = editable.toString();
                        // Input rejected by MorseCoder.isMorseCode is not decoded: a toast shows
                        // and the flag returns to true, so the next edit converts again.
                        if (MorseCoder.isMorseCode(s)) {
                            String string = MorseCoder.getInstance().decode(s, "/", ".", "-");
                            // Synchronously fires textWatcher, which sees false, resets the flag
                            // and does not re-encode.
                            textEdit.setText(string);
                        } else {
                            showToast(getResources().getString(R.string.morse_code_error));
                            isConverting = true;
                        }
                    } else {
                        isConverting = true;
                    }
                }
            }
        };

        textEdit.addTextChangedListener(textWatcher);
        morseEdit.addTextChangedListener(morseWatcher);

        findView(R.id.copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies exactly what the Morse field shows, including text that did not decode.
                String code = morseEdit.getText().toString();
                ClipboardUtils.copy(code);
                showToast(getResources().getString(R.string.success_copy));
            }
        });

        findView(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = morseEdit.getText().toString();
                // Plays the current Morse field through the singleton; stop_send calls stop on the
                // same instance.
                MorseCoder.getInstance().play(code);
            }
        });

        findView(R.id.stop_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MorseCoder.getInstance().stop();
            }
        });
    }
}
