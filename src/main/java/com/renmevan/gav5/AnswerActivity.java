/*
 * Displays the "answer" intent extra as the screen's content, in a single padded TextView.
 */
package com.renmevan.gav5;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the answer handed over in the "answer" extra.
 */
public class AnswerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView answer = new TextView(this);
        // These values are in pixels, not density-independent units.
        answer.setPadding(24, 24, 24, 24);
        answer.setText(getIntent().getStringExtra("answer"));
        setContentView(answer);
    }
}
