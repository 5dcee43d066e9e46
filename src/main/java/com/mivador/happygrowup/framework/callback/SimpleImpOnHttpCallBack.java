/*
 * Implements OkHttpManager.OnHttpCallBack so that both outcomes first close an optional progress
 * dialog. A failure is logged and its message is shown as a short toast. A success passes its
 * arguments unchanged to the subclass's onSuccessData.
 */
package com.mivador.happygrowup.framework.callback;

import android.app.Dialog;
import android.util.Log;
import android.widget.Toast;

import com.mivador.happygrowup.framework.OkHttpManager;
import com.norrarex.MainApplication;

public abstract class SimpleImpOnHttpCallBack<T> implements OkHttpManager.OnHttpCallBack<T> {

    Dialog dialog;

    public SimpleImpOnHttpCallBack(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFail(String errMsg, int code) {
        Log.d("ljj", "onFail:errMsg: " + errMsg + "\ncode:" + code);
        // The dialog may be null when the caller shows no progress.
        if (dialog != null) {
            dialog.dismiss();
        }

        showToast(errMsg);
    }

    public void showToast(String msg) {
        Toast.makeText(MainApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(T t, String jsonStr, int code) {
        if (dialog != null) {
            dialog.dismiss();
        }
        onSuccessData(t, jsonStr, code);
    }

    public abstract void onSuccessData(T t, String jsonStr, int code);

}
