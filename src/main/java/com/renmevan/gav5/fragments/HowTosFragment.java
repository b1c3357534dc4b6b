/*
 * Shows a paged, pull-to-refresh feed of how-tos for one category and opens the chosen item. The
 * category id comes from the fragment arguments, and page 0 is requested as soon as the view is
 * created. Each FeedTask posts a page request in the background, and its result handler appends
 * the items to the list the adapter holds. The scroll listener asks for the next page when the end
 * of the list is reached, and a pull-to-refresh clears the list and starts again from page 0. The
 * loading flag, the recorded list lengths and pageNo are shared by the listeners and the task to
 * keep one page request per list length. Tapping an item either starts the detail activity or
 * shows a rating or sharing prompt, depending on its action status and the stored preferences.
 */
package com.renmevan.gav5.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import com.renmevan.gav5.ExpHowToActivity;
import com.renmevan.gav5.R;
import com.renmevan.gav5.ejb.beans.HowToFeedDataDTO;
import com.renmevan.gav5.feed.HowToFeedAdapter;
import com.renmevan.gav5.network.ApiClient;
import com.renmevan.gav5.network.dto.GenericDTO;
import com.renmevan.gav5.network.dto.GenericRespDTO;
import com.renmevan.news.prefs.ApiEndpoint;
import com.renmevan.news.prefs.PrefFile;
import com.renmevan.news.prefs.PrefKey;
import com.renmevan.news.prefs.PromptAction;
import com.renmevan.news.prefs.ResultCode;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;

public class HowTosFragment extends Fragment {

