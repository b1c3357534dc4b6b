/*
 * Builds the home screen: it inflates the layout, styles the action bar, sets up an image slider
 * and two lists, and wires click handlers that open detail activities, swap in full list
 * fragments, or show rating and sharing prompts. Home data comes from a process-wide cache entry
 * keyed by the home-data endpoint when that entry is younger than the configured expiry. Otherwise
 * the background HomeDataLoader posts a JSON request and parses the reply. Both paths end in
 * showHomeData, which asks parseHomeData to check the status, convert the payload and cache fresh
 * responses, then fills the slider and both list adapters. The AUTH preferences are shared by the
 * how-to click handler and the loader.
 */
package com.renmevan.gav5.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.renmevan.gav5.ExpHowToActivity;
import com.renmevan.gav5.ExpNewsActivity;
import com.renmevan.gav5.R;
import com.renmevan.gav5.feed.HowToFeedAdapter;
import com.renmevan.gav5.feed.NewsFeedAdapter;
import com.renmevan.gav5.data.cache.CacheRegistry;
import com.renmevan.gav5.data.cache.TimedValue;
import com.renmevan.news.prefs.ApiEndpoint;
import com.renmevan.news.prefs.LastTimestamp;
import com.renmevan.news.prefs.PrefFile;
import com.renmevan.news.prefs.PrefKey;
import com.renmevan.news.prefs.PromptAction;
import com.renmevan.news.prefs.ResultCode;
import com.renmevan.gav5.ejb.beans.HomeDataDTO;
import com.renmevan.gav5.ejb.beans.HomeSliderDataDTO;
import com.renmevan.gav5.ejb.beans.HowToFeedDataDTO;
import com.renmevan.gav5.ejb.beans.NewsFeedDataDTO;
import com.renmevan.gav5.network.ApiClient;
import com.renmevan.gav5.network.dto.GenericDTO;
import com.renmevan.gav5.network.dto.GenericRespDTO;

import java.util.List;

/**
 * Home screen showing the featured slider, the latest news and the latest how-tos.
 */
public class HomeFragment extends Fragment implements ViewPagerEx.OnPageChangeListener {

    private static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * Filled with one slide per featured item by showHomeData; its auto-cycle is stopped in
     * onStop.
     */
    private SliderLayout slider;


    /**
     * Stays without text until a successful parse, when showHomeData sets its title.
     */
    private TextView latestNewsHeader = null;

    private ListView latestNewsList = null;

    private TextView latestHowToHeader = null;

    private ListView latestHowToList = null;

    /**
     * Progress Dialog to show progress to the user while the home data loads.
     */
    private ProgressDialog progressDialog;

    /**
     * Assigned in onCreateView. The how-to rating and sharing checks read it, and those handlers
     * and the loader's handleResponse write flags through it.
     */
    private SharedPreferences preferences = null;

    private FirebaseAnalytics analytics;

