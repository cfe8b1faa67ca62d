/*
 * Runs the launch screen. It checks that the server answers, fetches notifications when the stored
 * 12-hour check allows, and starts a prefetch request that saves airlines, airports, slideshow,
 * promos and the device id into local models and collects announcements. On success, parse failure
 * or network error alike, the prefetch callback calls activebind, which starts a five-second
 * countdown that opens MainActivity with the announcements as JSON. The promo and skip buttons do
 * nothing until activebind has run; after that they cancel the countdown, open MainActivity at
 * once and record in Configuration which button was pressed. A server-flagged splash image
 * replaces the pulsing logo when it loads.
 */
package com.prilatec.prilatec.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prilatec.prilatec.R;
import com.prilatec.prilatec.config.Configuration;
import com.prilatec.prilatec.helper.AppController;
import com.prilatec.prilatec.helper.CustomRequest;
import com.prilatec.prilatec.model.AirlineModel;
import com.prilatec.prilatec.model.AirportModel;
import com.prilatec.prilatec.model.InfoModel;
import com.prilatec.prilatec.model.NotificationModel;
import com.prilatec.prilatec.model.SettingModel;
import com.prilatec.prilatec.object.Promo;
import com.prilatec.prilatec.object.Slideshow;
import com.prilatec.prilatec.util.Utils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Created in activebind right after isFinishLoading becomes true, so the buttons, which check
     * that flag first, find it set when they cancel it.
     */
    CountDownTimer timer;
    TextView timeLimit;
    ImageView imageViewSplashLogo, splash_image;
    private SettingModel settingModel;
    private boolean isReachable = false;
    /**
     * Gate for the promo and skip buttons; it stays false until activebind runs, so taps during
     * loading are ignored.
     */
    private boolean isFinishLoading = false;

    /**
     * Shared by the buttons and the countdown to turn infoModelList into the "info" extra for
     * MainActivity.
     */
    final Gson gson = new Gson();
    /**
     * Filled from the prefetch response; it is empty when the response has no info or when parsing
     * failed before the info step.
     */
    ArrayList<InfoModel> infoModelList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        imageViewSplashLogo = findViewById(R.id.imageViewSplashLogo);
        splash_image = findViewById(R.id.splash_image);
        timeLimit = findViewById(R.id.timeLimitText);
        timeLimit.setText("Loading ...");

        // Lifts StrictMode's thread checks so the blocking HTTP call in isReachable can run on the
        // main thread without a NetworkOnMainThreadException.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The reachability check can hold up onCreate for up to the 10 second connect timeout and
        // the 10 second read timeout before the buttons are wired and the prefetch is queued.
        boolean isNetworkAvailable = isReachable(getApplicationContext());
        this.isReachable = isNetworkAvailable;
        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so it is initialised with default settings only
        // on the first launch in a process.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }
        findViewById(R.id.promoButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (isFinishLoading) {
                    // Records that the promo button led to Home; the skip button sets the same
                    // flag to false.
                    Configuration.isPromoClick = true;
                    // Cancelling stops the countdown's onFinish from starting a second
                    // MainActivity.
                    timer.cancel();
                    Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                    intent.putExtra("info", gson.toJson(infoModelList));
                    SplashScreenActivity.this.startActivity(intent);
                    // Finishing takes the splash off the back stack, so going back from Home does
                    // not return here.
                    SplashScreenActivity.this.finish();
                }
            }

        });

        findViewById(R.id.skipButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (isFinishLoading) {
                    Configuration.isPromoClick = false;
                    timer.cancel();
                    Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                    intent.putExtra("info", gson.toJson(infoModelList));
                    SplashScreenActivity.this.startActivity(intent);
                    SplashScreenActivity.this.finish();
                }
            }

        });

        settingModel = new SettingModel(this);
        // Resets the stored slide position to the first slide on every launch.
        settingModel.setValue("current_slide", "0");

        // The stored notifications are refreshed at most once in 12 hours.
        if (settingModel.updateNotification()) {
            updateNotification();
        }

        prefetch();

    }

    /**
     * Returns true only when a network is connected and a request to Configuration.SERVER_URL
     * answers 200 within the timeouts. Any other status, such as 404 or 500, and any IOException,
     * a timeout included, give false.
     */
    private boolean isReachable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(Configuration.SERVER_URL).openConnection();
                // Asks the server to close the connection after the reply, so the probe's
                // connection is not kept for reuse.
                urlConnection.setRequestProperty("Connection", "close");
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(10000);
                urlConnection.connect();
                if (urlConnection.getResponseCode() == 200) {
                    return true;
                } else{
                    return false;
                }

            } catch (IOException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Fetches the notification list. Only when the server reports a count above zero does it
     * replace every stored notification with the returned data array; a count of zero leaves the
     * stored ones in place.
     */
    private void updateNotification() {
        String endpoint = "android_1/notification";
        JsonObjectRequest req = CustomRequest.get(endpoint, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject notificationList = response.getJSONObject("notification");
                    int count = notificationList.getInt("count");

                    if (count > 0) {
                        NotificationModel notificationModel = new NotificationModel(SplashScreenActivity.this);
                        // Deleting before the inserts makes the stored set mirror this response. A
                        // JSONException on a later record stops the loop, leaving only the records
                        // inserted before it.
                        notificationModel.deleteNotification();

                        JSONArray jArray = notificationList.getJSONArray("data");

                        for (int i=0; i < jArray.length(); i++){
                            JSONObject rec = (JSONObject) jArray.get(i);
                            notificationModel.insertNotification(rec.getInt("notification_id"), rec.getInt("sort"), rec.getString("src_image"), rec.getString("en_title"), rec.getString("in_title"), rec.getString("en_description"), rec.getString("in_description"), rec.getString("en_content"), rec.getString("in_content"), rec.getString("type"));
                        }

                        // Recounts the launcher badge from the rows just stored.
                        Utils.setLauncherBadge(getApplicationContext());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, and stored notifications are left as they were.
                VolleyLog.d("Error: ", error.toString());
            }
        });

        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Loads the app's reference and display data and calls activebind on each handled path, so the
     * countdown starts whether the request succeeds, fails to parse or fails on the network. Steps
     * run in order and each writes to storage as it goes, so a JSONException part way keeps the
     * earlier writes and skips the later ones.
     */
    private void prefetch() {
        String endpoint = "android_1/prefetch";

        JsonObjectRequest req = CustomRequest.get(endpoint, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {

                    AirlineModel airlineModel = new AirlineModel(SplashScreenActivity.this);
                    AirportModel airportModel = new AirportModel(SplashScreenActivity.this);

                    JSONArray jsonArrayAirline = response.getJSONArray("airline");

                    // Baggage allowances are read as ints, so a non-numeric value throws
                    // JSONException and jumps to the catch.
                    for (int i=0; i < jsonArrayAirline.length(); i++){
                        JSONObject rec = (JSONObject) jsonArrayAirline.get(i);
                        airlineModel.setAirline(rec.getString("flight_number"), rec.getString("carrier_id"), rec.getString("name"), rec.getString("meal"), rec.getString("airport_tax"),rec.getInt("domestic_baggage"),rec.getInt("international_baggage"),rec.getString("domestic_refundable"),rec.getString("international_refundable"));
                    }

                    JSONArray jsonArrayAirport = response.getJSONArray("airport");

                    // An empty airport array skips the reset, so stored airports keep their active
                    // state. Otherwise every airport is first marked inactive, and those in the
                    // response are written again with their own is_active value.
                    if (jsonArrayAirport.length() > 0) {
                        //Set All Inactive
                        airportModel.setInActive();
                    }

                    for (int i=0; i < jsonArrayAirport.length(); i++){
                        JSONObject rec = (JSONObject) jsonArrayAirport.get(i);
                        airportModel.setAirport(
                                rec.getString("iata_code"),
                                rec.getString("name"),
                                rec.getString("name_alt"),
                                rec.getString("city"),
                                rec.getString("city_alt"),
                                rec.getString("search"),
                                rec.getString("country_code"),
                                rec.getDouble("latitude"),
                                rec.getDouble("longitude"),
                                rec.getDouble("timezone"),
                                rec.getString("tz"),
                                rec.getString("is_active")
                        );
                    }

                    //update device id
                    if (settingModel.getValue("device_id").equals("000000000000000")) {
                        // The server's device_id is taken only while the stored value still equals
                        // this fixed string; after the first save it is kept across launches.
                        settingModel.setValue("device_id", response.getString("device_id"));
                    }

                    //update slideshow
                    Gson gson = new Gson();

                    JSONObject slideshow = response.getJSONObject("slideshow");
                    // A count of zero clears the stored slideshow by saving null; otherwise the
                    // data array is saved as a Gson JSON list of Slideshow objects.
                    if (slideshow.getInt("count") == 0) {
                        settingModel.setValue("slideshow", null);
                    } else {
                        ArrayList<Slideshow> slides = new ArrayList<>();
                        JSONArray jsonArraySlideshow = slideshow.getJSONArray("data");
                        for (int i=0; i < jsonArraySlideshow.length(); i++){
                            JSONObject rec = (JSONObject) jsonArraySlideshow.get(i);
                            Slideshow slide = new Slideshow(rec.getString("image"), rec.getString("kind"), rec.getString("en_title"), rec.getString("in_title"), rec.getString("en_description"), rec.getString("in_description"),rec.getString("is_splash"),rec.getString("image_splash"));
                            slides.add(slide);
                        }

                        settingModel.setValue("slideshow", gson.toJson(slides));
                    }

                    //update Promo
                    JSONObject promo = response.getJSONObject("promo");
                    // Promos follow the same rule: a zero count saves null, and otherwise the list
                    // is stored as Gson JSON.
                    if (promo.getInt("count") == 0) {
                        settingModel.setValue("promo", null);
                    } else {
                        ArrayList<Promo> promos = new ArrayList<>();
                        JSONArray jsonArrayPromo = promo.getJSONArray("data");
                        for (int i=0; i < jsonArrayPromo.length(); i++){
                            JSONObject rec = (JSONObject) jsonArrayPromo.get(i);
                            Promo promoObject = new Promo(rec.getString("name"), rec.getString("image"), rec.getString("en_title"), rec.getString("in_title"), rec.getString("en_summary"), rec.getString("in_summary"), rec.getString("en_description"), rec.getString("in_description"));
                            promos.add(promoObject);
                        }

                        settingModel.setValue("promo", gson.toJson(promos));
                    }

                    //set Announcement
                    if (response.has("info")) {
                        JSONArray jsonArrayInfo = response.getJSONArray("info");
                        if (jsonArrayInfo.length() > 0) {

                            for (int i=0; i < jsonArrayInfo.length(); i++) {
                                JSONObject rec = (JSONObject) jsonArrayInfo.get(i);

                                InfoModel infoModel = new InfoModel(
                                        rec.getString("info_id"),
                                        rec.getString("parent_id"),
                                        rec.getString("user_id"),
                                        rec.getString("admin_name"),
                                        rec.getString("title"),
                                        rec.getString("description"),
                                        rec.getString("timestamp"),
                                        rec.getString("popup"),
                                        rec.getString("onetime"),
                                        rec.getString("start_date"),
                                        rec.getString("end_date"),
                                        rec.getString("show_admin")
                                );

                                infoModelList.add(infoModel);
                            }

                        }
                    }


                    if (response.has("confirm_by_email")) {
                        // The two confirmation flags are written to Configuration only when the
                        // response carries them; otherwise the earlier values stay.
                        Configuration.confirm_by_email = response.getBoolean("confirm_by_email");
                    }

                    if (response.has("confirm_by_mobile")) {
                        Configuration.confirm_by_mobile = response.getBoolean("confirm_by_mobile");
                    }
                    // Scans the slideshow data again for splash slides, and when several have
                    // is_splash "1", the last one's image wins. The data array is read even when
                    // count was zero, so a response without it throws and goes to the catch, which
                    // still calls activebind.
                    JSONArray slides = slideshow.getJSONArray("data");
                    for (int i=0; i < slides.length(); i++){
                        JSONObject object = (JSONObject) slides.get(i);
                        if (object.getString("is_splash").equals("1")){
                            Configuration.isSPlash = true;
                            Configuration.slash_image = object.getString("image");
                        }
                    }
                    activebind();
                } catch (JSONException e) {
                    activebind();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure still runs activebind, so the app moves on to Home with
                // whatever was stored earlier.
                activebind();
                VolleyLog.d("Error: ", error.toString());
            }
        });

        AppController.getInstance().addToRequestQueue(req);
    }

    @Override
    protected void onDestroy() {
        // A splash left during the countdown, or before the prefetch answers, starts no Home.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    void activebind(){
        // Callbacks can arrive after the splash has closed; returning here keeps a closed screen
        // from starting a countdown and opening Home.
        if (isDestroyed()) return;
        isFinishLoading = true;
        // Runs five seconds with one-second ticks, and the label shows whole seconds left. For
        // example, 3999 ms gives 3999 / 1000 = 3, so the label reads "Lewati 3s".
        timer = new CountDownTimer(5000, 1000) {
            public void onTick(long millisUntilFinished) {
                timeLimit.setText("Lewati " + millisUntilFinished / 1000 + "s");
            }

            // When the countdown ends without a button press, Home opens with the announcements
            // and the splash closes.
            public void onFinish() {
                Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                intent.putExtra("info", gson.toJson(infoModelList));
                SplashScreenActivity.this.startActivity(intent);
                SplashScreenActivity.this.finish();
            }
        }.start();
        // With a splash slide, its image is loaded from SERVER_URL joined with the slide's image
        // path; if that load fails, the pulsing logo is shown instead.
        if (Configuration.isSPlash){
            splash_image.setVisibility(View.VISIBLE);
            imageViewSplashLogo.setVisibility(View.GONE);
            Picasso.get().load(Configuration.SERVER_URL +Configuration.slash_image).into(splash_image, new Callback() {
                @Override
                public void onSuccess() {
                        isFinishLoading = true;
                }

                @Override
                public void onError(Exception e) {
                    splash_image.setVisibility(View.GONE);
                    imageViewSplashLogo.setVisibility(View.VISIBLE);
                    bindLogo();
                    isFinishLoading = true;
                }
            });
        }else{
            splash_image.setVisibility(View.GONE);
            imageViewSplashLogo.setVisibility(View.VISIBLE);
            bindLogo();
        }
    }
    /**
     * Pulses the logo between 20% and full opacity. fadeOut and fadeIn each last 700 ms and each
     * starts the other when it ends, so one full cycle takes 1.4 s and repeats with no end set.
     */
    private void bindLogo(){
        // Looks the view up again instead of using imageViewSplashLogo; both refer to the same
        // view id.
        final ImageView splash = (ImageView) findViewById(R.id.imageViewSplashLogo);

        AlphaAnimation fadeIn = new AlphaAnimation(0.2f, 1.0f);
        fadeIn.setDuration(700);

        final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.2f);
        fadeOut.setDuration(700);

        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                splash.startAnimation(fadeOut);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });


        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                splash.startAnimation(fadeIn);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });


        // Starting with fadeOut means the first step dims the fully visible logo.
        splash.startAnimation(fadeOut);


    }


    private class PrefetchData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            prefetch();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            final TextView timeLimit = (TextView) findViewById(R.id.timeLimitText);

            if (settingModel.getValue("open_first").equals("1")) {
                final Intent intent = new Intent(SplashScreenActivity.this, WizardActivity.class);
                startActivity(intent);
            } else{
                timer = new CountDownTimer(5000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        timeLimit.setText("Lewati " + millisUntilFinished / 1000 + "s");
                    }

                    public void onFinish() {
                        Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                        intent.putExtra("info", gson.toJson(infoModelList));
                        startActivity(intent);
                        finish();
                    }
                }.start();
            }

        }

    }

}
