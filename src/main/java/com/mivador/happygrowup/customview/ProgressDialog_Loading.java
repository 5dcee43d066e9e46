/*
 * Loading dialog with a single message TextView. The layout is inflated in the constructor, so
 * show and setShowingText can set the text right away. setShowingText shows the dialog when it is
 * hidden and otherwise only replaces the message.
 */
package com.mivador.happygrowup.customview;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norrarex.R;

/**
 * 专门显示一个正在加载的dialog
 */

public class ProgressDialog_Loading extends Dialog {
    TextView textView ;
    private Context mContext;


    public ProgressDialog_Loading(Context context) {
        //Theme_dialog_no_bg,相当于没有背景
        this(context, R.style.Theme_dialog_no_bg);
    }
    public ProgressDialog_Loading(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        initView();
    }

    public void initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_progress_layout, null);
        setContentView(view);
        textView  = view.findViewById(R.id.tv_msg);
    }

    /**
     * 显示
     * @param msg 要显示的内容
     * @param isCancelable 是否允许返回键取消
     */
    public void show(String msg,boolean isCancelable) {
        // Null or empty messages keep whatever text the TextView already has, either from the
        // layout or from an earlier call.
        if (!TextUtils.isEmpty(msg)) {
            textView.setText(msg);
        }
        this.setCancelable(isCancelable);
        if (mContext != null) {
            super.show();
        }
    }

    public void show(String msg) {
        show(msg,true);
    }
    //假如已经显示着了，调用这个方法，当作刷新
    public void setShowingText(String text) {
        setShowingText(text,true);
    }
    /**
     * When the dialog is already showing, the cancelable flag passed here is ignored and only the
     * text changes.
     */
    public void setShowingText(String text,boolean isCancelAble) {
        if (!isShowing()) {
            show(text,isCancelAble);
        }else {
            if (!TextUtils.isEmpty(text)) {
                textView.setText(text);
            }
        }

    }
}
