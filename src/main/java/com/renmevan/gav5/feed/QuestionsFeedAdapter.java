/*
 * Shows each question as a platform two-line list row. The question text goes on top, and below it
 * "Answered" or "Pending", chosen by comparing the item's status with the ANSWERED status value.
 */
package com.renmevan.gav5.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renmevan.gav5.ejb.beans.QuestionsDTO;
import com.renmevan.news.prefs.QuestionStatus;

import java.util.List;

/**
 * Lists the user's questions with their status.
 */
public class QuestionsFeedAdapter extends ArrayAdapter<QuestionsDTO> {

    public QuestionsFeedAdapter(Context context, List<QuestionsDTO> questions) {
        // Giving text1 lets the base adapter build or recycle the row, but getView overwrites both
        // lines anyway.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, questions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base row inflates simple_list_item_2 only when nothing is offered for reuse. Any
        // status other than the ANSWERED value, an unknown one included, shows as Pending.
        View row = super.getView(position, convertView, parent);
        QuestionsDTO question = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(question.getQuestion());
        ((TextView) row.findViewById(android.R.id.text2)).setText(
                question.getStatus() == QuestionStatus.ANSWERED.getValue() ? "Answered" : "Pending");
        return row;
    }
}
