/*
 * Wires the three clickable views of the photo popup layout to PhotoPopupWindow.onClick;
 * PhotoPopupWindow calls inject with its inflated content view as the source.
 */
package com.mivador.happygrowup.customview;

import android.view.View;

import butterknife.ButterKnife;

import com.norrarex.R;

public class PhotoPopupWindow$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final PhotoPopupWindow target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from the layout, so the layout must contain all
    // three ids.
    view = finder.findRequiredView(source, R.id.fl_take_photo, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.fl_photo, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tv_cancel, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Nothing to clear, since only click listeners are set and no fields of the target are assigned.
   */
  public static void reset(PhotoPopupWindow target) {
  }
}
