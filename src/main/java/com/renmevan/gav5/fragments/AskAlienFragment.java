/*
 * Lists the user's earlier questions and lets them ask a new one. Each onResume builds a fresh
 * list and adapter, attaches an item click handler and starts LoadQuestionsTask, which shows a
 * spinner, posts a load-questions request with the stored user ID on a background thread, and then
 * on the main thread appends the returned questions and redraws the list. Tapping an answered
 * question opens its answer directly if its ID is in the stored set of paid question IDs, and
 * otherwise opens the paid-answer screen; taps on other questions do nothing. The ask button opens
 * the question form.
 */
package com.renmevan.gav5.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.renmevan.gav5.AnswerActivity;
import com.renmevan.gav5.QuestionFormActivity;
import com.renmevan.gav5.QuestionTabContentAnsweredActivityExp;
import com.renmevan.gav5.R;
import com.renmevan.news.prefs.ApiEndpoint;
import com.renmevan.news.prefs.PrefFile;
import com.renmevan.news.prefs.PrefKey;
import com.renmevan.news.prefs.QuestionStatus;
import com.renmevan.news.prefs.ResultCode;
import com.renmevan.gav5.ejb.beans.QuestionsDTO;
import com.renmevan.gav5.feed.QuestionsFeedAdapter;
import com.renmevan.gav5.network.ApiClient;
import com.renmevan.gav5.network.dto.GenericDTO;
import com.renmevan.gav5.network.dto.GenericRespDTO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;

