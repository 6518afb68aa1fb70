/*
 * Holds the post text view, looked up once at construction, and sets its text each time the
 * adapter binds a post text row.
 */
package com.brivitra.patientengagement.testresults.views;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.testresults.R;

public class PostTextViewHolder extends RecyclerView.ViewHolder {
    private final TextView postTextView;

    public PostTextViewHolder(View itemView) {
        super(itemView);
        postTextView = (TextView) itemView.findViewById(R.id.wp_testresults_posttext);
    }

    public void setPostText(String text) {
        postTextView.setText(text);
    }

}
