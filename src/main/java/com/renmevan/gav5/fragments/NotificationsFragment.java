/*
 * Shows notification items in a pull-to-refresh list and opens a detail screen for a tapped one.
 * onCreateView binds notifications to NotifFeedAdapter and starts NotifFetchTask for page 0; a
 * pull clears the list and fetches page 0 again. No other page number is ever requested. Each task
 * posts its request off the main thread, then on the main thread handleResult parses the reply,
 * stops the spinner, lets handleResponse append the items and notifies the adapter.
 */
package com.renmevan.gav5.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmevan.gav5.GeneralNotificationActivity;
import com.renmevan.gav5.R;
import com.renmevan.news.prefs.ApiEndpoint;
import com.renmevan.news.prefs.PrefFile;
import com.renmevan.news.prefs.PrefKey;
import com.renmevan.news.prefs.ResultCode;
import com.renmevan.gav5.ejb.beans.NotifDataDTO;
import com.renmevan.gav5.feed.NotifFeedAdapter;
import com.renmevan.gav5.network.ApiClient;
import com.renmevan.gav5.network.dto.GenericDTO;
import com.renmevan.gav5.network.dto.GenericRespDTO;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;

/**
 * A simple {@link Fragment} subclass.
 */
public class NotificationsFragment extends Fragment {

    private static final String TAG = NotificationsFragment.class.getSimpleName();

    /**
     * Shared with the adapter as the same list instance; handleResponse appends to it and
     * refreshAdapter makes the change visible.
     */
    private List<NotifDataDTO> notifications;
    private NotifFeedAdapter adapter;

    private FirebaseAnalytics analytics;

    // Swipe to Update Fields
    private SwipeRefreshLayout swipeRefresh = null;

    /**
     * Builds the notification list and starts loading it.
     *
     * @param inflater           inflater
     * @param container          container
     * @param savedInstanceState savedInstanceState
     * @return View
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_notifications, container, false);

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(getActivity());

        // Kept in a field because handleResult and the refresh listener also use it.
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);

        // Posted to the view's message queue so the spinner is switched on after the layout is
        // attached; handleResult switches it off when the reply arrives.
        swipeRefresh.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // Showing refresh animation before making http call
                        swipeRefresh.setRefreshing(true);
                    }
                }
        );

        ListView listView = (ListView) view.findViewById(R.id.list);
        notifications = new ArrayList<>();
        // Adapter and fragment share one list, so items are only ever added to or cleared from
        // notifications and never swapped for a new list.
        adapter = new NotifFeedAdapter(getActivity(), notifications);
        listView.setAdapter(adapter);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Notifications");

        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#045F0E")));

        ((AppCompatActivity) getActivity()).getSupportActionBar().setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        // The first load always asks for page 0, passed as a string and parsed in
        // fetchNotifications.
        new NotifFetchTask().execute("0");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's item is read back through the adapter and cast, so the adapter must
                // hand out NotifDataDTO objects.
                NotifDataDTO thisRowObject = (NotifDataDTO) parent.getItemAtPosition(position);

                Intent i = new Intent(getActivity(), GeneralNotificationActivity.class);
                // The id is sent as a String built by concatenation.
                i.putExtra("ID", "" + thisRowObject.getId());
                i.putExtra("NAME", thisRowObject.getHeading());
                i.putExtra("TIME", thisRowObject.getCreatedDate());
                i.putExtra("FEED_IMAGE", thisRowObject.getImageURL());
                // DATA_URL is always sent empty for notifications; the other extras come from the
                // tapped item.
                i.putExtra("DATA_URL", "");
                i.putExtra("DESC", thisRowObject.getDesc());
                i.putExtra("SHOW_BUTTON", thisRowObject.getShowButton());
                i.putExtra("BUTTON_TEXT", thisRowObject.getButtonText());
                i.putExtra("BUTTON_LINK", thisRowObject.getButtonLink());
                i.putExtra("BUTTON_BACKUP_LINK", thisRowObject.getBackupButtonLink());
                startActivity(i);

                // After the detail screen is started, a select-content analytics event records the
                // tapped item's id.
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "" + thisRowObject.getId());
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "General Notif Content - " + thisRowObject.getId());
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        });

        // SwipeRefreshLayout
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh empties the list, tells the list so, and requests page 0 again.
                // Its results go through the same handleResponse path as the first load.
                notifications.clear();
                refreshAdapter();
                // Each pull starts a new task, and nothing stops a second pull from starting
                // another task while one is still running.
                new NotifFetchTask().execute("0");
            }
        });

        return view;
    }

    /**
     * Customize menu object.
     *
     * @param menu     menu
     * @param inflater inflater
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Adds the items of the main menu resource to the options menu before the default handling
        // runs.
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Refresh the screen.
     */
    private void refreshAdapter() {
        // Called after each change to notifications so the list view redraws from the shared list.
        adapter.notifyDataSetChanged();
    }

