/*
 * Shows the list of how-to categories and opens the selected category's feed. On view creation the
 * list comes from the shared cache entry under GET_HOW_TOS_CAT while it is younger than the
 * configured expiry; otherwise CategoriesTask posts a request on a background thread. Either way
 * the response goes through handleResponse, which appends the parsed categories to the list the
 * adapter already holds and then notifies the adapter. Only a successful, non-empty network
 * response is written back to the cache. The progress dialog is shared: the task shows it, and the
 * task's result handler or onDestroyView dismisses it.
 */
package com.renmevan.gav5.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.renmevan.gav5.R;
import com.renmevan.gav5.data.cache.TimedValue;
import com.renmevan.gav5.data.cache.CacheRegistry;
import com.renmevan.gav5.ejb.beans.HowTosCategoryFeedDTO;
import com.renmevan.gav5.feed.HowToCategoryAdapter;
import com.renmevan.gav5.network.ApiClient;
import com.renmevan.gav5.network.dto.GenericDTO;
import com.renmevan.gav5.network.dto.GenericRespDTO;
import com.renmevan.news.prefs.ApiEndpoint;
import com.renmevan.news.prefs.PrefFile;
import com.renmevan.news.prefs.PrefKey;
import com.renmevan.news.prefs.ResultCode;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;

public class HowTosCategoryFragment extends Fragment {

