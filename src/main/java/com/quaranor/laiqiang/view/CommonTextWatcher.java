/*
 * Ties an input field to a clear button. bind finds the button, makes it empty the field, and
 * attaches a watcher that shows the button only while the field has text.
 */
package com.quaranor.laiqiang.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * 输入框有内容时显示清除按钮，点击清除按钮清空输入框
 */
public class CommonTextWatcher implements TextWatcher {

    private final View mCleanView;

    private CommonTextWatcher(View cleanView) {
        mCleanView = cleanView;
    }

    public static void bind(final EditText editText, int cleanViewId) {
        // The button is looked up from the field's root view, so it must sit in the same view tree
        // as the field.
        View cleanView = editText.getRootView().findViewById(cleanViewId);
        cleanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        CommonTextWatcher watcher = new CommonTextWatcher(cleanView);
        // Run once by hand so the button already matches any text set before binding.
        watcher.afterTextChanged(editText.getText());
        editText.addTextChangedListener(watcher);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        mCleanView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
