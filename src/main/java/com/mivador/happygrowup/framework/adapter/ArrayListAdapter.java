/*
 * Base adapter that keeps its rows in a list and answers BaseAdapter's count, item and id queries
 * from that list, while subclasses build rows in getView with the protected inflater. The list
 * starts empty, so the adapter shows no rows until setList is called.
 */
package com.mivador.happygrowup.framework.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 持有列表数据的基础适配器
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

    protected LayoutInflater inflater;
    private List<T> list = new ArrayList<>();

    public ArrayListAdapter(Activity context) {
        inflater = LayoutInflater.from(context);
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        // The list is kept by reference, so later edits to it reach the adapter but are drawn only
        // after another notifyDataSetChanged. A null list makes getCount throw.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id.
        return position;
    }
}
