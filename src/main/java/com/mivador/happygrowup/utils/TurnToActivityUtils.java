/*
 * Static helpers that build explicit intents to start activities, optionally carrying a
 * Serializable extra, and swap which fragment is visible in one container. For fragment switching,
 * the caller owns the transaction and keeps the returned fragment as its new current one.
 */
package com.mivador.happygrowup.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;

import com.mivador.happygrowup.customview.BaseFragment;

import java.io.Serializable;

public class TurnToActivityUtils {
    /**
     * Extra key used by turnToActivityWithData, so receivers must read the bean with this same
     * key.
     */
    public static final String data_flag="data_flag";

    public static void turnToActivity(Context context,Class activity){
        Intent intent=new Intent();
        intent.setClass(context,activity);
        context.startActivity(intent);
    }

    public static void turnToActivityWithData(Context context,Class activity,Serializable bean){
        Intent intent=new Intent();
        intent.putExtra(data_flag,bean);
        intent.setClass(context,activity);
        context.startActivity(intent);
    }
    /**
     * 打开相关的activity返回result码
     *
     * @param mContext   上下文
     * @param toActivity start跳转
     * @param requestCode
     * @param bean  传递数据
     */
    public static void turnToNormalActivityForResult(Activity mContext, Class<?> toActivity, int requestCode, Serializable bean) {
        Intent intent = new Intent();
        intent.setClass(mContext, toActivity);
        // A null bean adds no extra, and this method uses the key "bean" instead of data_flag.
        if (bean != null) {
            intent.putExtra("bean", bean);
        }
        mContext.startActivityForResult(intent, requestCode);
    }
    /**
     * 切换fragment
     * @param layout_id
     * @param currFragment 当前
     * @param chooseFragment 要切换
     * @param ft
     * @return
     */
    public static BaseFragment changFragment(int layout_id, BaseFragment currFragment, BaseFragment chooseFragment, FragmentTransaction ft) {
        // Choosing the fragment already shown changes nothing and commits nothing, and the chosen
        // fragment is returned either way.
        if (currFragment != chooseFragment) { //如果选择的界面不为显示界面
            if (currFragment != null && currFragment.isAdded()) { //当前界面不为空并且当前界面已经添加隐藏
                ft.hide(currFragment);
            }
            if (chooseFragment.isAdded()) {  //若选择界面已添加
                ft.show(chooseFragment);
            } else { //若选择界面未添加
                ft.add(layout_id, chooseFragment);
            }
            // The commit is allowed after state is saved, so the change may then be lost on
            // restore.
            ft.commitAllowingStateLoss();
        }
        return chooseFragment;

    }
}
