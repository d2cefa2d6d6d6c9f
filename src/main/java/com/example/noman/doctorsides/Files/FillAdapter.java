package com.example.noman.doctorsides.Files;

import android.support.v7.widget.RecyclerView;

/**
 * Binds one row of a RecyclerAdapterWithInterface list.
 */
public interface FillAdapter {

    /**
     * position indexes the adapter's list. This is called again whenever a holder is recycled for
     * another row.
     */
    void setonBindRecyclerView(RecyclerView.ViewHolder holder, int position);
}
