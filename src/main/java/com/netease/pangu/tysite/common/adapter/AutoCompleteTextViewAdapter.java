/*
 * Feeds an AutoCompleteTextView dropdown from the public list mList. getView draws each entry in
 * the platform's one-line dropdown layout. The filter never narrows the list, so whatever the
 * caller has put in mList is offered, whatever was typed.
 */
package com.netease.pangu.tysite.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入框下拉提示（如帐号的邮箱后缀）。提示内容由调用方直接填进 mList 再 notifyDataSetChanged，
 * 过滤时原样给出 mList 的全部内容。
 */
public class AutoCompleteTextViewAdapter extends BaseAdapter implements Filterable {
    /**
     * The list is public and mutable; callers edit it directly and then call notifyDataSetChanged,
     * because the adapter keeps no copy of its own.
     */
    public List<String> mList = new ArrayList<String>();
    private Context mContext;
    private Filter mFilter;

    public AutoCompleteTextViewAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A view is inflated only when no recycled one is offered; the cast below relies on
            // the root of simple_dropdown_item_1line being a TextView.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        ((TextView) convertView).setText(mList.get(position));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // The filter is created on first use and reused after that.
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    // The typed constraint is ignored and the results are a snapshot of mList;
                    // publishResults reads only the count, never the values.
                    List<String> copy = new ArrayList<String>(mList);
                    results.values = copy;
                    results.count = copy.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // A non-empty list refreshes the dropdown, while an empty one marks the data
                    // as invalidated.
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
        return mFilter;
    }
}