public class AskAlienFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = AskAlienFragment.class.getSimpleName();

    private ListView listView = null;
    /**
     * Replaced on each onResume; the adapter, the item click handler and handleResponse must all
     * share this one instance for appended questions to appear and to match tapped positions.
     */
    private List<QuestionsDTO> questions = null;
    private QuestionsFeedAdapter adapter = null;

    /**
     * Shown by LoadQuestionsTask and closed either when its result arrives or when the view is
     * destroyed.
     */
    private ProgressDialog progressDialog = null;

    private SharedPreferences preferences = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_askalien, container, false);

        progressDialog = new ProgressDialog(getActivity());

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Ask Alien");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#045F0E")));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setStackedBackgroundDrawable(new
                ColorDrawable(getResources().getColor(android.R.color.transparent)));

        // Kept for the item click handler, which reads the paid question IDs from it.
        preferences = view.getContext().getSharedPreferences(PrefFile.AUTH.getFileName(), Context.MODE_PRIVATE);

        progressDialog = new ProgressDialog(getActivity());

        listView = (ListView) view.findViewById(R.id.list);

        Button askAlienBtn = (Button) view.findViewById(R.id.askAlienBtn);
        askAlienBtn.setOnClickListener(this);

        return view;
    }

    /**
     * Relies on the adapter built in onResume; called after handleResponse so the appended items
     * are drawn.
     */
    private void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Success is a non-null status code equal to the success value, compared without case. Its obj
     * is written back to JSON with Jackson and read by Gson into QuestionsDTO objects; a null or
     * empty list prompts the user to ask, while a null reply, another status or any parse error
     * shows the common error message.
     */
    private void handleResponse(GenericRespDTO genericRespDTO) {
        if (genericRespDTO != null) {
            String statusCode = genericRespDTO.getStatusCode();
            if (statusCode != null && statusCode.equalsIgnoreCase(ResultCode.SUCCESS.getValue())) {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                ObjectWriter ow;
                String objectString;
                ObjectMapper mapper = new ObjectMapper();
                ow = mapper.writer().withDefaultPrettyPrinter();

                try {
                    // The anonymous TypeToken subclass keeps the element type, so Gson builds
                    // QuestionsDTO objects rather than generic maps.
                    Type listType = new com.google.gson.reflect.TypeToken<List<QuestionsDTO>>() {
                    }.getType();

                    objectString = ow.writeValueAsString(genericRespDTO.getObj());
                    List<QuestionsDTO> qs = gson.fromJson(objectString, listType);

                    if (qs != null && qs.size() > 0) {
                        // Appending is enough because the list was emptied by onResume, so a
                        // reload after returning from another screen does not duplicate entries.
                        questions.addAll(qs);
                    } else {
                        Toast.makeText(getActivity(), "You don't have any previous questions. Please click the button below to start asking a question", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getResources().getString(R.string.common_error), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.common_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.common_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.askAlienBtn) {
            startActivity(new Intent(getActivity(), QuestionFormActivity.class));
        }
    }

    @Override
    public void onDestroyView() {
        // Closing here keeps the dialog from outliving the view it was shown over.
        progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new list on every resume means questions asked in the form appear once the screen
        // comes back.
        questions = new ArrayList<QuestionsDTO>();

        adapter = new QuestionsFeedAdapter(getActivity(), questions);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes straight into this list, which holds because the adapter
                // was given the same list.
                QuestionsDTO item = questions.get(position);

                //only allow the question to be opened if it is answered
                if (item.getStatus() == QuestionStatus.ANSWERED.getValue()) {
                    Set<String> paidQuestions = preferences.getStringSet(PrefKey.PAID_QUESTION_ID.getKey(), null);
                    // IDs are stored as text, so an ID of 42 matches the entry "42".
                    if (paidQuestions != null && paidQuestions.contains("" + item.getId())) {//question already paid for, so show the answer directly
                        Intent i = new Intent(getActivity(), AnswerActivity.class);
                        i.putExtra("answer", item.getAnswer());
                        startActivity(i);
                    } else {
                        // The paid screen gets the question's ID, text, amount as a string and
                        // purchase SKU.
                        Intent i = new Intent(getActivity(), QuestionTabContentAnsweredActivityExp.class);
                        i.putExtra("questionId", item.getId());
                        i.putExtra("question", item.getQuestion());
                        i.putExtra("amount", item.getAmount() + "");
                        i.putExtra("sku", item.getInAppSKU());
                        startActivity(i);
                    }
                }

            }
        });

        // Started only after the list and adapter exist, because handleResult appends to the list
        // and refreshes the adapter.
        new LoadQuestionsTask().execute();
    }

    private class LoadQuestionsTask extends AsyncTask<String, Void, String> {

        GenericRespDTO response = null;

        com.google.gson.Gson gson = new com.google.gson.Gson();

        // Taken on the main thread while the fragment is attached, for the background request.
        Context context = getActivity();

        @Override
        protected String doInBackground(String... strings) {
            return fetchQuestions(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            // The reply to a screen that was left is dropped; its dialog closed with its view.
            if (isAdded()) {
                handleResult(result);
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the spinner is up while the
            // request is in flight.
            progressDialog.setMessage("Loading..");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        /**
         * Runs on the background thread; builds a request naming the load-questions feature with
         * an empty QuestionsDTO, serialises it with Gson and posts it to the server URL with the
         * stored user ID, or null if none is stored.
         */
        protected String fetchQuestions(String... strings) {
            SharedPreferences authPrefs = context.getSharedPreferences(PrefFile.AUTH.getFileName(), Context.MODE_PRIVATE);

            GenericDTO gdto = new GenericDTO();
            gdto.setFeature(ApiEndpoint.LOAD_QUESTION_DATA.getActionName());
            gdto.setObj(new QuestionsDTO());

            String json = gson.toJson(gdto);

            ApiClient client = new ApiClient();
            return client.post(context.getString(R.string.server_url), json, authPrefs.getString(PrefKey.USER_UUID.getKey(), null));

        }

        protected void handleResult(String result) {
            // Dismissed first so the spinner closes whatever the reply turns out to be.
            progressDialog.dismiss();

            response = ApiClient.parse(result);

            handleResponse(response);
            refreshList();
        }

    }

}
