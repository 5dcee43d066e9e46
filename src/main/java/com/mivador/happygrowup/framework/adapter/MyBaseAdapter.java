/*
 * Adapter for paged lists; it adds nothing to ArrayListAdapter, so subclasses still implement
 * getView.
 */
package com.mivador.happygrowup.framework.adapter;

import android.app.Activity;

/**
 * 分页列表使用的适配器，列表逻辑在 ArrayListAdapter 中
 */
public abstract class MyBaseAdapter<T> extends ArrayListAdapter<T> {

    public MyBaseAdapter(Activity context) {
        super(context);
    }
}
