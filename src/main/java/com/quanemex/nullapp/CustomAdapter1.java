/*
 * Binds a list of ListModel1 events to rows of the upcoming list. It reuses recycled row views and
 * sends each row's tap back to the UpcomingActivity that owns the list. The adapter holds the same
 * list object that it was given, and it reads sizes and items from that list on every call.
 */
package com.quanemex.nullapp;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The adapter of the upcoming list: one row an event from its ListModel1. A tap on a row hands
 * its position to UpcomingActivity.onItemClick.
 */
public class CustomAdapter1 extends BaseAdapter {

    UpcomingActivity activity;
    ArrayList<ListModel1> data;
    LayoutInflater inflater;

    public CustomAdapter1(UpcomingActivity activity, ArrayList<ListModel1> data, Resources res) {
        this.activity = activity;
        this.data = data;
        // The inflater comes from the activity's context, so rows are inflated with the activity's
        // theme.
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, because the rows have no stable ids of their own.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled view is reused as it is, and every text field below is overwritten, so no
        // text from an earlier event is left behind.
        if (row == null)    row = inflater.inflate(R.layout.upcoming_list_row, parent, false);

        ListModel1 listModel = data.get(position);
        ((TextView) row.findViewById(R.id.upcoming_row_name)).setText(listModel.getSessionName());
        ((TextView) row.findViewById(R.id.upcoming_row_chapter)).setText(listModel.getChapterName());
        ((TextView) row.findViewById(R.id.upcoming_row_time)).setText(listModel.getSessionStartDate() + " to " + listModel.getSessionEndDate());
        ((TextView) row.findViewById(R.id.upcoming_row_registrationCount)).setText("Registered: " + listModel.getRegistrationCount());

        // A new listener is set on every bind, so a recycled row reports its current position and
        // not the one it was first built for.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onItemClick(position);
            }
        });
        return row;
    }
}
