/*
 * Shows a list of VIP content items loaded from the server, and starts ExpVIPActivity with a
 * tapped item's fields as extras. onCreateView builds an empty list shared with the adapter and
 * starts FeedLoadTask. The task posts the request on a background thread, then on the main thread
 * closes the progress dialog and passes the reply through handleResponse and parseContents, which
 * append items to the shared list before the adapter is told to redraw. progressDialog is shared
 * by the fragment and the task, and onDestroyView dismisses it.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.renmevan.gav5.ExpVIPActivity;
import com.renmevan.gav5.R;
import com.renmevan.gav5.ejb.beans.VIPContentFeedDTO;
import com.renmevan.gav5.feed.VipContentFeedAdapter;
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

public class VipContentFragment extends Fragment {
    private static final String TAG = VipContentFragment.class.getSimpleName();

    /**
     * The same list instance is handed to the adapter. parseContents appends to it in place, so
     * the adapter sees new items after notifyDataSetChanged; assigning a new list here would
     * detach it from the adapter.
     */
    private List<VIPContentFeedDTO> contents;

    private VipContentFeedAdapter adapter;

    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.vip_content_list, container, false);

        ListView listView = (ListView) rootView.findViewById(R.id.list);

        // Created before FeedLoadTask runs, because the task's onPreExecute shows this dialog.
        progressDialog = new ProgressDialog(getActivity());
        contents = new ArrayList<>();
        // The list must exist before the adapter, which is built around this instance.
        adapter = new VipContentFeedAdapter(getActivity(), contents);
        listView.setAdapter(adapter);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("VIP Zone");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#045F0E")));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        // Passing a String[] to the varargs execute hands over that array itself as params, which
        // is why doInBackground can cast params back to String[].
        new FeedLoadTask().execute(new String[]{getResources().getString(R.string.server_url)});

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VIPContentFeedDTO item = (VIPContentFeedDTO) parent.getItemAtPosition(position);

                Intent vipIntent = new Intent(getActivity(), ExpVIPActivity.class);

                // Concatenating with "" stores the id as a String extra, whatever type getId
                // returns.
                vipIntent.putExtra("ID", "" + item.getId());
                vipIntent.putExtra("NAME", item.getHeading());
                vipIntent.putExtra("DESC", item.getDesc());
                vipIntent.putExtra("TIME", item.getCreatedDate());
                vipIntent.putExtra("FEED_IMAGE", item.getImageURL());
                vipIntent.putExtra("DATA_URL", item.getContentURL());
                vipIntent.putExtra("TOTAL_VIEWS", item.getTotalViews());
                vipIntent.putExtra("SHOW_BUTTON", item.getShowButton());
                vipIntent.putExtra("BUTTON_TEXT", item.getButtonText());
                vipIntent.putExtra("BUTTON_LINK", item.getButtonLink());
                vipIntent.putExtra("BUTTON_BACKUP_LINK", item.getBackupButtonLink());

                startActivity(vipIntent);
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
        // Closes a dialog still showing from a pending load, so it does not outlive the view.
        progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Declared as a raw AsyncTask, so parameters arrive as Object[] and the result as Object,
     * hence the casts below.
     */
    private class FeedLoadTask extends AsyncTask {
        GenericRespDTO response = null;

        com.google.gson.Gson gson = new com.google.gson.Gson();

        // Taken on the main thread while the fragment is attached, for the background request.
        Context context = getActivity();

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchContents((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The reply to a screen that was left is dropped; its dialog closed with its view.
            if (isAdded()) {
                handleResult((String) result);
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Loading..");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }

        protected String fetchContents(String... urls) {
            // The stored user UUID is sent as the third argument to the post call; a missing key
            // gives null.
            SharedPreferences prefs = context.getSharedPreferences(PrefFile.AUTH.getFileName(), Context.MODE_PRIVATE);

            // The request names the GET_VIP_CONTENTS action and carries an empty
            // VIPContentFeedDTO, serialized with Gson.
            GenericDTO requestDto = new GenericDTO();
            requestDto.setFeature(ApiEndpoint.GET_VIP_CONTENTS.getActionName());
            VIPContentFeedDTO vipContentFeedDTO = new VIPContentFeedDTO();
            requestDto.setObj(vipContentFeedDTO);

            String jsonData = gson.toJson(requestDto);

            // Whatever ApiClient.post returns becomes the task result that onPostExecute receives.
            String response = new ApiClient().post(context.getString(R.string.server_url), jsonData, prefs.getString(PrefKey.USER_UUID.getKey(), null));

            return response;
        }

        protected void handleResult(String result) {
            // Dismissed before parsing, so the dialog closes even when parsing ends in an error
            // toast.
            progressDialog.dismiss();

            handleResponse(ApiClient.parse(result), false);
        }
    }

    private void handleResponse(GenericRespDTO response, boolean isSubscribed) {
        parseContents(response, isSubscribed);
        refreshList();
    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Null responses, statuses other than success, and exceptions during conversion each show the
     * common_error toast and leave the list as it was; only a successful status with a non-empty
     * list adds items.
     */
    private void parseContents(GenericRespDTO response, boolean isSubscribed) {
        if (response != null) {
            String dtoObj;
            String statusCode = response.getStatusCode();
            // The status is compared case-insensitively with ResultCode.SUCCESS's value; a null
            // status counts as failure.
            if (statusCode != null && statusCode.equalsIgnoreCase(ResultCode.SUCCESS.getValue())) {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                // 1. convert java object to JSON format,
                // and returned as JSON formatted string
                ObjectMapper mapper = new ObjectMapper();
                ObjectWriter writerWithDefaultPrettyPrinter = mapper.writer().withDefaultPrettyPrinter();
                try {
                    // The anonymous subclass keeps the generic type List<VIPContentFeedDTO>
                    // available at runtime for Gson.
                    com.google.gson.reflect.TypeToken<List<VIPContentFeedDTO>> token = new com.google.gson.reflect.TypeToken<List<VIPContentFeedDTO>>() {
                    };
                    Type type = token.getType();
                    // The reply's object is written back to JSON text with Jackson, then read by
                    // Gson against the token's type, so the elements become VIPContentFeedDTO
                    // objects.
                    dtoObj = writerWithDefaultPrettyPrinter.writeValueAsString(response.getObj());
                    List<VIPContentFeedDTO> vipContentFeedDTOs = (List) gson.fromJson(dtoObj, type);
                    // Items are appended, not swapped in, so each successful load adds to what the
                    // list already holds.
                    if (vipContentFeedDTOs != null && vipContentFeedDTOs.size() > 0) {
                        contents.addAll(vipContentFeedDTOs);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getResources().getString(R.string.common_error), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.common_error), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.common_error), Toast.LENGTH_LONG).show();
        }
    }
}
