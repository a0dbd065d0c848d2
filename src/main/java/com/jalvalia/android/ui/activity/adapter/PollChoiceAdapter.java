/*
 * Array adapter that shows each PollChoiceModel row as its text in list_poll_choice_item. It reads
 * from the list it was given rather than a copy, so the activity's changes to that list or its
 * rows appear after notifyDataSetChanged. It also holds the single-choice index that the activity
 * writes on a tap and reads on submit.
 */
package com.jalvalia.android.ui.activity.adapter;

import com.google.common.base.Strings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalvalia.android.api.impl.Poll;
import com.jalvalia.android.ui.activity.PollChoiceModel;
import com.jalvalia.sdk.R;


import java.util.ArrayList;
import java.util.List;

public class PollChoiceAdapter extends ArrayAdapter<PollChoiceModel> {

    private final Object mLock = new Object();
    private List<PollChoiceModel> data;
    private Context context;
    public LayoutInflater mInflater;
    private List<PollChoiceModel> origitems;
    private final List<Integer> mSelectedItems = new ArrayList<Integer>();
    /**
     * -1 means nothing has been picked. The activity checks for a negative value before
     * submitting.
     */
    public int mSelectedIndex = -1;
    public Poll pollItem;

    public static class ViewHolder {
        public TextView poll_choice_name;
    }

    public PollChoiceAdapter(Context context, int layoutResourceId, List<PollChoiceModel> data,Poll item) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.data = data;
        mInflater = LayoutInflater.from(context);
        this.origitems = new ArrayList<PollChoiceModel>();
        pollItem = item;
    }

    public int getCheckedItemCount() {
        return mSelectedItems.size();
    }

    /**
     * Count and lookup go through the stored list under mLock. With a null list the count is 0 and
     * getItem returns null.
     */
    public int getCount() {
        synchronized(mLock) {
            return data != null ? data.size() : 0;
        }
    }

    public PollChoiceModel getItem(int position) {
        synchronized(mLock) {
            return data != null ? data.get(position) : null;
        }
    }

    public List<Integer> getSelectedItems() {
        return mSelectedItems;
    }

    public View getView(int position, View row, ViewGroup parent) {
        PollChoiceModel item;
        synchronized(mLock) {
            item = data.get(position);
        }

        ViewHolder holder;
        // Recycled rows reuse the holder kept in their tag instead of searching the view tree
        // again.
        if(row == null) {
            row = mInflater.inflate(R.layout.list_poll_choice_item,null);
            holder = new ViewHolder();
            holder.poll_choice_name = (TextView)row.findViewById(R.id.poll_choice_name);
            row.setTag(holder);
        } else {
            holder = (ViewHolder)row.getTag();
        }

        if (item != null) {
            pollItem.getType().name();
            if (!Strings.isNullOrEmpty(item.getText())) {
                holder.poll_choice_name.setText(item.getText());
            } else {
                // Cleared explicitly so a recycled row does not keep the text of the choice it
                // showed before.
                holder.poll_choice_name.setText("");
            }
        }

        return row;
    }

    public int getmSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * No range check is made. The position comes from the list's own click callback.
     */
    public void selectIndex(int position) {
        mSelectedIndex = position;
    }
}
