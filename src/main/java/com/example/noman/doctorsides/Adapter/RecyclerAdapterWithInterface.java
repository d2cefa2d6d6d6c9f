package com.example.noman.doctorsides.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.example.noman.doctorsides.Files.FillAdapter;
import com.example.noman.doctorsides.Files.ViewHolder;

import java.util.List;

/**
 * Shows the caller's list (kept by reference) in rows of one layout; each row's numbered views
 * are gathered by a ViewHolder and filled by the FillAdapter.
 */
public class RecyclerAdapterWithInterface extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Upper bounds only: the ViewHolder stops at the first numbered id a row does not have.
    private static final int MAX_VIEWS = 20;

    private final Context context;
    private final List<?> list;
    private final int layout;
    private final FillAdapter fill;

    public RecyclerAdapterWithInterface(Context context, List<?> list, int layout, FillAdapter fill) {
        this.context = context;
        // The list is kept by reference, so the caller's changes show after a notify call.
        this.list = list;
        this.layout = layout;
        this.fill = fill;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent's layout params but not attached, because the RecyclerView
        // attaches the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false), context,
                MAX_VIEWS, MAX_VIEWS, MAX_VIEWS, MAX_VIEWS);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // All binding is the caller's. The position indexes the caller's list.
        fill.setonBindRecyclerView(holder, position);
    }

    @Override
    public int getItemCount() {
        // The count follows the list as it is at that moment.
        return list.size();
    }
}
