/*
 * Callback contract that reports which list row was clicked, by its position.
 */
package com.example.noman.doctorsides.Files;

public interface clickRecyclerView {
    void clickOnRecycerView(int position);
}
