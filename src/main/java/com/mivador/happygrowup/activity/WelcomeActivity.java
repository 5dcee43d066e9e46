/*
 * Splash screen that runs a five-second countdown and then opens BrowserActivity. It starts a
 * request for the app picture, and a successful response is saved as JSON in shared preferences.
 * The background is then read from whatever JSON is stored: if it holds at least one entry, the
 * first ad_pic replaces the default background. The countdown tick, the timer's finish and the
 * begin button all lead to showActivity, which cancels the timer before leaving. Umeng analytics
 * sessions are opened and closed in onResume and onPause.
 */
package com.mivador.happygrowup.activity;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.mivador.happygrowup.beans.AppPicBean;
import com.mivador.happygrowup.customview.BaseActivity;
import com.mivador.happygrowup.customview.CircleRotateView;
import com.mivador.happygrowup.framework.callback.SimpleImpOnHttpCallBack;
import com.mivador.happygrowup.framework.request.BaseRequest;
import com.mivador.happygrowup.framework.request.RequestMaker;
import com.mivador.happygrowup.framework.spfs.SharedPrefHelper;
import com.norrarex.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 封面页
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.progress)
    CircleRotateView mProgressBar;
    @InjectView(R.id.bt_begin)
    Button mBtBegin;
    @InjectView(R.id.tv_time)
    TextView mTvTime;

    @InjectView(R.id.default_bg_container)
    FrameLayout defaultBgContainer;
    @InjectView(R.id.net_bg_container)
    ImageView netBgContainer;
    private CountDownTimer countDownTimer;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_main_welcome);
    }

    @Override
    public void dealLogicBeforeInitView() {

    }

    @Override
    public void initView() {
        initData();
    }

    @Override
    public void dealLogicAfterInitView() {
        // The stored value is read right after the request is started, and a fresh response is
        // saved for later reads of the stored picture.
        getAppPic();

        String app_pic = SharedPrefHelper.getInstance().getValue(SharedPrefHelper.app_pic);
        if (!TextUtils.isEmpty(app_pic)) {
            AppPicBean appPicBean = JSONObject.parseObject(app_pic, AppPicBean.class);
            // A record with no data or an empty list leaves the default background visible.
            if (appPicBean.getData() != null && appPicBean.getData().size() > 0) {
                netBgContainer.setVisibility(View.VISIBLE);
                defaultBgContainer.setVisibility(View.GONE);
                Glide.with(this).load(appPicBean.getData().get(0).getAd_pic()).fitCenter().into(netBgContainer);
            }
        }
    }

    @Override
    public void onClickEvent(View view) {

    }

    protected void initData() {
        mBtBegin.setVisibility(View.VISIBLE);
        // Counts down 5000 ms and ticks every 1000 ms.
        countDownTimer = new CountDownTimer(5000, 1000) {

            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {

                // Integer division gives whole seconds left; for example, 1800 ms left gives 1.
                long i = millisUntilFinished / 1000;

                mTvTime.setText(i + "s");
                // Navigation happens on the tick that shows 1s, so it usually comes before
                // onFinish.
                if (i == 1) {
                    showActivity();
                }
            }

            @SuppressLint("SetTextI18n")
            public void onFinish() {
                // Canceling before showActivity keeps the timer from firing again; showActivity
                // cancels it a second time.
                cancel();
                showActivity();
            }
        }.start();
    }

    private void getAppPic() {
        BaseRequest baseRequest = RequestMaker.getInstance().getAppPic();
        getNetWorkHttp(baseRequest, new SimpleImpOnHttpCallBack<AppPicBean>(null) {
            @Override
            public void onSuccessData(AppPicBean data, String jsonStr, int code) {
                SharedPrefHelper.getInstance().setValue(SharedPrefHelper.app_pic, jsonStr);
            }
        });
    }

    @OnClick(R.id.bt_begin)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_begin:
                showActivity();
                break;
        }
    }

    /**
     * Canceling keeps a pending tick or finish from opening BrowserActivity a second time after a
     * button press; finishing removes the splash screen from the back stack.
     */
    private void showActivity() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        BrowserActivity.show(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown if the screen is destroyed before it finishes, so no navigation
        // fires afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
