/*
 * Connects ShareActivity to its layout: it finds each required view in source, stores it in the
 * matching field, and attaches click listeners. Every listener forwards to target.onClick, which
 * switches on the view id. reset clears the stored view fields, but the listeners set on the views
 * stay in place.
 */
package com.mivador.happygrowup.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.norrarex.R;

public class ShareActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.mivador.happygrowup.activity.ShareActivity target, Object source) {
    View view;
    // The description string names the field and method bound to this view; findRequiredView uses
    // it when reporting a missing view.
    view = finder.findRequiredView(source, R.id.img_back, "field 'mImgBack' and method 'onClick'");
    target.mImgBack = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // The checkbox is only stored, not given a listener, because ShareActivity.initView attaches
    // its own change listener.
    target.mCbTeacher = (CheckBox) finder.findRequiredView(source, R.id.chkTeacher, "field 'mCbTeacher'");
    view = finder.findRequiredView(source, R.id.share_mp3, "field 'imgMP3'");
    target.imgMP3 = (ImageView) view;
    view = finder.findRequiredView(source, R.id.share_video, "field 'mVideoView'");
    target.mVideoView = (VideoView) view;
    view = finder.findRequiredView(source, R.id.iv_share_timeline, "method 'onClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_share_session, "method 'onClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.bt_publish_and_share, "method 'onClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Only the view fields are cleared; the activity's other state is left as it is.
   */
  public static void reset(com.mivador.happygrowup.activity.ShareActivity target) {
    target.mImgBack = null;
    target.mCbTeacher = null;
    target.imgMP3 = null;
    target.mVideoView = null;
  }
}
