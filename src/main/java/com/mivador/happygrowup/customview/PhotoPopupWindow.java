/*
 * Bottom-anchored popup offering take photo, pick from album and cancel. The constructor inflates
 * the layout and binds the click handlers. showFromBottom dims the activity window to half alpha,
 * and the dismiss listener restores full alpha, so every way of closing the popup undoes the dim.
 * Choices are reported through OnClickListener, and every click dismisses the popup.
 */
package com.mivador.happygrowup.customview;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norrarex.R;

public class PhotoPopupWindow extends PopupWindow{

    private Activity mActivity;
    /**
     * Optional; when null, the photo buttons only close the popup.
     */
    private OnClickListener listener;
    public PhotoPopupWindow(Activity context) {
        super(context);
        mActivity = context;
        initView(context);
    }
    public void setOnClickListener(OnClickListener listener){
        this.listener= listener;
    }
    private void initView(Context context) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_photo, null);

        // Binds the three button ids to onClick through PhotoPopupWindow$$ViewInjector.
        ButterKnife.inject(this,inflate);

        setContentView(inflate);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(null);
        this.setTouchable(true);
        // Runs on every dismissal, including dismiss() from onClick, so it is the one place the
        // dim from showFromBottom is undone.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1);
            }
        });
    }

    @OnClick({R.id.fl_take_photo, R.id.fl_photo,R.id.tv_cancel})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_take_photo:
                //拍照
                if(listener != null)
                listener.OnClickTakePhoto();
                dismiss();
                break;
            case R.id.fl_photo:
                //相册
                if(listener != null)
                listener.OnClickPhoto();
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            default:
                //其余位置
                dismiss();
                break;
        }
    }

    /**
     * Alpha applies to the whole activity window; 1 is fully opaque, and 0.5 as used by
     * showFromBottom shows the content at half strength.
     */
    private void setBackgroundAlpha(float bgAlpha) {
        if (mActivity != null) {
            WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
            lp.alpha = bgAlpha;
            mActivity.getWindow().setAttributes(lp);
        }
    }
    public void showFromBottom() {
        // Does nothing without an activity, since both the anchor view and the dimmed window come
        // from it.
        if (mActivity != null) {
            //防止虚拟软键盘被弹出菜单遮住
            this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            setBackgroundAlpha(0.5f);
        }
    }
    public interface OnClickListener{
        void OnClickTakePhoto();
        void OnClickPhoto();
    }
}
