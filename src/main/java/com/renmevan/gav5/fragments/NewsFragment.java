/*
 * Shows a paged list of news items in a pull-to-refresh list and opens a detail screen for a
 * tapped item. onCreateView binds newsItems to NewsFeedAdapter and starts NewsFetchTask for page
 * 0. Scrolling to the end of the list requests the next page, and a pull resets everything to page
 * 0. Each task posts the page number to the server off the main thread; back on the main thread,
 * handleResult parses the reply, clears the loading flag and spinner, and has handleResponse
 * append the items before the adapter is notified. pageNo, loading and loadedPositions are shared
 * between the scroll listener, the refresh listener and the tasks.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmevan.gav5.ExpNewsActivity;
import com.renmevan.gav5.R;
import com.renmevan.news.prefs.ApiEndpoint;
import com.renmevan.news.prefs.PrefFile;
import com.renmevan.news.prefs.PrefKey;
import com.renmevan.news.prefs.ResultCode;
import com.renmevan.gav5.ejb.beans.NewsFeedDataDTO;
import com.renmevan.gav5.feed.NewsFeedAdapter;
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
public class NewsFragment extends Fragment{

    private static final String TAG = NewsFragment.class.getSimpleName();

    /**
     * The adapter is built on this same list instance, so items added or cleared here appear in
     * the list view once notifyDataSetChanged is called.
     */
    private List<NewsFeedDataDTO> newsItems;
    /**
     * List lengths at which the scroll listener has already requested a further page, so reaching
     * the same end of the list again does not request another page.
     */
    private List<Integer> loadedPositions;
    private NewsFeedAdapter adapter;

    private FirebaseAnalytics analytics;

    // Swipe to Update Fields
    private SwipeRefreshLayout swipeRefresh = null;
    /**
     * Set only by the scroll listener when it requests a page, and cleared in handleResult when
     * that reply arrives; while it is true the scroll listener starts no further request.
     */
    private boolean loading = false;

    // Pagination
    private int pageNo = 0;

    /**
     * Builds the news list and starts loading the first page.
     *
     * @param inflater           inflater
     * @param container          container
     * @param savedInstanceState savedInstanceState
     * @return View
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_news, container, false);

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(getActivity());

        // Created afresh with each view, so a rebuilt view starts with no recorded lengths.
        loadedPositions = new ArrayList<>();

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);

        // Posted to the view's message queue so the spinner is switched on after the layout is
        // attached rather than during inflation; handleResult switches it off again.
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
        newsItems = new ArrayList<>();
        // Adapter and fragment share newsItems, which is why handleResponse only appends to the
        // list and refreshAdapter only notifies.
        adapter = new NewsFeedAdapter(getActivity(), newsItems);
        listView.setAdapter(adapter);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("News");

        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#045F0E")));

        ((AppCompatActivity) getActivity()).getSupportActionBar().setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        // The page number is passed to the task as a string and parsed back to an int in
        // fetchNews.
        new NewsFetchTask().execute("" + pageNo);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's item is read back through the adapter and cast, so the adapter must
                // hand out NewsFeedDataDTO objects; its fields are then passed to the detail
                // screen under fixed extra keys.
                NewsFeedDataDTO thisRowObject = (NewsFeedDataDTO) parent.getItemAtPosition(position);

                Intent i = new Intent(getActivity(), ExpNewsActivity.class);
                // The id is sent as a String built by concatenation, not as a number.
                i.putExtra("ID", "" + thisRowObject.getId());
                i.putExtra("NAME", thisRowObject.getHeading());
                i.putExtra("DESC", thisRowObject.getDesc());
                i.putExtra("TIME", thisRowObject.getCreatedDate());
                i.putExtra("FEED_IMAGE", thisRowObject.getImageURL());
                i.putExtra("DATA_URL", thisRowObject.getContentURL());
                i.putExtra("TOTAL_VIEWS",thisRowObject.getTotalViews());
                i.putExtra("SHOW_BUTTON", thisRowObject.getShowButton());
                i.putExtra("BUTTON_TEXT", thisRowObject.getButtonText());
                i.putExtra("BUTTON_LINK", thisRowObject.getButtonLink());
                i.putExtra("BUTTON_BACKUP_LINK", thisRowObject.getBackupButtonLink());
                i.putExtra("DISABLE_ADS", thisRowObject.isDisableAds());

                startActivity(i);

                // After the detail screen is started, a select-content analytics event records the
                // tapped item's id.
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "" + thisRowObject.getId());
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Clicked News Content  - " + thisRowObject.getId());
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Method fluff as per interface.
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                System.out.println(firstVisibleItem + "|" + visibleItemCount + "|" + totalItemCount + "|" + loading);

                // Number of rows up to the bottom of the visible window; it equals totalItemCount
                // only when the last row is on screen.
                int currentPosition = firstVisibleItem + visibleItemCount;

                // Example: first visible 12 with 8 rows visible out of 20 gives 20, equal to the
                // total; with no load running and 20 not yet recorded, 20 is recorded, pageNo
                // moves on by one and that page is requested. An empty list (total 0) never
                // triggers a load.
                if (currentPosition == totalItemCount && totalItemCount != 0 && !loading) {
                    // Without this check every scroll event at the same end would fire again once
                    // loading clears, for example after a page came back empty and the list stayed
                    // at 20 rows.
                    if (!loadedPositions.contains(currentPosition)) {
                        loadedPositions.add(currentPosition);
                        pageNo++;
                        // Set before the task starts, so scroll callbacks arriving during the
                        // request are ignored.
                        loading = true;

                        swipeRefresh.setRefreshing(true);

                        new NewsFetchTask().execute("" + pageNo);
                    }
                }
            }
        });

        // SwipeRefreshLayout
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i("MainActivity", "onRefresh called from SwipeRefreshLayout");

                // Hard refresh
                pageNo = 0;
                // Clearing the recorded sizes lets the same list lengths trigger page loads again
                // as the list is rebuilt from page 0. The list is told at once that its items are
                // gone.
                newsItems.clear();
                loadedPositions.clear();
                refreshAdapter();

                // Page 0 is requested again, and its items are appended to the now empty list.
                new NewsFetchTask().execute("" + pageNo);
            }
        });

        return view;
    }

    /**
     * Stop the refreshing animation on stop call.
     */
    @Override
    public void onStop() {
        // Any exception from stopping the spinner is swallowed, so super.onStop is still reached.
        try {
            swipeRefresh.setRefreshing(false);
        } catch (Exception e) {
            // Ignore.
        }
        super.onStop();
    }

    /**
     * Refresh the screen.
     */
    private void refreshAdapter() {
        // Called after each change to newsItems so the list view redraws from the shared list.
        adapter.notifyDataSetChanged();
    }

    /**
     * Handle API resp.
     *
     * @param response GenericRespDTO
     */
    private void handleResponse(final GenericRespDTO response) {
        // A missing response, a null or non-success status, or a conversion error each show the
        // common_error toast; a successful reply whose list is null or empty shows no_more_items
        // instead.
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
                    // The TypeToken supplies the full generic List<NewsFeedDataDTO> type, which a
                    // plain class literal cannot express.
                    Type listType = new TypeToken<List<NewsFeedDataDTO>>() {
                    }.getType();

                    List<NewsFeedDataDTO> payload = gson.fromJson(objectWriter.writeValueAsString(response.getObj()), listType);

                    if (payload != null && payload.size() > 0) {
                        // Items are appended, so pages accumulate in the order their replies
                        // arrive.
                        newsItems.addAll(payload);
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
     * Background task that loads one page of news items.
     */
    private class NewsFetchTask extends AsyncTask<String, Void, String> {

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
            String output = fetchNews(params);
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
         * Get news items.
         *
         * @param params pageNo
         * @return result
         */
        protected String fetchNews(final String... params) {
            // The auth preferences file supplies the stored user id sent with the request; if none
            // is stored, null is passed.
            SharedPreferences settings =
                    context.getSharedPreferences(
                            PrefFile.AUTH.getFileName(),
                            Context.MODE_PRIVATE
                    );

            // Build the request payload
            GenericDTO request = new GenericDTO();
            request.setFeature(ApiEndpoint.GET_NEWS.getActionName());
            NewsFeedDataDTO obj = new NewsFeedDataDTO();
            // params[0] must be a decimal integer string; anything else makes parseInt throw
            // inside the background task.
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
            loading = false;
            // The flag and spinner are cleared before handleResponse runs, so both are reset even
            // when the reply is an error; the adapter refresh comes after the items have been
            // appended.
            swipeRefresh.setRefreshing(false);

            // Handle the GenericRespDTO response
            handleResponse(response);

            // Refresh the news adapter
            refreshAdapter();
        }
    }
}
