/*
 * Fragment base that inflates a layout chosen by the subclass, hands the inflated root to
 * initView, and forwards loading-dialog and list-paging calls to the hosting BaseActivity. Network
 * requests go through OkHttpManager via getNetWorkHttp, which keeps the returned Call so that
 * onDestroyView can cancel it when the view is torn down.
 */
package com.mivador.happygrowup.customview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivador.happygrowup.framework.OkHttpManager;
import com.mivador.happygrowup.framework.adapter.MyBaseAdapter;
import com.mivador.happygrowup.framework.request.BaseRequest;

import java.util.List;

import okhttp3.Call;

public abstract class BaseFragment extends Fragment {
    public View view;
    /**
     * Set in onCreateView, so the dialog and paging helpers must not be called before the view has
     * been created.
     */
    BaseActivity baseActivity;
    /**
     * Holds only the most recent request; each getNetWorkHttp call replaces it, so onDestroyView
     * cancels that one alone.
     */
    Call call;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host activity must be a BaseActivity; any other host fails this cast.
        baseActivity= (BaseActivity) getActivity();
        int resId = findViewResId();
        if (resId != 0) {
            // Inflated without a parent, so layout_* attributes on the layout root are not
            // applied; when resId is 0 nothing is inflated, initView is skipped and null is
            // returned.
            view = inflater.inflate(resId, null);
            initView(view);
        }
        return view;
    }

    /**
     * 初始化控件，需要做使用findviewbyid的将其放在该方法中
     */
    public abstract void initView(View view);
    /**
     * 找到布局文件id，使用这个方法返回id，返回0时不加载布局
     */
    public abstract int findViewResId();

    /** 显示加载提示*/
    public ProgressDialog_Loading showProgressDialog(String message) {
        return baseActivity.showProgressDialog(message);
    }
    public ProgressDialog_Loading showProgressDialog(String message, boolean cancelable) {
        return baseActivity.showProgressDialog(message,cancelable);
    }

    public void disMissProgressDialog() {
        baseActivity.disMissProgressDialog();
    }
    /** xlist控件加载数据，把需要的控件和类穿进来就可以了，返回的数据会放在datas里*/
    public void xListViewLoadData(XListView xListView, int pageCount, int page, MyBaseAdapter adapter, List datas) {
        baseActivity.xListViewLoadData(xListView,pageCount,page,adapter,datas);
    }
    /**
     *
     * @param request 自己新建的request子类
     * @param httpCallBack 接口回调
     */
    public void getNetWorkHttp (BaseRequest request, OkHttpManager.OnHttpCallBack httpCallBack){
        call = OkHttpManager.getManager().getHttpData(request,httpCallBack);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (call != null) {
            call.cancel();
        }
    }
}