    private static final String TAG = HowTosCategoryFragment.class.getSimpleName();
    private HowToCategoryAdapter categoryAdapter;
    /**
     * The same list object is given to the adapter, so parsed items are added to it in place and
     * notifyDataSetChanged is enough to show them.
     */
    private List<HowTosCategoryFeedDTO> categories;
    /**
     * Shown by CategoriesTask before the request and dismissed on its result or when the view is
     * destroyed.
     */
    private ProgressDialog progressDialog;
    private FirebaseAnalytics analytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_howto_category, container, false);
        analytics = FirebaseAnalytics.getInstance(getActivity());
        ListView listView = (ListView) rootView.findViewById(R.id.list);
        progressDialog = new ProgressDialog(getActivity());

        categories = new ArrayList<HowTosCategoryFeedDTO>();
        categoryAdapter = new HowToCategoryAdapter(getActivity(), categories);
        listView.setAdapter(categoryAdapter);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Geek Stuffs");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#045F0E")));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setStackedBackgroundDrawable(new ColorDrawable(
                getResources().getColor(android.R.color.transparent)));


        // No cached entry yet, so the categories are fetched from the server.
        if(CacheRegistry.getCache().get(ApiEndpoint.GET_HOW_TOS_CAT) == null) {
            new HowTosCategoryFragment.CategoriesTask().execute();
        } else {
            TimedValue theValue = (TimedValue)CacheRegistry.getCache().get(ApiEndpoint.GET_HOW_TOS_CAT);
            // Reload from the server once the cached response is older than the configured expiry
            if(System.currentTimeMillis() - theValue.getTimestamp() > ((Long.parseLong(getResources().
                    getString(R.string.request_cache_expiry_time_in_seconds)) * 1000))) {
                // With an expiry resource of "300", the limit is 300 * 1000 = 300000 ms, so an
                // entry stored 301 seconds ago is fetched again and one stored 299 seconds ago is
                // reused.
                new HowTosCategoryFragment.CategoriesTask().execute(new String[]{
                        getResources().getString(R.string.server_url)
                });
            } else {
                // A fresh cached response is shown with no network call; fromCache keeps it from
                // being written back, so the entry keeps its original age.
                handleResponse((GenericRespDTO) theValue.getValue(), true);
            }
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HowTosCategoryFeedDTO howToCategory = (HowTosCategoryFeedDTO) parent.getItemAtPosition(position);
                getActivity().setTitle("Latest Geek Stuffs");
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                HowTosFragment fragobj = new HowTosFragment();
                Bundle newBundle = new Bundle();
                // The chosen category's id reaches HowTosFragment through its arguments under
                // "catId", which it reads when its view is created.
                newBundle.putLong("catId", howToCategory.getId());
                fragobj.setArguments(newBundle);
                ft.replace(R.id.frame_container, fragobj, "HowTosFragmentTag");
                // Added to the back stack so that Back returns to this category list.
                ft.addToBackStack(null);
                ft.commit();
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, ""+howToCategory.getId());
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Clicked HowTo Category Id - "+howToCategory.getId());
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            }
        });
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyView() {
        // The dialog is closed here so it does not stay on screen after the view is gone.
        progressDialog.dismiss();
        super.onDestroyView();
    }

    private void handleResponse(GenericRespDTO response, boolean fromCache) {
        parseCategories(response, fromCache);
        refreshList();
    }

    private void refreshList() {
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Every failure path (null response, non-success or missing status code, parse exception)
     * shows the same common_error toast and leaves the list unchanged. A successful but empty list
     * shows nothing and is not cached.
     */
    private void parseCategories(GenericRespDTO categoriesResp, boolean fromCache) {
        if(categoriesResp != null) {
            String statusCode = categoriesResp.getStatusCode();
            if(statusCode != null && statusCode.equalsIgnoreCase(ResultCode.SUCCESS.getValue())) {
                Gson gson = new Gson();
                ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
                try {
                    Type type = new TypeToken<List<HowTosCategoryFeedDTO>>() {
                    }.getType();
                    // The response's obj is written to JSON with Jackson and read back with Gson
                    // as a typed list, turning a loosely typed payload into HowTosCategoryFeedDTO
                    // items.
                    List<HowTosCategoryFeedDTO> categoryItems = gson.fromJson(ow.writeValueAsString(categoriesResp.getObj()),
                            type);
                    if(categoryItems != null && categoryItems.size() > 0) {
                        categories.addAll(categoryItems);
                        if(!fromCache) {
                            // The response is cached only when it came from the network and held
                            // at least one category, so an empty reply never replaces the cached
                            // list.
                            CacheRegistry.getCache().put(ApiEndpoint.GET_HOW_TOS_CAT, new TimedValue(categoriesResp));
                        }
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
     * Runs the category request off the main thread. onPreExecute shows the dialog, doInBackground
     * posts the request, and onPostExecute hands the raw reply to handleResult only while the
     * fragment is still attached.
     */
    private class CategoriesTask extends AsyncTask<String, Void, String> {

        GenericRespDTO response = null;
        Gson gson = new Gson();

        // Taken on the main thread while the fragment is attached, for the background request.
        Context context = getActivity();

        @Override
        protected String doInBackground(String... params) {
            return fetchCategories(params);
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
            progressDialog.setMessage("Loading..");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        /**
         * Runs on the background thread. It asks for page 0 of the categories and sends the user
         * UUID stored in the auth preferences, or null if none is stored; the returned string is
         * the raw reply, handed to onPostExecute.
         */
        protected String fetchCategories(String[] params) {
            SharedPreferences prefs = context.getSharedPreferences(PrefFile.AUTH.getFileName(),
                    Context.MODE_PRIVATE);
            GenericDTO request = new GenericDTO();
            request.setFeature(ApiEndpoint.GET_HOW_TOS_CAT.getActionName());
            HowTosCategoryFeedDTO news = new HowTosCategoryFeedDTO();
            news.setPageNo(0);
            request.setObj(news);
            String data = gson.toJson(request);
            ApiClient client = new ApiClient();
            // The URL always comes from the server_url resource, whatever was passed to execute.
            String resp = client.post(context.getString(R.string.server_url), data,
                    prefs.getString(PrefKey.USER_UUID.getKey(), null));
            return resp;
        }

        /**
         * Runs on the main thread. The dialog is dismissed first, so a bad response still clears
         * the spinner. A null or non-JSON result parses to null, which shows common_error.
         */
        protected void handleResult(String result) {
            progressDialog.dismiss();
            response = ApiClient.parse(result);
            handleResponse(response, false);
        }
    }
}