    /**
     * Handle API resp.
     *
     * @param response GenericRespDTO
     */
    private void handleResponse(final GenericRespDTO response) {
        // A missing response, a null or non-success status, or a conversion error each show
        // common_error; a successful reply whose list is null or empty shows no_more_items.
        if (response != null) {
            String statusCode = response.getStatusCode();

            if (statusCode != null &&
                    statusCode.equalsIgnoreCase(ResultCode.SUCCESS.getValue())) {

                Gson gson = new Gson();
                ObjectMapper mapper = new ObjectMapper();
                // Jackson writes the untyped response object back to JSON so that Gson can read it
                // as a typed list.
                ObjectWriter objectWriter = mapper.writer().withDefaultPrettyPrinter();

                try {
                    // The TypeToken supplies the full generic List<NotifDataDTO> type, which a
                    // plain class literal cannot express.
                    Type listType = new TypeToken<List<NotifDataDTO>>() {
                    }.getType();

                    List<NotifDataDTO> payload = gson.fromJson(objectWriter.writeValueAsString(response.getObj()), listType);

                    if (payload != null && payload.size() > 0) {
                        // Items are appended to the shared list; a refresh has already emptied it,
                        // so a refreshed reply replaces the old contents.
                        notifications.addAll(payload);
                    } else {
                        Toast.makeText(getActivity(),
                                getResources().getString(R.string.no_more_items), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.common_error), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.common_error), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.common_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Background task that loads the notification items.
     */
    private class NotifFetchTask extends AsyncTask<String, Void, String> {

        /**
         * Holds the parsed reply once handleResult has run.
         */
        GenericRespDTO response = null;
        Gson gson = new Gson();

        // Taken on the main thread while the fragment is attached, for the background request.
        Context context = getActivity();

        /**
         * Runs off the main thread and does only the network request; all view work waits for
         * onPostExecute.
         */
        @Override
        protected String doInBackground(String... params) {
            String output = fetchNotifications(params);
            return output;

        }


        @Override
        protected void onPostExecute(String result) {
            // The reply to a screen that was left is dropped.
            if (isAdded()) {
                // Because isAdded is checked first, getActivity is non-null for the toasts that
                // handleResponse may show.
                handleResult(result);
            }
        }

        /**
         * Get notification items.
         *
         * @param params pageNo
         * @return result
         */
        protected String fetchNotifications(final String... params) {
            // The auth preferences file supplies the stored user id sent with the request; if none
            // is stored, null is passed.
            SharedPreferences settings =
                    context.getSharedPreferences(
                            PrefFile.AUTH.getFileName(),
                            Context.MODE_PRIVATE
                    );

            // Build the request payload
            GenericDTO request = new GenericDTO();
            request.setFeature(ApiEndpoint.GET_NOTIFICATIONS.getActionName());
            NotifDataDTO obj = new NotifDataDTO();
            // params[0] must be a decimal integer string; every caller here passes "0".
            obj.setPageNo(Integer.parseInt(params[0]));
            request.setObj(obj);


            // The request object is serialized to the JSON body with Gson.
            String reqPayload = gson.toJson(request);

            // Make API call to get result
            ApiClient client = new ApiClient();
            // Posts to server_url with the JSON body and the stored USER_UUID, and returns the
            // client's reply string for onPostExecute.
            String result = client.post(context.getString(R.string.server_url),
                    reqPayload, settings.getString(PrefKey.USER_UUID.getKey(), null));


            return result;
        }

        /**
         * Handle result string.
         *
         * @param result result
         */
        protected void handleResult(final String result) {
            // A null, empty or non-JSON result gives a null response, which handleResponse
            // reports as the common error.
            response = ApiClient.parse(result);

            // Stop all animations/loading
            swipeRefresh.setRefreshing(false);

            // Handle the GenericRespDTO response
            handleResponse(response);

            // Refresh the notifications adapter
            refreshAdapter();
        }
    }
}