    private static final String TAG = HowTosFragment.class.getSimpleName();
    private HowToFeedAdapter feedAdapter;
    private List<HowToFeedDataDTO> feedItems;
    private FirebaseAnalytics analytics;
    private SwipeRefreshLayout refreshLayout = null;
    /**
     * Set when a scroll-triggered page request starts and cleared in FeedTask.handleResult, so a
     * second bottom-of-list event cannot start another request while one is running.
     */
    private boolean loading = false;
    /**
     * List lengths that have already triggered a next-page request. A length is never requested
     * twice until a refresh clears this list.
     */
    private List<Integer> loadedOffsets;
    /**
     * The page most recently requested. It goes up by one for each scroll-triggered load and back
     * to 0 on refresh.
     */
    private int pageNo = 0;
    private long categoryId;
    private SharedPreferences prefs = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_howtos, container, false);
        analytics = FirebaseAnalytics.getInstance(getActivity());
        prefs = getActivity().getSharedPreferences(PrefFile.AUTH.getFileName(), Context.MODE_PRIVATE);
        try {
            // If there are no arguments the call throws and the id falls back to 0; a bundle
            // without "catId" also gives 0 from getLong.
            categoryId = getArguments().getLong("catId");
        } catch (Exception ex) {
            categoryId = 0;
        }
        loadedOffsets = new ArrayList<Integer>();
        refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swiperefresh);
        // Posted so the spinner is turned on after the layout has been attached, while the first
        // page loads.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        ListView listView = (ListView) rootView.findViewById(R.id.list);
        feedItems = new ArrayList<HowToFeedDataDTO>();
        feedAdapter = new HowToFeedAdapter(getActivity(), feedItems);
        listView.setAdapter(feedAdapter);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Geek Stuffs");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#045F0E")));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setStackedBackgroundDrawable(new ColorDrawable(
                getResources().getColor(android.R.color.transparent)));


        // The first page is requested at once. Its result stops the spinner started above.
        new HowTosFragment.FeedTask().execute("" + pageNo);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HowToFeedDataDTO howTo = (HowToFeedDataDTO) parent.getItemAtPosition(position);
                // The rating prompt is shown only when the item asks for a review, the stored
                // ENABLE_RATING_LOGIC string equals "true" in any case, and no rating was
                // recorded. In this branch the item's detail screen is not opened.
                if (howTo.getActionStatus() == PromptAction.ASK_FOR_REVIEW.getValue() &&
                        prefs.getString(PrefKey.ENABLE_RATING_LOGIC.getKey(), "false").
                                equalsIgnoreCase("true") && !prefs.getBoolean(PrefKey.RATING_DONE.getKey(), false)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    // RATING_DONE is stored before the dialog appears, so the prompt is offered
                    // only once, whether the user taps Yes or No.
                    editor.putBoolean(PrefKey.RATING_DONE.getKey(), true);
                    editor.apply();
                    new AlertDialog.Builder(getActivity())
                            .setIcon(R.drawable.ic_launcher)
                            .setTitle("Please value our efforts")
                            .setMessage(getResources().getString(R.string.rate_us_message))
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    final String gaAppPackageName = getActivity().getPackageName();
                                    // The store app link is tried first. If no activity handles
                                    // it, ActivityNotFoundException is caught and the same page
                                    // opens through the web URL.
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=" + gaAppPackageName)));
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("http://play.google.com/store/apps/details?id=" + gaAppPackageName)));
                                    }
                                }
                            })
                            .setNegativeButton("No", null)
                            .show();
                } else if (howTo.getActionStatus() == PromptAction.ASK_FOR_SHARING.getValue() &&
                        prefs.getString(PrefKey.ENABLE_SHARING_LOGIC.getKey(), "false").
                                equalsIgnoreCase("true") && !prefs.getBoolean(PrefKey.SHARING_DONE.getKey(), false)) {
                    new AlertDialog.Builder(getActivity())
                            .setIcon(R.drawable.ic_launcher)
                            .setTitle("Please value our efforts")
                            .setMessage(getResources().getString(R.string.share_us_message))
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean(PrefKey.SHARING_DONE.getKey(), true);
                                    editor.apply();
                                    String shareBody = "http://play.google.com/store/apps/details?id="+getActivity().getPackageName();
                                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                    sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                    sharingIntent.setType("text/plain");
                                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                                            "The Geek App - Ultimate Security Tutorials, News and Facts app for Geeks");
                                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                                            "Download The Geek App - Ultimate Security Tutorials, News and Facts app for Geeks. "+
                                                    shareBody);
                                    startActivity(Intent.createChooser(sharingIntent, "Share"));
                                }
                            })
                            .setNegativeButton("No", null)
                            .show();
                } else {
                    // Any other click opens the detail activity, with the item's fields passed as
                    // extras under these string keys.
                    Intent intent = new Intent(getActivity(), ExpHowToActivity.class);
                    intent.putExtra("ID", "" + howTo.getId());
                    intent.putExtra("NAME", howTo.getHeading());
                    intent.putExtra("DESC", howTo.getDesc());
                    intent.putExtra("TIME", howTo.getCreatedDate());
                    intent.putExtra("FEED_IMAGE", howTo.getImageURL());
                    intent.putExtra("DATA_URL", howTo.getContentURL());
                    intent.putExtra("TOTAL_VIEWS", howTo.getTotalViews());
                    intent.putExtra("SHOW_BUTTON", howTo.getShowButton());
                    intent.putExtra("BUTTON_TEXT", howTo.getButtonText());
                    intent.putExtra("BUTTON_LINK", howTo.getButtonLink());
                    intent.putExtra("BUTTON_BACKUP_LINK", howTo.getBackupButtonLink());
                    intent.putExtra("DISABLE_ADS", howTo.isDisableAds());
                    startActivity(intent);
                }
                // The analytics event is logged for every click, whichever branch ran.
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, ""+howTo.getId());
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Clicked HowTo Content  - "+howTo.getId());
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                System.out.println(firstVisibleItem + "|" + visibleItemCount + "|" + totalItemCount + "|" + loading);
                // Load the next page once the end of the list is reached, at most once per list length
                if((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount != 0) {
                    if(!loading && !loadedOffsets.contains((firstVisibleItem + visibleItemCount))) {
                        loadedOffsets.add(firstVisibleItem + visibleItemCount);
                        pageNo = pageNo + 1;
                        loading = true;
                        refreshLayout.setRefreshing(true);
                        new FeedTask().execute("" + pageNo);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            { }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                Log.i("MainActivity", "onRefresh called from SwipeRefreshLayout");
                // Clearing loadedOffsets lets the bottom-of-list check fire again for lengths
                // already seen. The list is told at once that its items are gone.
                pageNo = 0;
                feedItems.clear();
                loadedOffsets.clear();
                refreshList();
                // The refresh request is not guarded by loading, so it can overlap a page request
                // that is already running.
                new FeedTask().execute("" + pageNo);
            }
        });

        return rootView;
    }

    @Override
    public void onStop() {
        try {
            // The spinner is hidden when the fragment stops, and any exception from doing so is
            // ignored.
            refreshLayout.setRefreshing(false);
        } catch (Exception ex) {

        }
        super.onStop();
    }

    private void refreshList() {
        feedAdapter.notifyDataSetChanged();
    }

    /**
     * A successful response is appended to the current items, so pages add up in request order. An
     * empty page shows no_more_items; a null response, a non-success or missing status, or a parse
     * exception shows common_error.
     */
    private void parseFeed(GenericRespDTO feedResp) {
        if(feedResp != null) {
            String statusCode = feedResp.getStatusCode();
            if(statusCode != null && statusCode.equalsIgnoreCase(ResultCode.SUCCESS.getValue())) {
                Gson gson = new Gson();
                ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
                try {
                    Type type = new TypeToken<List<HowToFeedDataDTO>>() {
                    }.getType();
                    // Jackson writes the untyped obj to JSON and Gson reads it back as a list of
                    // HowToFeedDataDTO.
                    List<HowToFeedDataDTO> feed = gson.fromJson(ow.writeValueAsString(feedResp.getObj()),
                            type);
                    if(feed != null && feed.size() > 0) {
                        feedItems.addAll(feed);
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_more_items), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(getActivity(), getResources().getString(R.string.common_error), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.common_error), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.common_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fetches one feed page in the background. The page number is passed as a string to execute,
     * and the reply is handled on the main thread only while the fragment is still attached.
     */
    private class FeedTask extends AsyncTask<String, Void, String> {

        GenericRespDTO response = null;
        Gson gson = new Gson();

        // Taken on the main thread while the fragment is attached, for the background request.
        Context context = getActivity();

        @Override
        protected String doInBackground(String... params) {
            return fetchFeed(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // The reply to a screen that was left is dropped.
            if (isAdded()) {
                handleResult(result);
            }
        }

        protected String fetchFeed(String[] params) {
            SharedPreferences prefs = context.getSharedPreferences(PrefFile.AUTH.getFileName(),
                    Context.MODE_PRIVATE);
            GenericDTO request = new GenericDTO();
            request.setFeature(ApiEndpoint.GET_HOW_TOS.getActionName());
            HowToFeedDataDTO news = new HowToFeedDataDTO();
            news.setCategoryId(categoryId);
            // params[0] must be a decimal page number, as every caller in this fragment supplies.
            // The category id is read from the fragment field when the request is built.
            news.setPageNo(Integer.parseInt(params[0]));
            request.setObj(news);
            String data = gson.toJson(request);
            ApiClient client = new ApiClient();
            String resp = client.post(context.getString(R.string.server_url), data,
                    prefs.getString(PrefKey.USER_UUID.getKey(), null));
            return resp;
        }

        protected void handleResult(String result) {
            response = ApiClient.parse(result);
            // loading is cleared and the spinner stopped before parsing, so a failed or empty
            // reply still allows later scroll loads and does not leave the spinner running.
            loading = false;
            refreshLayout.setRefreshing(false);
            parseFeed(response);
            // Run after parseFeed has appended any new items, so the list shows them; on failure
            // it redraws the unchanged list.
            refreshList();
        }
    }
}
