/*
 * Centered popup with two share buttons that hand the Share given at construction to OpenBuilder,
 * using session sharing for one and timeline sharing for the other. show dims the activity window
 * to 0.7 alpha before displaying it, and the dismiss listener restores full alpha, so each close
 * undoes the dim. Any button tap starts the share with this class as the OpenBuilder callback and
 * then dismisses the popup.
 */
package com.mivador.happygrowup.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.mivador.happygrowup.open.bean.Share;
import com.mivador.happygrowup.open.factory.OpenBuilder;
import com.norrarex.R;

public class ShareView extends PopupWindow implements View.OnClickListener, OpenBuilder.Callback {
    private Activity mActivity;
    private Share mShare;

    public ShareView(Activity context,Share share) {
        super(context);
        mActivity = context;
        mShare=share;
        initView(context);
    }
   public void show(){
       if (mActivity != null) {
           setBackgroundAlpha(0.7f);
           showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
       }
   }

    /**
     * Public so callers can change the dim; 1 restores the window, and 0.7 is the level show uses.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        if (mActivity != null) {
            WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
            lp.alpha = bgAlpha;
            mActivity.getWindow().setAttributes(lp);
        }
    }

    private void initView(Context context) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.share_view, null);
        inflate.findViewById(R.id.wechat).setOnClickListener(this);
        inflate.findViewById(R.id.wechat_circle).setOnClickListener(this);
        setContentView(inflate);
        this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setTouchable(true);
        this.setAnimationStyle(R.style.Popup_Animation_PushUpDown);
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Both cases build a fresh OpenBuilder for the stored activity and send the same mShare
        // object.
        switch (v.getId()) {
            case R.id.wechat:
                OpenBuilder.with(mActivity)
                        .useWechat("WECHAT_APP_ID_PLACEHOLDER")
                        .shareSession(mShare,this);
                break;
            case R.id.wechat_circle:
                OpenBuilder.with(mActivity)
                        .useWechat("WECHAT_APP_ID_PLACEHOLDER")
                        .shareTimeLine(mShare, this);
                break;
            default:
                break;
        }
        // Runs for every click, including ids not handled above, so the popup closes as soon as
        // sharing starts.
        dismiss();
    }

    @Override
    public void onActionSuccess() {

    }

    @Override
    public void onActionFailed() {

    }

}
