/*
 * Lets the user write a question and send it to the server. A click on submit checks that the text
 * is 15 to 500 characters, stores it in the question field and starts SubmitQuestionTask, which
 * shows a spinner, posts the question as JSON in the background and, back on the UI thread,
 * reports the outcome and closes the screen on success. The progress dialog and question field are
 * shared between the activity and the task, so the field must be set before the task starts.
 */
package com.renmevan.gav5;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.renmevan.gav5.app.AppController;
import com.renmevan.gav5.ejb.beans.QuestionsDTO;
import com.renmevan.gav5.network.ApiClient;
import com.renmevan.gav5.network.dto.GenericDTO;
import com.renmevan.gav5.network.dto.GenericRespDTO;
import com.renmevan.news.prefs.ApiEndpoint;
import com.renmevan.news.prefs.PrefFile;
import com.renmevan.news.prefs.PrefKey;
import com.renmevan.news.prefs.ResultCode;

public class QuestionFormActivity extends AppCompatActivity implements View.OnClickListener {
	private AdView adView;
	private EditText questionInput = null;
	private ProgressDialog progressDialog;
	/**
	 * Set by onClick before each submit and read by the task on its worker thread.
	 */
	private String question = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Exception Handler
		Thread.setDefaultUncaughtExceptionHandler(
				new Thread.UncaughtExceptionHandler() {
					@Override
					public void uncaughtException(final Thread t, final Throwable e) {
						Log.e("Error", e.getLocalizedMessage(), e);
						AppController.handOn(t, e);
					}
				});

		setContentView(R.layout.activity_question_form);
		setTitle("Ask your question");

		// Initilization
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#045F0E"))
		);
		getSupportActionBar().setStackedBackgroundDrawable(
				new ColorDrawable(this.getResources()
						.getColor(
								android.R.color.transparent
						)
				)
		);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
		adView = (AdView) findViewById(R.id.adView);
		// The listener shows the banner when an ad arrives and hides it on failure, whatever the
		// preference check left it as.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(int reason) {
				adView.setVisibility(View.GONE);
			}

			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdLeftApplication() {
			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();

		// Read preferences
		SharedPreferences prefs = getSharedPreferences(PrefFile.AUTH.getFileName(),
				Context.MODE_PRIVATE);

		// A missing SHOW_BOTTOM_AD_LISTS counts as "true"; the comparison ignores case.
		if (prefs.getString(PrefKey.SHOW_BOTTOM_AD_LISTS.getKey(), "true")
				.equalsIgnoreCase("true")) {
			adView.setVisibility(View.VISIBLE);
			adView.loadAd(adRequest);
		}

		// One dialog serves every submit; the task shows it before sending and dismisses it when
		// the reply is handled.
		progressDialog = new ProgressDialog(this);

		questionInput = (EditText) findViewById(R.id.questionET);
		Button submitQuestion = (Button) findViewById(R.id.submitQuestion);
		submitQuestion.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if ((view.getId()) == (R.id.submitQuestion)) {
			question = questionInput.getText().toString();
			// Both bounds are inclusive: 14 characters shows the toast, 15 or 500 submits, 501 is
			// refused.
			if (question == null || (question.length() >=15 && question.length() <= 500)) {
				// The empty String[] matters: doInBackground casts its argument array to String[],
				// which works because this array is passed through as that type.
				new SubmitQuestionTask(view.getContext()).execute(new String[0]);
			} else {
				Toast.makeText(getApplicationContext(),
						"Question should 15 to 500 characters long",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	/**
	 * Called when returning to the activity
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	/**
	 * Called before the activity is destroyed
	 */
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		// the dialog goes with this window; a submit still running then finds it closed
		progressDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Raw AsyncTask: onPreExecute and onPostExecute run on the UI thread and doInBackground on a
	 * worker thread; the result travels as an Object that is the response String.
	 */
	private class SubmitQuestionTask extends AsyncTask {
		/**
		 * Holds the last parsed reply; set only in handleResponse.
		 */
		GenericRespDTO response = null;
		com.google.gson.Gson gson = new com.google.gson.Gson();
		private Context context;

		@Override
		protected Object doInBackground(Object[] objects) {
			return sendQuestion((String[]) objects);
		}

		@Override
		protected void onPostExecute(Object o) {
			handleResponse((String) o);
		}

		/**
		 * The context is the clicked view's context and is the activity finished on success.
		 */
		public SubmitQuestionTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Please wait..");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}

		/**
		 * The parameters are not used; the text comes from the activity field. A QuestionsDTO is
		 * wrapped in a GenericDTO whose feature is the ASK_QUESTION action name, serialized with
		 * Gson and posted to server_url with the stored USER_UUID, which is null if never saved.
		 */
		protected String sendQuestion(String... params) {
			SharedPreferences prefs = getApplicationContext().getSharedPreferences(
					PrefFile.AUTH.getFileName(), Context.MODE_PRIVATE);
			GenericDTO questionDTO = new GenericDTO();
			questionDTO.setFeature(ApiEndpoint.ASK_QUESTION.getActionName());
			QuestionsDTO questionsDTO = new QuestionsDTO();
			questionsDTO.setQuestion(question);
			questionDTO.setObj(questionsDTO);
			String query = gson.toJson(questionDTO);
			ApiClient client = new ApiClient();
			String respJson =
					client.post(
							getResources().getString(R.string.server_url),
							query,
							prefs.getString(PrefKey.USER_UUID.getKey(), null)
					);

			return respJson;
		}

		/**
		 * Success needs a parsed reply whose status code equals the SUCCESS value ignoring case; a
		 * null reply or status counts as failure. On success the input is cleared and then the
		 * activity closes.
		 */
		protected void handleResponse(String resp) {
			progressDialog.dismiss();
			response = ApiClient.parse(resp);
			if (response == null || response.getStatusCode() == null ||
					!response.getStatusCode().equalsIgnoreCase(
							ResultCode.SUCCESS.getValue())) {
				Toast.makeText(getApplicationContext(),
						"Failed to submit the question. Please try again",
						Toast.LENGTH_LONG).show();
			} else {
				questionInput.setText("");
				Toast.makeText(getApplicationContext(),
						"Success. We will check your question and if it can be answered, you will " +
								"be notified.",
						Toast.LENGTH_LONG).show();
				((Activity) context).finish();
			}
		}
	}
}
