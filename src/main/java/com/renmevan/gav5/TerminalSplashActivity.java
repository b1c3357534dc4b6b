/*
 * Runs a staged briefing that types text into a terminal-style field one character per Handler
 * message, while stage 0 also fetches general configuration from the server in the background.
 * typingRunnable reposts itself until the stage text is done, then shows the continue button and
 * installs its click listener. Each click advances stage and calls restartTyping, which resets the
 * field and uses prepareStage to pick text, delay, font and label. In stage 0 the button appears
 * only once both typingFinished and configLoaded are true, each side checking the other's flag.
 * Past stage 2 the briefing flags are saved and MainActivity opens, with a bottom banner ad shown
 * meanwhile.
 */
package com.renmevan.gav5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmevan.gav5.app.AppController;
import com.renmevan.gav5.ejb.beans.ConfigDTO;
import com.renmevan.gav5.network.ApiClient;
import com.renmevan.gav5.network.dto.GenericDTO;
import com.renmevan.gav5.network.dto.GenericRespDTO;
import com.renmevan.news.prefs.ApiEndpoint;
import com.renmevan.news.prefs.LastTimestamp;
import com.renmevan.news.prefs.PrefFile;
import com.renmevan.news.prefs.PrefKey;
import com.renmevan.news.prefs.ResultCode;

import java.lang.reflect.Type;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;

public class TerminalSplashActivity extends Activity {
    // views
    private EditText terminalText = null;
    // the typed text
    private int typedCount = 0;
    // the text that needs to be displayed
    private String textToType = "";
    // delay of each character
    private long typingDelay = 0;

    // handle the runnable continuously
    private Handler typingHandler = null;

    // the typing tracker
    private Runnable typingRunnable = null;
    // text size
    private float textSize = 15;
    // current stage
    private int stage = 0;
    // typeface
    private Typeface typeface = null;
    // gravity
    private int gravity = Gravity.CENTER;

    private Button continueButton = null;

    // settings
    private SharedPreferences prefs = null;

    // progress message
    private TextView progressText = null;

