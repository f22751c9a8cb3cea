/*
 * The error state waits for a tap, which resets the text and reports this view's id to the
 * callback set by setOnLoadingClick.
 */
package com.quaranor.laiqiang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.quaranor.laiqiang.R;

/**
 * 加载中提示，加载失败时显示错误提示，点击后重新加载
 */
public class LoadingTextView extends TextView {

    public interface CommonLoadClick {
        void onCommonLoadClick(int res_id);
    }

    private CommonLoadClick mLoadClick;

    public LoadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadingClick(CommonLoadClick loadClick) {
        mLoadClick = loadClick;
    }

    public void hiddenLoadingView() {
        setVisibility(View.GONE);
    }

    public void showErrorLoadingView() {
        setVisibility(View.VISIBLE);
        setText(R.string.loading_error);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is removed first, so further taps do nothing until
                // showErrorLoadingView is called again and duplicate reloads cannot start.
                setOnClickListener(null);
                setText(R.string.loading);
                if (mLoadClick != null) {
                    // Passing the view id lets one callback serve several loading views.
                    mLoadClick.onCommonLoadClick(getId());
                }
            }
        });
    }
}