    /**
     * Android recreates fragments through this public no-argument constructor, so it must stay.
     */
    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.activity_home, container, false);
        analytics = FirebaseAnalytics.getInstance(getActivity());

        preferences = getActivity().getSharedPreferences(PrefFile.AUTH.getFileName(), Context.MODE_PRIVATE);

        // One dialog per view. The loader shows it, and handleResponse or onDestroyView dismisses
        // it, whichever comes first.
        progressDialog = new ProgressDialog(getActivity());

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Home");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#045F0E")));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));


        slider = (SliderLayout) rootView.findViewById(R.id.slider);
        slider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        slider.setCustomAnimation(new DescriptionAnimation());
        // Sets the slider's auto-cycle interval to 4000 milliseconds between slides.
        slider.setDuration(4000);
        // Registers this fragment for page callbacks; of the three, only onPageSelected does
        // anything, and it only logs.
        slider.addOnPageChangeListener(this);

        // Get the text view.
        latestNewsHeader = (TextView) rootView.findViewById(R.id.latestNewsHeader);
        latestNewsList = (ListView) rootView.findViewById(R.id.homeLatestNewsList);
        latestNewsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on the adapter set in showHomeData returning NewsFeedDataDTO
                // items.
                NewsFeedDataDTO obj = (NewsFeedDataDTO) parent.getItemAtPosition(position);

                Intent intent = new Intent(getActivity(), ExpNewsActivity.class);
                // The ID is sent as a String (id 42 becomes "42"). The slider bundle uses the same
                // keys and string form, so ExpNewsActivity gets the same extras from both entry
                // points.
                intent.putExtra("ID", "" + obj.getId());
                intent.putExtra("NAME", obj.getHeading());
                intent.putExtra("TIME", obj.getCreatedDate());
                intent.putExtra("DESC", obj.getDesc());
                intent.putExtra("FEED_IMAGE", obj.getImageURL());
                intent.putExtra("DATA_URL", obj.getContentURL());
                intent.putExtra("TOTAL_VIEWS", obj.getTotalViews());
                intent.putExtra("SHOW_BUTTON", obj.getShowButton());
                intent.putExtra("BUTTON_TEXT", obj.getButtonText());
                intent.putExtra("BUTTON_LINK", obj.getButtonLink());
                intent.putExtra("BUTTON_BACKUP_LINK", obj.getBackupButtonLink());
                intent.putExtra("DISABLE_ADS", obj.isDisableAds());
                startActivity(intent);

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "" + obj.getId());
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Clicked Home Fragment News - " + obj.getId());
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        });

        // Get the text view.
        latestHowToHeader = (TextView) rootView.findViewById(R.id.latestHowToHeader);
        latestHowToList = (ListView) rootView.findViewById(R.id.homeLatestHowToList);
        latestHowToList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each click takes exactly one of three branches: a rating prompt, a sharing
                // prompt, or opening the item. A flag string stored as "TRUE" or "true" enables a
                // prompt, and a missing one counts as "false".
                HowToFeedDataDTO obj = (HowToFeedDataDTO) parent.getItemAtPosition(position);

                // Rating Logic
                if (obj.getActionStatus() == PromptAction.ASK_FOR_REVIEW.getValue() && preferences.getString(PrefKey.ENABLE_RATING_LOGIC.getKey(), "false").equalsIgnoreCase("true") && !preferences.getBoolean(PrefKey.RATING_DONE.getKey(), false)) {
                    // Set a flag to know that rating has been asked or not.
                    SharedPreferences.Editor editor = preferences.edit();
                    // The done flag is saved before the dialog appears, so the rating prompt is
                    // offered at most once, whether the user taps Yes or No.
                    editor.putBoolean(PrefKey.RATING_DONE.getKey(), true);
                    editor.apply();



                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                    alert.setIcon(R.drawable.ic_launcher);
                    alert.setTitle("Please value our efforts");
                    alert.setMessage(getResources().getString(R.string.rate_us_message));
                    alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            String packageName = getActivity().getPackageName();
                            // The market: URI opens the store app. If no activity handles it,
                            // ActivityNotFoundException falls back to the web store page for the
                            // same package.
                            try {
                                // Getting the market link
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                                startActivity(intent);
                            } catch (ActivityNotFoundException anfe) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
                                startActivity(intent);
                            }
                        }
                    });
                    // A null listener just closes the dialog, and RATING_DONE stays true.
                    alert.setNegativeButton("No", null);
                    alert.show();
                }
                // Sharing Logic
                else if (obj.getActionStatus() == PromptAction.ASK_FOR_SHARING.getValue() && preferences.getString(PrefKey.ENABLE_SHARING_LOGIC.getKey(), "false").equalsIgnoreCase("true") && !preferences.getBoolean(PrefKey.SHARING_DONE.getKey(), false)) {

                    // Prompt the user to share
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                    alert.setIcon(R.drawable.ic_launcher);
                    alert.setTitle("Please value our efforts");
                    alert.setMessage(getResources().getString(R.string.share_us_message));
                    alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Once user clicks the button, we no longer need to ask him sharing
                            SharedPreferences.Editor editor = preferences.edit();
                            // Unlike the rating flow, SHARING_DONE is set only when Yes is tapped,
                            // so tapping No lets the prompt appear again on the next matching
                            // click.
                            editor.putBoolean(PrefKey.SHARING_DONE.getKey(), true);
                            editor.apply();

                            String packageName = getActivity().getPackageName();
                            String appLink = "http://play.google.com/store/apps/details?id=" + packageName;


                            Intent intent = new Intent(Intent.ACTION_SEND);
                            // Marks the chooser's activity to be cleared from the task when the
                            // task is reset from the launcher.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "The Geek App - Ultimate Security Tutorials, News and Facts app for Geeks");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, "Download The Geek App - Ultimate Security Tutorials, News and Facts app for Geeks. " + appLink);
                            // createChooser makes the system show the share picker.
                            startActivity(Intent.createChooser(intent, "Share"));
                        }
                    });
                    alert.setNegativeButton("No", null);
                    alert.show();


                } else {
                    // Reached for ordinary items, and also for prompt-marked items whose prompt is
                    // disabled or already done. While a prompt shows, the item itself is not
                    // opened.
                    Intent intent = new Intent(getActivity(), ExpHowToActivity.class);
                    intent.putExtra("ID", "" + obj.getId());
                    intent.putExtra("NAME", obj.getHeading());
                    intent.putExtra("TIME", obj.getCreatedDate());
                    intent.putExtra("DESC", obj.getDesc());
                    intent.putExtra("FEED_IMAGE", obj.getImageURL());
                    intent.putExtra("DATA_URL", obj.getContentURL());
                    intent.putExtra("TOTAL_VIEWS", obj.getTotalViews());
                    intent.putExtra("SHOW_BUTTON", obj.getShowButton());
                    intent.putExtra("BUTTON_TEXT", obj.getButtonText());
                    intent.putExtra("BUTTON_LINK", obj.getButtonLink());
                    intent.putExtra("BUTTON_BACKUP_LINK", obj.getBackupButtonLink());
                    intent.putExtra("DISABLE_ADS", obj.isDisableAds());
                    startActivity(intent);
                }


                // The analytics event is logged after every branch, including clicks that only
                // showed a prompt.
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "" + obj.getId());
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Clicked Home Fragment HowTos - " + obj.getId());
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            }
        });

        ((TextView) rootView.findViewById(R.id.latestNewsViewAll)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // Replaces whatever is in frame_container. The back-stack entry makes Back return
                // to this home screen.
                fragmentTransaction.replace(R.id.frame_container, new NewsFragment(), "NewsFragmentTag");
                fragmentTransaction.addToBackStack(null);

                // Commit the transaction
                fragmentTransaction.commit();

                Bundle bundle = new Bundle();
                // The item id logged here is the view's resource id, not a content id.
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "" + v.getId());
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "News View All Button");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        });

        ((TextView) rootView.findViewById(R.id.latestHowToViewAll)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_container, new HowTosFragment(), "HowTosFragmentTag");
                fragmentTransaction.addToBackStack(null);

                // Commit the transaction
                fragmentTransaction.commit();

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "" + v.getId());
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "How Tos View All Button");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        });

        // Use the cached home data unless it is missing or expired.
        if (CacheRegistry.getCache().get(ApiEndpoint.GET_HOME_DATA) == null) {
            // There is no cache entry, so the request goes to server_url.
            new HomeDataLoader().execute(new String[]{this.getResources().getString(R.string.server_url)});
        } else {
            TimedValue timedValue = (TimedValue) CacheRegistry.getCache().get(ApiEndpoint.GET_HOME_DATA);
            // This is in milliseconds
            long maxTime = (Long.parseLong(this.getResources().getString(R.string.request_cache_expiry_time_in_seconds)) * 1000);

            // For an entry stamped 301000 ms ago with a 300000 ms limit, 301000 > 300000 and the
            // data is fetched again. An age of exactly the limit still uses the cache.
            if ((System.currentTimeMillis() - timedValue.getTimestamp()) > maxTime) {
                new HomeDataLoader().execute(new String[]{this.getResources().getString(R.string.server_url)});
            } else {
                // fromCache=true stops parseHomeData from storing the entry again, so its age
                // keeps counting from the original fetch.
                showHomeData((GenericRespDTO) timedValue.getValue(), true);
            }
        }


        return rootView;
    }

    /**
     * Runs onPreExecute and onPostExecute on the main thread, and doInBackground on a worker
     * thread. As an inner class, it also reaches the fragment's dialog and preferences.
     */
    private class HomeDataLoader extends AsyncTask<String, String, String> {

        Gson gson = new Gson();

        // Taken on the main thread while the fragment is attached, for the background request.
        Context context = getActivity();

        /**
         * Shows the spinner before the request starts. Only handleResponse or onDestroyView closes
         * it.
         */
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... arg) {
            return request(arg);
        }

        @Override
        protected void onPostExecute(String msg) {
            handleResponse(msg);
        }

        /**
         * Called off the main thread, so it uses the Context captured at construction instead of
         * calling getActivity().
         */
        protected String request(String... arg) {
            SharedPreferences prefs = context.getSharedPreferences(PrefFile.AUTH.getFileName(), Context.MODE_PRIVATE);

            GenericDTO genericDTO = new GenericDTO();
            genericDTO.setFeature(ApiEndpoint.GET_HOME_DATA.getActionName());
            genericDTO.setObj("");
            // The os field carries SHOULD_SENT as text. It is "true" on first use, when the key
            // was never written, and "false" after any earlier response has been handled.
            genericDTO.setOs(prefs.getBoolean(PrefKey.SHOULD_SENT.getKey(), true) ? "true" : "false");
            // To get the JSON
            String jsonGenericDTO = gson.toJson(genericDTO);

            ApiClient client = new ApiClient();
            // Posts to arg[0], the server_url passed to execute, with the stored user UUID, or
            // null if none was saved.
            String response = client.post(arg[0], jsonGenericDTO, prefs.getString(PrefKey.USER_UUID.getKey(), null));
            return response;
        }

        protected void handleResponse(String msg) {
            // Dismissed before the isAdded check, because the dialog was shown whatever happens to
            // the fragment later.
            progressDialog.dismiss();
            // A null or non-JSON response string gives a null object here, which parseHomeData
            // reports with the common error toast.
            GenericRespDTO genericRespDTO = ApiClient.parse(msg);

            // A screen that was left shows nothing; its dialog closed with its view.
            if (isAdded()) {
                showHomeData(genericRespDTO, false);
            }

            // Need to set the flag now.
            SharedPreferences.Editor editor = preferences.edit();
            // Written after every response, including failed parses and detached screens, so later
            // requests always send "false".
            editor.putBoolean(PrefKey.SHOULD_SENT.getKey(), false);
            editor.apply();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.main, menu);
        // Passes control on after the menu is inflated, as the base class expects.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPageSelected(int position) {
        // Logs under the fixed tag "Slider Demo"; the TAG field is not used for this.
        Log.d("Slider Demo", "Page Changed: " + position);
    }

    /**
     * Intentionally empty; only page selection is of interest.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Intentionally empty; required by OnPageChangeListener.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onStop() {
        // Stops the slider from cycling while the fragment is no longer visible.
        slider.stopAutoCycle();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Dismisses the dialog so it is not left open after the view is gone, for example when the
        // loader is still running.
        progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Does nothing more when parsing fails, because parseHomeData has already shown the error
     * toast. Slides are appended with addSlider, while each list gets a new adapter.
     */
    private void showHomeData(GenericRespDTO genericRespDTO, boolean fromCache) {
        HomeDataDTO homeDataDTO = parseHomeData(genericRespDTO, fromCache);

        if (homeDataDTO != null) {
            List<HomeSliderDataDTO> homeSliderDataList = homeDataDTO.getHomeSliderDataDTO();
            List<NewsFeedDataDTO> newsFeedDataList = homeDataDTO.getNewsFeedDataDTOs();
            List<HowToFeedDataDTO> howToFeedDataDTOs = homeDataDTO.getHowToFeedDataDTOs();
            // Copies the payload's total-online-users value into the static
            // LastTimestamp.timestamp field.
            LastTimestamp.timestamp = homeDataDTO.getTotalOnlineUsers();

            // The following code is for the Slider.
            for (HomeSliderDataDTO obj : homeSliderDataList) {
                // The slide view is built with the current activity, so this must run while the
                // fragment is attached.
                TextSliderView textSliderView = new TextSliderView(getActivity());
                textSliderView
                        .description(obj.getHeading())
                        .image(obj.getImageURL())
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                            @Override
                            public void onSliderClick(BaseSliderView slider) {
                                Intent intent = new Intent(getActivity(), ExpNewsActivity.class);

                                // The bundle is read at click time, so the extras filled in below
                                // are already present when a slide is tapped.
                                intent.putExtras(slider.getBundle());
                                startActivity(intent);

                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, slider.getBundle().getString("ID"));
                                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Featured content clicked: " + slider.getBundle().getString("ID"));
                                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                            }
                        });

                //add your extra information
                textSliderView.bundle(new Bundle());
                textSliderView.getBundle().putString("ID", "" + obj.getId());
                textSliderView.getBundle().putString("NAME", obj.getHeading());
                textSliderView.getBundle().putString("DESC", obj.getDesc());
                // TIME is always an empty string for slider items, unlike the list intents, which
                // pass a created date.
                textSliderView.getBundle().putString("TIME", "");
                textSliderView.getBundle().putString("FEED_IMAGE", obj.getImageURL());
                // Received from server.
                textSliderView.getBundle().putString("DATA_URL", obj.getContentURL());
                // Stored with putLong, so this extra's type is fixed as long.
                textSliderView.getBundle().putLong("TOTAL_VIEWS", obj.getTotalViews());
                textSliderView.getBundle().putString("SHOW_BUTTON", obj.getShowButton());
                textSliderView.getBundle().putString("BUTTON_TEXT", obj.getButtonText());
                textSliderView.getBundle().putString("BUTTON_LINK", obj.getButtonLink());
                textSliderView.getBundle().putString("BUTTON_BACKUP_LINK", obj.getButtonBackupLink());
                textSliderView.getBundle().putBoolean("DISABLE_ADS", obj.isDisableAds());

                slider.addSlider(textSliderView);
            }

            latestNewsHeader.setText("Latest News");

            // A new adapter replaces any earlier one, so the list shows exactly the items from
            // this payload.
            NewsFeedAdapter newsAdapter = new NewsFeedAdapter(getActivity(), newsFeedDataList);
            latestNewsList.setAdapter(newsAdapter);
            newsAdapter.notifyDataSetChanged();

            // How Tos
            latestHowToHeader.setText("Latest Geek Stuffs");
            // The how-to adapter is what the how-to click handler's HowToFeedDataDTO cast depends
            // on.
            HowToFeedAdapter howToAdapter = new HowToFeedAdapter(getActivity(), howToFeedDataDTOs);
            latestHowToList.setAdapter(howToAdapter);
            howToAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Parses the home data received from server or cache.
     */
    private HomeDataDTO parseHomeData(GenericRespDTO genericRespDTO, boolean fromCache) {
        // Stays null when the response is null, its status is not success, or conversion fails.
        // Each of these cases shows the same error toast.
        HomeDataDTO homeDataDTO = null;

        if (genericRespDTO != null) {
            String statusCode = genericRespDTO.getStatusCode();

            // The status must be non-null and match ResultCode.SUCCESS ignoring case; any other
            // value goes to the error toast.
            if (statusCode != null && statusCode.equalsIgnoreCase(ResultCode.SUCCESS.getValue())) {
                Gson gson = new Gson();

                // Jackson writes the generic obj payload back to JSON, and Gson then reads that
                // JSON into HomeDataDTO. The pretty printer only adds whitespace.
                org.codehaus.jackson.map.ObjectMapper mapper = new org.codehaus.jackson.map.ObjectMapper();
                org.codehaus.jackson.map.ObjectWriter ow = mapper.writer().withDefaultPrettyPrinter();

                try {
                    homeDataDTO = gson.fromJson(ow.writeValueAsString(genericRespDTO.getObj()), HomeDataDTO.class);

                    if (!fromCache) {
                        // Only server responses are cached, and the whole response is wrapped so a
                        // later onCreateView can pass it back into showHomeData.
                        CacheRegistry.getCache().put(ApiEndpoint.GET_HOME_DATA, new TimedValue<>(genericRespDTO));
                    }
                } catch (Exception ex) {
                    // Any Jackson or Gson failure is caught here. homeDataDTO then stays null, so
                    // showHomeData draws nothing and nothing is cached.
                    ex.printStackTrace();
                    Toast.makeText(getActivity(), this.getResources().getString(R.string.common_error), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), this.getResources().getString(R.string.common_error), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), this.getResources().getString(R.string.common_error), Toast.LENGTH_LONG).show();
        }

        // The caller treats null as "nothing to show".
        return homeDataDTO;
    }
}