    private String buttonLabel;
    /**
     * Set once ConfigLoadTask has handled its reply, whether or not it succeeded; read by the
     * typing runnable at the end of stage 0.
     */
    private boolean configLoaded = false;
    /**
     * Set when stage 0 typing ends; read by ConfigLoadTask to decide whether it reveals the
     * button.
     */
    private boolean typingFinished = false;
    private ImageView logoView = null;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                //Handle exception
                Log.e("Error", throwable.getLocalizedMessage(), throwable);
                AppController.handOn(thread, throwable);
            }
        });
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_terminal_splash);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // for ad
        adView  = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        prefs = this.getSharedPreferences(
                PrefFile.AUTH.getFileName(), Context.MODE_PRIVATE);
        // Ads load unless the stored value is something other than "true" (case-insensitive); with
        // nothing stored the default is "true".
        String showAdv = prefs.getString(PrefKey.SHOW_BOTTOM_AD_EXP.getKey(), "true");
        if(showAdv.equalsIgnoreCase("true")) {
            adView.loadAd(adRequest);
        }

        // The banner is made visible only when an ad actually loads.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });

        // get the controls
        terminalText = (EditText) findViewById(R.id.terminalET);
        progressText = (TextView) findViewById(R.id.progressTV);
        logoView = (ImageView) findViewById(R.id.logoIV);
        continueButton = (Button) findViewById(R.id.terminalButton);

        try {
            // initialize the animation
            typingHandler = new Handler();
            typingRunnable = new Runnable() {
                public void run() {

                    // Shows the first typedCount characters, then increments; e.g. for "abc" the
                    // steps show "", "a", "ab", "abc", after which typedCount is 4 and the check
                    // below ends the loop, so n characters take n+1 steps.
                    terminalText.setText(textToType.subSequence(0, typedCount++));
                    terminalText.scrollTo(0, terminalText.getBottom());
                    if (typedCount <= textToType.length()) {
                        typingHandler.postDelayed(typingRunnable, typingDelay);
                    } else {
                        // At the end of stage 0 the button shows only if config has already
                        // loaded; otherwise handleConfigResponse reveals it.
                        if (stage == 0) {
                            typingFinished = true;
                            if(configLoaded) {
                                continueButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Stage 2 has empty typed text, so its message is set in one go after
                            // the single empty step.
                            if(stage == 2) {
                                terminalText.setText(getResources().getString(R.string.welcome_start_help_message1));
                            }
                            continueButton.setVisibility(View.VISIBLE);
                        }
                        // register the listener
                        continueButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if(stage == 0) {
                                    adView.setVisibility(View.GONE);
                                }
                                // Removing the listener first means repeated clicks cannot advance
                                // more than one stage; the next listener is installed when the new
                                // stage's typing ends.
                                continueButton.setOnClickListener(null);
                                stage++;
                                // A click in stage 2 lands here: both flags are set so later
                                // launches skip the video and this briefing, then MainActivity
                                // replaces this screen.
                                if(stage > 2) {
                                    // add a flag to shared pref that the briefing is done
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean(PrefKey.BRIEFING_DONE.getKey(), true);
                                    editor.putBoolean(PrefKey.IS_REGISTERED.getKey(), true);
                                    editor.apply();

                                    // no more stages invoke the main activity
                                    Intent intent = new Intent(TerminalSplashActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    restartTyping();
                                }
                            }
                        });
                    }
                }
            };
            // clear and start the typing
            restartTyping();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restart the typing
     */
    private void restartTyping() {
        continueButton.setVisibility(View.INVISIBLE);
        prepareStage();
        typedCount = 0;
        terminalText.setText("");
        // ensure another instance is not running
        typingHandler.removeCallbacks(typingRunnable);
        typingHandler.postDelayed(typingRunnable, typingDelay);
    }

    /**
     * Prepare the various stages
     */
    private void prepareStage() {
        // Stage 0 is prepared only by the first restartTyping call from onCreate, so the config
        // request is sent once per screen.
        if (stage == 0) {
            textToType = getResources().getString(R.string.welcome_app_name_text);
            typingDelay = 10;
            textSize = 15;
            typeface = Typeface.createFromAsset(getAssets(), "fonts/incognitype.ttf");
            gravity = Gravity.CENTER;
            buttonLabel = "Continue";
            continueButton.setVisibility(View.INVISIBLE);
            logoView.setVisibility(View.VISIBLE);
            new ConfigLoadTask().execute();
        } else {
            logoView.setVisibility(View.GONE);
            // For later stages, an earlier registration or completed briefing sends the user
            // straight to MainActivity; BRIEFING_DONE alone also sets IS_REGISTERED.
            if (stage > 0) {
                if (prefs != null && prefs.getBoolean(
                        PrefKey.IS_REGISTERED.getKey(), false)) {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                } else if (prefs != null && prefs.getBoolean(PrefKey.BRIEFING_DONE.getKey(), false)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(PrefKey.IS_REGISTERED.getKey(), true);
                    editor.apply();
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                } else if (stage == 1) {
                    textToType = getResources().getString(R.string.welcome_start_help_message);
                    typingDelay = 0;
                    textSize = 11;
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/incognitype.ttf");
                    gravity = Gravity.CENTER_VERTICAL;
                    buttonLabel = "Continue";
                } else if (stage == 2) {
                    textToType = "";
                    typingDelay = 0;
                    textSize = 11;
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/incognitype.ttf");
                    gravity = Gravity.CENTER_VERTICAL;
                    buttonLabel = "Start Your Journey to Geekdom";
                } else if (stage == 3) {
                    textToType = "";
                    typingDelay = 0;
                    textSize = 11;
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/incognitype.ttf");
                    gravity = Gravity.CENTER_VERTICAL;
                    buttonLabel = "I Accept T & C";
                }
            }
        }
        // Applies whichever settings the branches above chose; a branch that set nothing leaves
        // the previous stage's values in place.
        terminalText.setGravity(gravity);
        terminalText.setTypeface(typeface);
        terminalText.setTextSize(textSize);
        continueButton.setText(buttonLabel);
    }

    private class ConfigLoadTask extends AsyncTask<String, Integer, String> {

        GenericRespDTO response = null;
        // Reusable objects
        Gson gson = new Gson();

        protected void onPreExecute() {
            progressText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/incognitype.ttf"));
            progressText.setText("Connecting to Alien Servers. . . Please wait!");
        }

        /**
         * Runs on a background thread, keeping the network call off the main thread.
         */
        protected String doInBackground(String... params) {
            // get the config
            return fetchConfig(params);
        }

        protected void onPostExecute(String result) {
            // process the config
            handleConfigResponse(result);
        }

        protected String fetchConfig(String... params) {
            prefs = TerminalSplashActivity.this.getSharedPreferences(
                    PrefFile.AUTH.getFileName(), Context.MODE_PRIVATE);
            // hit the server
            GenericDTO req = new GenericDTO();
            req.setFeature(ApiEndpoint.LOAD_GENERAL_CONFIG.getActionName());
            req.setObj(new ConfigDTO());

            String jsonReq = gson.toJson(req);
            ApiClient client = new ApiClient();
            // Posts the JSON request to the server_url resource with the stored user UUID, which
            // is null if none was saved.
            String json = client.post(getResources().getString(R.string.server_url), jsonReq,
                    prefs.getString(PrefKey.USER_UUID.getKey(), null));
            return json;
        }

        /**
         * Called from onPostExecute on the UI thread with the raw reply string.
         */
        protected void handleConfigResponse(String json) {
            // parse the JSON
            response = ApiClient.parse(json);
            // A reply that cannot be parsed shows the common error text but still marks config as
            // loaded below.
            if (response != null) {
                String statusCode = response.getStatusCode();
                // check the status code
                if (statusCode != null && statusCode.equalsIgnoreCase(ResultCode.SUCCESS.getValue())) {
                    // get the results
                    ObjectWriter writer = new ObjectMapper().writer().withDefaultPrettyPrinter();
                    try {
                        Type type = new TypeToken<List<ConfigDTO>>() {
                        }.getType();
                        List<ConfigDTO> configDTOs = gson.fromJson(
                                writer.writeValueAsString(response.getObj()), type);
                        if (configDTOs != null && configDTOs.size() > 0) {
                            SharedPreferences.Editor editor = prefs.edit();
                            for (ConfigDTO configDTO : configDTOs) {
                                // The ONLINE_USERS value must parse as a long; if it does not, the
                                // exception skips editor.apply, so none of this batch is saved and
                                // the error text is shown.
                                if (configDTO.getName().equalsIgnoreCase("ONLINE_USERS")) {
                                    LastTimestamp.timestamp = Long.parseLong(configDTO.getValue());
                                }
                                // Each entry is stored as a string under the key PrefKey.findKey
                                // maps its name to.
                                editor.putString(PrefKey.findKey(configDTO.getName()), configDTO.getValue());
                            }
                            editor.apply();
                        }
                        progressText.setText("");
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressText.setText(getResources().getString(R.string.common_error));
                    }
                } else {
                    // show the error
                    progressText.setText(getResources().getString(R.string.common_error));
                }
            } else {
                // show the error
                progressText.setText(getResources().getString(R.string.common_error));
            }
            // loaded or not, the briefing goes on: without it the stored or default settings apply
            configLoaded = true;
            // Mirrors the runnable's stage 0 check, so whichever of typing and loading finishes
            // second reveals the button.
            if(typingFinished) {
                continueButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Ad life cycle for pause
     */
    @Override
    public void onPause() {
        // The ad is paused before the superclass pause, resumed after the superclass resume and
        // destroyed before the superclass destroy.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Ad life cycle for resume
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Ad life cycle for destroy
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
