package com.example.noman.doctorsides.ActivityDoctor;

import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;

import com.freedoctorsonline.drsb.R;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one test of a prescription, passed as the row's JSON in the "data" extra (TabTest): its
 * image, or the document placeholder when it has none, and its category, name and date.
 */
public class TestDetailActivity extends ParentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_detail);
        AppCompatImageView ivProfile = findViewById(R.id.ivProfile);
        AppCompatTextView nameTv = findViewById(R.id.nameTv);
        AppCompatTextView testName = findViewById(R.id.testName);
        AppCompatTextView testDate = findViewById(R.id.testDate);
        try {
            // If the extra cannot be parsed, every view keeps its layout default.
            JSONObject dataItem = new JSONObject(getIntent().getStringExtra("data"));
            // spaces in the stored URL are sent as '+', as TabTest.showDetail does
            if (dataItem.optString("testURL").length() > 10)
                Picasso.with(this).load(dataItem.optString("testURL").replace(" ", "+")).into(ivProfile);
            else
                ivProfile.setImageResource(R.drawable.document);

            // Missing fields show as empty text after their label.
            nameTv.setText("Test Category: " + dataItem.optString("testCategory"));
            testName.setText("Test Name: " + dataItem.optString("testName"));
            testDate.setText("Date: " + dataItem.optString("testDate"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
