package com.example.noman.doctorsides.Files;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the child views of one list row, looked up by numbered resource ids and keyed by each
 * view's tag.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    public Map<String, AppCompatImageView> vhImageViews = new HashMap<>();
    public Map<String, AppCompatTextView> vhTextViews = new HashMap<>();
    public Map<String, AppCompatRatingBar> vhRatingBar = new HashMap<>();
    public Map<String, LinearLayout> vhRelativeLayout = new HashMap<>();


    public View view;

    /**
     * View holder constructor when no data has to be passed or set
     *
     * @param view           View from onCreateViewHolder.inflater.inflate()
     * @param context        The Fill Adapter context
     * @param textViewCount  Number of textView in xml
     * @param imageViewCount Number of imageView in xml
     * @param ratingBarCount Number of ratingBar in xml
     * @param layoutCount    Number of layouts in xml
     */
    public ViewHolder(View view, Context context, int textViewCount, int imageViewCount, int ratingBarCount, int layoutCount) {
        // The row view must reach the superclass first so RecyclerView can track it.
        super(view);
        this.view = view;
        // Each call stops at the first missing numbered id, so the ids for a kind must run from 0
        // with no gaps.
        populateViewMap(context, imageViewCount, "vhImageView_", this.view, vhImageViews, null);
        populateViewMap(context, textViewCount, "vhTextView_", this.view, vhTextViews, null);
        populateViewMap(context, ratingBarCount, "vhRatingBar_", this.view, vhRatingBar, null);
        populateViewMap(context, layoutCount, "vhRelativeLayout_", this.view, vhRelativeLayout, null);

    }

    /**
     * Fills view_map with views whose ids are Id_Non_Unique followed by 0, 1, 2 and so on, keyed
     * by tag. Every found view needs a tag, or getTag().toString() throws. Two views with the same
     * tag leave only the later one in the map. With a non-null answered bundle, every view holding
     * an answer is cast to EditText and made read-only.
     */
    public static <K> void populateViewMap(Context context, int numOfElements, String Id_Non_Unique, View view, Map<String, K> view_map, Bundle answered) {
        for (int i = 0; i < numOfElements; i++) {//taking each element in arguments which has to be populated to map
            // getIdentifier returns 0 when no id by that name exists, for example when
            // "vhTextView_3" is asked for in a layout that has only vhTextView_0 to vhTextView_2.
            int id = context.getResources().getIdentifier(Id_Non_Unique + i, "id", context.getPackageName());
            if (id != 0) {
                View value = view.findViewById(id);
                // An id can exist in the app but not in this row layout, so findViewById may
                // return null; that index is skipped but the loop goes on.
                if (value != null ) {
                    Log.i("view", value.getTag().toString());
                    view_map.put(value.getTag().toString(), (K) value);
                    if (answered != null && answered.getString(value.getTag().toString()) != null) {
                        ((EditText) value).setText(answered.getString(value.getTag().toString()));
                        value.setFocusable(false);
                        Log.i("ARGS(notClear)", "Not Null " + value.getTag().toString());
                    }
                }
            } else {
                Log.i("view", i + "");
                // The first unknown name ends the scan even when numOfElements is larger.
                break;
            }
        }
    }




}
