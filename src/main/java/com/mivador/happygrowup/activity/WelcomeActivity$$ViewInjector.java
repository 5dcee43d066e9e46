/*
 * Binds WelcomeActivity's views by id into its fields and routes begin-button clicks to
 * target.onClick. Each lookup goes through findRequiredView, so every listed id must exist in the
 * inflated layout. reset sets all five view fields back to null, but the click listener on the
 * button stays attached.
 */
package com.mivador.happygrowup.activity;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mivador.happygrowup.customview.CircleRotateView;
import com.norrarex.R;

public class WelcomeActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.mivador.happygrowup.activity.WelcomeActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgressBar'");
    target.mProgressBar = (CircleRotateView) view;
    // The button is both stored in mBtBegin and given a listener, as its description string says.
    view = finder.findRequiredView(source, R.id.bt_begin, "field 'mBtBegin' and method 'onClick'");
    target.mBtBegin = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    target.mTvTime = (TextView) finder.findRequiredView(source, R.id.tv_time, "field 'mTvTime'");
    view = finder.findRequiredView(source, R.id.default_bg_container, "field 'defaultBgContainer'");
    target.defaultBgContainer = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.net_bg_container, "field 'netBgContainer'");
    target.netBgContainer = (ImageView) view;
  }

  public static void reset(com.mivador.happygrowup.activity.WelcomeActivity target) {
    target.mProgressBar = null;
    target.mBtBegin = null;
    target.mTvTime = null;
    target.defaultBgContainer = null;
    target.netBgContainer = null;
  }
}
