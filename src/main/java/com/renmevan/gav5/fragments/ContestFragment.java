/*
 * Shows the current contest winner. onCreateView styles the action bar, sets the custom font on
 * the help and winner text views, and starts LoadWinnerTask, which posts a load-contest-winner
 * request with the stored user ID on a background thread and, on the main thread, writes either
 * the winner's name or the common error message into the winner text view. The task starts once
 * per view creation and shows no progress dialog.
 */
package com.renmevan.gav5.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmevan.gav5.R;
import com.renmevan.news.prefs.ApiEndpoint;
import com.renmevan.news.prefs.PrefFile;
import com.renmevan.news.prefs.PrefKey;
import com.renmevan.news.prefs.ResultCode;
import com.renmevan.gav5.ejb.beans.ContestDTO;
import com.renmevan.gav5.network.ApiClient;
import com.renmevan.gav5.network.dto.GenericDTO;
import com.renmevan.gav5.network.dto.GenericRespDTO;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;

public class ContestFragment extends Fragment {

    private static final String TAG = ContestFragment.class.getSimpleName();

    /**
     * Assigned in onCreateView before the task starts; the task's result handler writes into it.
     */
    private TextView winnerNameText = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.activity_contest, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Example Studio:- Rewards");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#045F0E")));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setStackedBackgroundDrawable(new
                ColorDrawable(getResources().getColor(android.R.color.transparent)));

        TextView helpText = (TextView) fragmentView.findViewById(R.id.helpMsgTV);
        helpText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/incognitype.ttf"));

        winnerNameText = (TextView) fragmentView.findViewById(R.id.winnerNameTV);
        winnerNameText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/incognitype.ttf"));

        // Started after winnerNameText is assigned, since handleResult writes to it.
        new LoadWinnerTask().execute();

        return fragmentView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private class LoadWinnerTask extends AsyncTask<String, Void, String> {

        GenericRespDTO response = null;

        com.google.gson.Gson gson = new com.google.gson.Gson();

        // Taken on the main thread while the fragment is attached, for the background request.
        Context context = getActivity();

        @Override
        protected String doInBackground(String... strings) {
            return fetchWinner(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            // The reply to a screen that was left is dropped.
            if (isAdded()) {
                handleResult(result);
            }
        }

        /**
         * Runs on the background thread; sends the load-contest-winner feature with an empty
         * ContestDTO, serialised with Gson, to the server URL along with the stored user ID, or
         * null if none is stored.
         */
        protected String fetchWinner(String... strings) {
            SharedPreferences authPrefs = context.getSharedPreferences(PrefFile.AUTH.getFileName(), Context.MODE_PRIVATE);

            GenericDTO gdto = new GenericDTO();
            gdto.setFeature(ApiEndpoint.LOAD_CONTEST_WINNER.getActionName());
            gdto.setObj(new ContestDTO());

            String json = gson.toJson(gdto);

            ApiClient client = new ApiClient();
            return client.post(context.getString(R.string.server_url), json, authPrefs.getString(PrefKey.USER_UUID.getKey(), null));

        }

        protected void handleResult(String result) {
            response = ApiClient.parse(result);

            // Success means a non-null status code equal to the success value, compared without
            // case; a null reply or any other code shows the error text.
            if (response != null && response.getStatusCode() != null && response.getStatusCode().equalsIgnoreCase(ResultCode.SUCCESS.getValue())) {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                ObjectWriter ow;
                ObjectMapper mapper = new ObjectMapper();
                ow = mapper.writer().withDefaultPrettyPrinter();

                try {
                    // The reply's obj is written back to JSON with Jackson so Gson can map it onto
                    // a single ContestDTO.
                    ContestDTO winner = gson.fromJson(ow.writeValueAsString(response.getObj()), ContestDTO.class);
                    // A null result leaves the text view as the layout set it.
                    if (winner != null) {
                        winnerNameText.setText(winner.getName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure while converting or reading the winner shows the common error text
                    // in place of the name.
                    winnerNameText.setText(getResources().getString(R.string.common_error));
                }
            } else {
                winnerNameText.setText(getResources().getString(R.string.common_error));
            }
        }

    }

}
