/*
 * Shows an array of names in the platform's single-choice rows and checks only the row whose
 * position matches the index the caller set.
 */
package com.example.noman.doctorsides.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

/**
 * A single-choice list of names that marks the selected one.
 */
public class MyAdapter extends ArrayAdapter<String> {

    /**
     * -1 matches no position, so no row is checked at first. setSelectedIndex does not redraw, so
     * the list must be refreshed to show the change.
     */
    private int selectedIndex = -1;

    public MyAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_list_item_single_choice, items);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
        row.setChecked(position == selectedIndex);
        return row;
    }
}
