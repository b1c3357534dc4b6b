/*
 * Hosts a two-tab screen whose tabs each run a whole activity: answered questions in
 * AnswerActivity and the ask form in QuestionFormActivity. onCreate colors the action bar and
 * status bar, builds the tabs on a local activity manager and then restyles each tab's title.
 */
package com.renmevan.gav5;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.renmevan.gav5.app.AppController;

public class ListQuestionsActivity extends AppCompatActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Exception Handler
		Thread.setDefaultUncaughtExceptionHandler(
				new Thread.UncaughtExceptionHandler() {
					@Override
					public void uncaughtException(final Thread t, final Throwable e) {
						// As the process-wide default handler this stays in force after the
						// activity is gone, until another activity installs its own.
						Log.e("Error", e.getLocalizedMessage(), e);
						AppController.handOn(t, e);
					}
				});

		setContentView(R.layout.activity_list_questions);
		setTitle("Ask Alien");

		// Initilization
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#045F0E"))
		);
		// A transparent stacked background leaves the fixed dark green bar color as the only one
		// shown.
		getSupportActionBar().setStackedBackgroundDrawable(
				new ColorDrawable(this.getResources()
						.getColor(
								android.R.color.transparent
						)
				)
		);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Status bar coloring uses window calls that exist only from API 21.
		if(Build.VERSION.SDK_INT >= 21) {
			Window w = getWindow();
			w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			w.setStatusBarColor(
					this.getResources()
							.getColor(
									R.color.notification_bar_color
							)
			);
		}

		TabHost mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// intent tabs run their activities through a local activity manager, set up before any tab is added
		LocalActivityManager tabActivities = new LocalActivityManager(this, false);
		tabActivities.dispatchCreate(null);
		mTabHost.setup(tabActivities);
		// Tag and indicator text are the same string for each tab; the answered tab is added first
		// and so is the one shown at start.
		TabHost.TabSpec answeredTab = mTabHost.newTabSpec("Answered Questions");
		TabHost.TabSpec pendingTab = mTabHost.newTabSpec("Pending Questions");
		answeredTab.setIndicator("Answered Questions");
		answeredTab.setContent(new Intent(this, AnswerActivity.class));
		pendingTab.setIndicator("Pending Questions");
		pendingTab.setContent(new Intent(this, QuestionFormActivity.class));
		mTabHost.addTab(answeredTab);
		mTabHost.addTab(pendingTab);

		// get all tab layouts and set style
		final TabWidget tabWidget = mTabHost.getTabWidget();
		// A tab view without an android.R.id.title TextView keeps its default styling; the rest
		// get white text and the selector background.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			final View tabView = tabWidget.getChildAt(i);
			final TextView tabTitle = (TextView) tabView.findViewById(android.R.id.title);
			if (tabTitle != null) {
				tabTitle.setTextColor(Color.parseColor("#ffffff"));
				tabView.setBackgroundResource(R.drawable.tab_selector_drawable);
			}
		}
	}
}
