/*
 * Base screen for the app. onCreate runs setContentLayout, then view injection, then the subclass
 * hooks in a fixed order, and every click is passed to onClickEvent. It also keeps a static list
 * of live activities for finishActivity and reuses one loading dialog. It reports study time using
 * the token and code fields and fills paged lists.
 */
package com.mivador.happygrowup.customview;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.mivador.happygrowup.framework.OkHttpManager;
import com.mivador.happygrowup.framework.adapter.ArrayListAdapter;
import com.mivador.happygrowup.framework.adapter.MyBaseAdapter;
import com.mivador.happygrowup.framework.callback.SimpleImpOnHttpCallBack;
import com.mivador.happygrowup.framework.request.BaseRequest;
import com.mivador.happygrowup.framework.request.RequestMaker;
import com.mivador.happygrowup.beans.NewStudyTimeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有页面的基类
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Filled in onCreate and emptied in onDestroy, so it holds the activities not yet destroyed.
     */
    private static final List<Activity> activities = new ArrayList<>();

    /**
     * Sent with each study-time report as they stand at that moment.
     */
    public String token;
    public String code;

    private ProgressDialog_Loading progressDialog;
    private String studyStudId;
    private String studyCourseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activities.add(this);
        setContentLayout();
        // Must follow setContentLayout, because injection looks up views in the inflated layout.
        ButterKnife.inject(this);
        dealLogicBeforeInitView();
        initView();
        dealLogicAfterInitView();
    }

    /** 设置布局 */
    public abstract void setContentLayout();

    /** 初始化控件前处理数据（如取Intent参数） */
    public abstract void dealLogicBeforeInitView();

    /** 初始化控件 */
    public abstract void initView();

    /** 初始化控件后的逻辑 */
    public abstract void dealLogicAfterInitView();

    /** 点击事件 */
    public abstract void onClickEvent(View view);

    @Override
    public void onClick(View v) {
        onClickEvent(v);
    }

    public ProgressDialog_Loading showProgressDialog(String msg) {
        return showProgressDialog(msg, true);
    }

    public ProgressDialog_Loading showProgressDialog(String msg, boolean cancelable) {
        // One dialog per activity, created on first use and shown again with the new message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog_Loading(this);
        }
        progressDialog.show(msg, cancelable);
        return progressDialog;
    }

    public ProgressDialog_Loading showProgressDialog(String msg, boolean cancelable, boolean canceledOnTouchOutside) {
        ProgressDialog_Loading dialog = showProgressDialog(msg, cancelable);
        // Applied after show, to the shared dialog.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    public void disMissProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** 调接口 */
    public void getNetWorkHttp(BaseRequest baseRequest, OkHttpManager.OnHttpCallBack onHttpCallBack) {
        OkHttpManager.getManager().getHttpData(baseRequest, onHttpCallBack);
    }

    /** 开始学习课程，上报学习时间 */
    public void startStudyTime(String studId, String courseId) {
        // Kept so that endStudyTime reports the same student and course later. Calling
        // endStudyTime first sends these fields while they are still null.
        studyStudId = studId;
        studyCourseId = courseId;
        sendStudyTime();
    }

    /** 结束学习课程，上报学习时间 */
    public void endStudyTime() {
        sendStudyTime();
    }

    private void sendStudyTime() {
        BaseRequest baseRequest = RequestMaker.getInstance().getNewStudyTime(token, code, studyCourseId, studyStudId);
        // The reply is ignored, and nothing waits on or checks the result.
        getNetWorkHttp(baseRequest, new SimpleImpOnHttpCallBack<NewStudyTimeBean>(null) {
            @Override
            public void onSuccessData(NewStudyTimeBean bean, String jsonStr, int code) {
            }
        });
    }

    /** 列表加载第page页数据，第一页替换原数据 */
    public void initListViewData(int page, ListView listView, ArrayListAdapter adapter, List list) {
        // Page 1 replaces the data and reattaches the adapter, while later pages append. For
        // example, page 2 with 10 items grows a 10-item list to 20. For page 2 onward the adapter
        // must already hold a list.
        if (page == 1) {
            adapter.setList(list);
            listView.setAdapter(adapter);
        } else {
            adapter.getList().addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    public void xListViewLoadData(XListView xListView, int pageCount, int page, MyBaseAdapter adapter, List datas) {
        initListViewData(page, xListView, adapter, datas);
    }

    /** 关闭指定类名的页面 */
    public void finishActivity(String className) {
        // Iterates over a copy so the registry can change while activities finish, and finishes
        // every activity whose full class name matches.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().getName().equals(className)) {
                activity.finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activities.remove(this);
    }
}
