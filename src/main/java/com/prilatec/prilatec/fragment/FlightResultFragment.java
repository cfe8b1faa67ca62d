/*
 * Shows the flight search results for one travel date in one direction, depart or return, as a
 * list of fare rows that the server fills in over several polls. onCreateView decides when
 * discover() first runs. discover posts the search and posts again while any airline is still
 * pending, and each airline whose data is ready goes through updateTable into fareRouteList, the
 * list the adapter shows. setProgressBar averages the airline rates. Row taps select or choose a
 * fare: choosing a depart fare on a round trip switches the host screen to its return step through
 * static AppHelper fields, and other choices open the summary screen. onResume applies the filter
 * selections held in AppHelper to every row, and SettingModel keeps the ports and date list of the
 * last finished search for each mode.
 */
package com.prilatec.prilatec.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.flight.FlightResultSummaryActivity;
import com.prilatec.prilatec.adapter.FlightResultListAdapter;
import com.prilatec.prilatec.helper.AppController;
import com.prilatec.prilatec.helper.AppHelper;
import com.prilatec.prilatec.helper.CustomRequest;
import com.prilatec.prilatec.helper.SessionManager;
import com.prilatec.prilatec.listener.OnViewClickListener;
import com.prilatec.prilatec.model.AirportModel;
import com.prilatec.prilatec.model.SettingModel;
import com.prilatec.prilatec.object.Airport;
import com.prilatec.prilatec.object.FareComponent;
import com.prilatec.prilatec.object.FareRoute;
import com.prilatec.prilatec.object.Flight;
import com.prilatec.prilatec.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * setRetainInstance in newInstance keeps this instance, with its fields, rows and any running
 * search, when the activity is made again. The page is also the adapter's click listener.
 */
public class FlightResultFragment extends Fragment implements OnViewClickListener {
    /**
     * Argument keys: PARAMETER holds the search form bundle (ports, trip type, passenger counts,
     * depart and return dates), DATE holds this page's date, DATE_ARRAY holds the date list saved
     * to the cache after a finished search, and MODE holds "depart" or "return".
     */
    private static final String PARAMETER = "parameter";
    private static final String DATE = "date";
    private static final String DATE_ARRAY = "date_array";
    private static final String MODE = "mode";
    /**
     * Holds the last view inflated; onCreateView reads it to tell a view made again from the first
     * one.
     */
    private View rootView;
    /**
     * The Context passed to newInstance, then the activity that shows this page's view.
     */
    private Context context;
    private ProgressBar progressSearching;
    private LinearLayout emptyResult;
    private ListView listViewResult;
    private FlightResultListAdapter adapterResult;
    /**
     * Sent as the feed parameter on each request. It is "empty" for the first request, then the
     * JSON of the airlines still pending, or "" once none are pending.
     */
    private String feed = "empty";
    /**
     * Latest rate per airline code, overwritten on each response and averaged by setProgressBar.
     */
    private Map<String, Integer> percentProgress = new HashMap<>();
    /**
     * Counts airline result batches added so far; while it is 0 no row exists, and the error and
     * finish paths show the empty layout.
     */
    private int counter = 0;
    /**
     * Shared by reference with the adapter: updateTable appends to it, and clicks and onResume
     * change the flags of its rows.
     */
    private List<FareRoute> fareRouteList = new ArrayList<>();

    /**
     * The search bundle, date, date list and mode go into the arguments, which every later method
     * reads through getArguments. The Context is kept in a field and is replaced by the host
     * activity in onCreateView.
     */
    public static FlightResultFragment newInstance(Context context, Bundle parameter, String date, ArrayList<String> dateList, String mode) {
        FlightResultFragment fragment = new FlightResultFragment();
        Bundle args = new Bundle();
        args.putBundle(PARAMETER, parameter);
        args.putString(DATE, date);
        args.putStringArrayList(DATE_ARRAY, dateList);
        args.putString(MODE, mode);
        fragment.setArguments(args);
        fragment.context = context;
        // Because the instance is kept, the old rootView is still set when the activity is made
        // again, and onCreateView uses that to skip a second search.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // lastView is null only on the first onCreateView of this instance.
        View lastView = rootView;
        rootView = inflater.inflate(R.layout.fragment_flight_result, container, false);
        progressSearching = rootView.findViewById(R.id.searchProgressBar);
        emptyResult = rootView.findViewById(R.id.emptyResultLayout);
        listViewResult = rootView.findViewById(R.id.resultList);
        listViewResult.setVisibility(View.GONE);

        // The adapter gets the same list object, so rows added later by a search that is still
        // running appear in the new view.
        adapterResult = new FlightResultListAdapter(inflater, fareRouteList, getArguments().getString(MODE), this);
        listViewResult.setAdapter(adapterResult);

        // A view made again for this retained page (its tab comes back, the screen turns) shows
        // the search as it stands, which goes on: no second search starts.
        if (lastView != null) {
            progressSearching.setProgress(((ProgressBar) lastView.findViewById(R.id.searchProgressBar)).getProgress());
            progressSearching.setVisibility(lastView.findViewById(R.id.searchProgressBar).getVisibility());
            emptyResult.setVisibility(lastView.findViewById(R.id.emptyResultLayout).getVisibility());
            listViewResult.setVisibility(lastView.findViewById(R.id.resultList).getVisibility());
            return rootView;
        }

        // These settings hold the cache that discover writes when a search in this mode finishes.
        final SettingModel settingModel = new SettingModel(context);

        switch (getArguments().getString(MODE)) {
            case "depart":
                // The page for the departure date chosen in the form searches at once.
                if (getArguments().getString(DATE).equals(getArguments().getBundle(PARAMETER).getString("depart")))
                    discover();
                else {
                    // Pages for other dates read the date list that was saved as JSON when the
                    // last depart search finished. A null result from Gson counts as a cache miss.
                    ArrayList<String> departDateList = new Gson().fromJson(settingModel.getValue("depart_date_array"), new TypeToken<ArrayList<String>>(){}.getType());
                    long searchTimestamp = Long.parseLong(settingModel.getValue("flight_search_timestamp"));
                    // The search starts at once only when the cache is under 600000 ms old,
                    // contains this date and has the same from and to ports. Otherwise the page
                    // waits 8000 ms. Example: a cache saved 11 minutes ago gives 660000 > 600000,
                    // so the page waits.
                    if (System.currentTimeMillis() - searchTimestamp > 600000L || departDateList == null || !departDateList.contains(getArguments().getString(DATE)) || !getArguments().getBundle(PARAMETER).getString("from").equals(settingModel.getValue("depart_from_port")) || !getArguments().getBundle(PARAMETER).getString("to").equals(settingModel.getValue("depart_to_port"))) {
                        // The Handler is made on the thread running onCreateView, so discover runs
                        // later on that same thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                discover();
                            }
                        }, 8000L);
                    } else discover();
                }
                break;
            case "return":
                // In return mode, the page for the return date chosen in the form always waits
                // 4000 ms before it searches.
                if (getArguments().getString(DATE).equals(getArguments().getBundle(PARAMETER).getString("return")))
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            discover();
                        }
                    }, 4000L);
                else {
                    ArrayList<String> returnDateList = new Gson().fromJson(settingModel.getValue("return_date_array"), new TypeToken<ArrayList<String>>(){}.getType());
                    long searchTimestamp = Long.parseLong(settingModel.getValue("flight_search_timestamp"));
                    // The ports are compared crosswise because the return leg leaves from the
                    // form's "to" and arrives at its "from". This matches how discover saves
                    // return_from_port and return_to_port. Pages that miss the cache wait 10400
                    // ms.
                    if (System.currentTimeMillis() - searchTimestamp > 600000L || returnDateList == null || !returnDateList.contains(getArguments().getString(DATE)) || !getArguments().getBundle(PARAMETER).getString("to").equals(settingModel.getValue("return_from_port")) || !getArguments().getBundle(PARAMETER).getString("from").equals(settingModel.getValue("return_to_port"))) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                discover();
                            }
                        }, 10400L);
                    } else discover();
                }
                break;
        }

        return rootView;
    }

    @Override
    public void setOnViewClickListener(View view, int position, String data) {}

    /**
     * Taps are told apart by the id of the tapped view: the common info area selects a row, and
     * the choose button picks its fare.
     */
    @Override
    public void setOnViewClickListener(View view, int position) {
        if (view.getId() == rootView.findViewById(R.id.commonInfoLayout).getId()) {
            // Only one row stays selected: every row is cleared, then the tapped one is set. The
            // tapped row is found through the adapter's getItem at that position.
            for (FareRoute fareRoute : fareRouteList)
                fareRoute.setSelected(false);

            ((FareRoute) listViewResult.getAdapter().getItem(position)).setSelected(true);

            adapterResult.updateDataSetChanged();
        } else if (view.getId() == rootView.findViewById(R.id.chooseButton).getId()) {
            Gson gson = new Gson();

            // A one-way trip goes straight to the summary with the depart choice only.
            if (getArguments().getBundle(PARAMETER).getString("type").equals("oneway")) {
                Intent intent = new Intent(getActivity(), FlightResultSummaryActivity.class);
                Bundle parameter = new Bundle();
                // The chosen row is turned into JSON with Gson, so it can travel as a string in
                // the Bundle.
                parameter.putString("depart_choice", gson.toJson(listViewResult.getAdapter().getItem(position)));
                parameter.putString("type", getArguments().getBundle(PARAMETER).getString("type"));
                parameter.putBoolean("is_international", getArguments().getBundle(PARAMETER).getBoolean("is_international"));
                parameter.putInt("adult", getArguments().getBundle(PARAMETER).getInt("adult"));
                parameter.putInt("child", getArguments().getBundle(PARAMETER).getInt("child"));
                parameter.putInt("infant", getArguments().getBundle(PARAMETER).getInt("infant"));
                intent.putExtra("parameter", parameter);
                startActivity(intent);
            } else {
                // On a round trip, choosing a depart fare keeps the user on this screen and
                // switches it to the return step.
                if (getArguments().getString("mode").equals("depart")) {
                    // AppHelper.mode is static, so this switch to "return" is seen by any other
                    // code that reads it.
                    AppHelper.mode = "return";

                    getActivity().findViewById(R.id.tabsDepartFlight).setVisibility(View.GONE);
                    getActivity().findViewById(R.id.tabsReturnFlight).setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.containerDepartFlight).setVisibility(View.GONE);
                    getActivity().findViewById(R.id.containerReturnFlight).setVisibility(View.VISIBLE);

                    AirportModel airportModel = new AirportModel(context);
                    Bundle bundle = getArguments().getBundle(PARAMETER);

                    // The cities are swapped for the return leg's subtitle, from the form's "to"
                    // to its "from".
                    String sourcePort = airportModel.getAirport(bundle.getString("to")).getCity();
                    String destPort = airportModel.getAirport(bundle.getString("from")).getCity();

                    // Passenger text example: 2 adults, 1 child and 0 infants give "2 adult, 1
                    // child" from the lowercased string resources. The child and infant parts are
                    // added only when their count is above zero.
                    String passenger = bundle.getInt("adult") + " " + getResources().getString(R.string.adult).toLowerCase();
                    passenger += bundle.getInt("child") > 0 ? ", " + bundle.getInt("child") + " " + getResources().getString(R.string.child).toLowerCase() : "";
                    passenger += bundle.getInt("infant") > 0 ? ", " + bundle.getInt("infant") + " " + getResources().getString(R.string.infant).toLowerCase() : "";

                    ((TextView) getActivity().findViewById(R.id.toolbarTitleTextView)).setText(R.string.return_flight);
                    ((TextView) getActivity().findViewById(R.id.toolbarSubTitleTextView)).setText(sourcePort + " " + getResources().getString(R.string.to).toLowerCase() + " " + destPort + " - " + passenger);
                    getActivity().findViewById(R.id.toolbarSubTitleTextView).setSelected(true);
                    // The departure info layout shows the chosen depart flight above the return
                    // list.
                    getActivity().findViewById(R.id.departureInfoLayout).setVisibility(View.VISIBLE);

                    getActivity().findViewById(R.id.commonInfoLayout).setVisibility(View.VISIBLE);

                    FareRoute fareRoute = (FareRoute) listViewResult.getAdapter().getItem(position);

                    ((TextView) getActivity().findViewById(R.id.departureTextView)).setText(getResources().getString(R.string.departure) + " - " + Utils.mediumDate(fareRoute.getDepartDatetime(), context));

                    ImageView imageAirline = getActivity().findViewById(R.id.imageViewAirline);
                    TextView departTime = getActivity().findViewById(R.id.textViewDepartTime);
                    TextView departPort = getActivity().findViewById(R.id.textViewDepartPort);
                    TextView arriveTime = getActivity().findViewById(R.id.textViewArriveTime);
                    TextView arrivePort = getActivity().findViewById(R.id.textViewArrivePort);
                    TextView priceBefore = getActivity().findViewById(R.id.textViewPriceBefore);
                    TextView price1 = getActivity().findViewById(R.id.textViewPrice1);
                    TextView price2 = getActivity().findViewById(R.id.textViewPrice2);

                    // Drawable name: "ic_air_" plus "air" when the airline code is AIR, otherwise
                    // the lowercased flight code; a flight code "XY" gives ic_air_xy.
                    // getIdentifier returns 0 when no drawable has that name.
                    imageAirline.setImageResource(getActivity().getResources().getIdentifier("ic_air_" + (fareRoute.getAirlineCode().equals("AIR") ? "AIR" : fareRoute.getFlightCode()).toLowerCase(), "drawable", context.getPackageName()));
                    departTime.setText(fareRoute.getDepartTime());
                    departPort.setText(fareRoute.getDepartPort());

                    // The day difference comes from Utils.dateDiff. When it is positive, the
                    // arrival time gets a superscript, such as "01:30(+1)".
                    int arriveNextDay = Utils.dateDiff(fareRoute.getDepartDatetime(), fareRoute.getArriveDatetime());
                    arriveTime.setText(arriveNextDay > 0 ? Html.fromHtml(fareRoute.getArriveTime() + "<sup><small>" + "(+" + arriveNextDay +")" + "</small></sup>") : fareRoute.getArriveTime());
                    arrivePort.setText(fareRoute.getArrivePort());

                    // The adult total is split into thousands and its last three digits: 1250000
                    // gives Utils.numberFormat(1250) and "000". The int division already rounds
                    // down, so Math.floor changes nothing.
                    price1.setText(Utils.numberFormat((int) Math.floor(fareRoute.getFare().get("adult").getTotal() / 1000)));
                    price2.setText(Integer.toString(fareRoute.getFare().get("adult").getTotal()).substring(Integer.toString(fareRoute.getFare().get("adult").getTotal()).length() - 3));

                    // The struck-through old price appears only when total minus discount is
                    // greater than total, which means the discount is negative. Example: total
                    // 900000 and discount -100000 show 1000000 struck through.
                    if (fareRoute.getFare().get("adult").getTotal() - fareRoute.getFare().get("adult").getDiscount() > fareRoute.getFare().get("adult").getTotal()) {
                        priceBefore.setText(Utils.numberFormatCurrency(fareRoute.getFare().get("adult").getTotal() - fareRoute.getFare().get("adult").getDiscount()));
                        priceBefore.setPaintFlags(priceBefore.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // strike-through

                        priceBefore.setVisibility(View.VISIBLE);
                    } else priceBefore.setVisibility(View.GONE);

                    // The return page's choose branch reads this JSON to send both choices to the
                    // summary.
                    AppHelper.departChoice = gson.toJson(listViewResult.getAdapter().getItem(position));
                    // The return rows drawn are those that arrive where this flight leaves.
                    AppHelper.selectedDepartPort = fareRoute.getDepartPort();
                } else {
                    Intent intent = new Intent(getActivity(), FlightResultSummaryActivity.class);
                    Bundle parameter = new Bundle();
                    // depart_choice is the JSON that the depart page stored in AppHelper when its
                    // fare was chosen.
                    parameter.putString("depart_choice", AppHelper.departChoice);
                    parameter.putString("return_choice", gson.toJson(listViewResult.getAdapter().getItem(position)));
                    parameter.putString("type", getArguments().getBundle(PARAMETER).getString("type"));
                    parameter.putBoolean("is_international", getArguments().getBundle(PARAMETER).getBoolean("is_international"));
                    parameter.putInt("adult", getArguments().getBundle(PARAMETER).getInt("adult"));
                    parameter.putInt("child", getArguments().getBundle(PARAMETER).getInt("child"));
                    parameter.putInt("infant", getArguments().getBundle(PARAMETER).getInt("infant"));
                    intent.putExtra("parameter", parameter);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Sends one search request for this page's date and direction. The response handler calls
     * discover again while airlines are pending, so it works as a polling loop until no airline
     * remains pending. Each call sends the feed value as it stands at that moment.
     */
    private void discover() {
        Map<String, String> params = new HashMap<>();

        final SettingModel settingModel = new SettingModel(context);

        if (getArguments().getString("mode").equals("depart")) {
            params.put("from_port", getArguments().getBundle(PARAMETER).getString("from"));
            params.put("to_port", getArguments().getBundle(PARAMETER).getString("to"));
        } else {
            // The return search swaps the form's ports.
            params.put("from_port", getArguments().getBundle(PARAMETER).getString("to"));
            params.put("to_port", getArguments().getBundle(PARAMETER).getString("from"));
        }

        // Each leg is searched as its own one-way trip, so is_return is 0 and back_date is empty.
        params.put("is_return", "0");
        params.put("adult_count", Integer.toString(getArguments().getBundle(PARAMETER).getInt("adult")));
        params.put("child_count", Integer.toString(getArguments().getBundle(PARAMETER).getInt("child")));
        params.put("infant_count", Integer.toString(getArguments().getBundle(PARAMETER).getInt("infant")));
        params.put("go_date", getArguments().getString(DATE));
        params.put("back_date", "");
        params.put("airlines", "ALL");
        // auth_mode is "_auth" when the session is logged in and empty otherwise.
        params.put("auth_mode", new SessionManager(context).isLoggedIn() ? "_auth" : "");
        params.put("feed", feed);

        JsonObjectRequest request = CustomRequest.post("android_1/find", params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // status is read as a string, and "1" marks a response that carries the
                    // progress array.
                    String status = response.getString("status");

                    if (status.equals("1")) {
                        JSONArray progress = response.getJSONArray("progress");
                        // feed is cleared before it collects the airlines still pending in this
                        // response.
                        feed = "";

                        for (int i = 0; i < progress.length(); i++) {
                            JSONObject airline = (JSONObject) progress.get(i);

                            // Each airline's rate replaces its earlier value, so the average uses
                            // only the latest rates.
                            percentProgress.put(airline.getString("airline_code"), airline.getInt("rate"));

                            // State "1" means still pending, so the airline is kept in feed to be
                            // asked again. State "3" means its data is ready, and its rows are
                            // added. Any other state does neither.
                            if (airline.getString("state").equals("1"))
                                feed += airline.toString() + ",";
                            else if (airline.getString("state").equals("3")) {
                                // The list is hidden until the first airline with data arrives.
                                if (counter == 0)
                                    listViewResult.setVisibility(View.VISIBLE);

                                updateTable(airline);

                                counter++;
                            }
                        }

                        setProgressBar();

                        // More than 10 characters means at least one pending airline object was
                        // appended. The trailing comma is dropped and the objects are wrapped as
                        // {"progress":[...],"id":...,"status":1}, with the response's id, and the
                        // next request is sent at once.
                        if (feed.length() > 10) {
                            feed = "{\"progress\":[" + feed.substring(0, feed.length() - 1) + "],\"id\":\"" + response.getString("id") +"\",\"status\":" + status + "}";
                            discover();
                        } else {
                            // With no airline pending, the search is finished. The progress bar
                            // hides, and this mode's ports and date list are saved for the cache
                            // check in onCreateView on other date pages.
                            progressSearching.setVisibility(View.GONE);

                            Gson gson = new Gson();

                            if (getArguments().getString("mode").equals("depart")) {
                                settingModel.setValue("depart_from_port", getArguments().getBundle(PARAMETER).getString("from"));
                                settingModel.setValue("depart_to_port", getArguments().getBundle(PARAMETER).getString("to"));
                                settingModel.setValue("depart_date_array", gson.toJson(getArguments().getStringArrayList(DATE_ARRAY)));
                            } else {
                                // The return cache saves the ports crosswise, matching the
                                // comparison made in onCreateView.
                                settingModel.setValue("return_from_port", getArguments().getBundle(PARAMETER).getString("to"));
                                settingModel.setValue("return_to_port", getArguments().getBundle(PARAMETER).getString("from"));
                                settingModel.setValue("return_date_array", gson.toJson(getArguments().getStringArrayList(DATE_ARRAY)));
                            }
                        }
                    } else {
                        // Any status other than "1" ends the search and shows the empty layout.
                        progressSearching.setVisibility(View.GONE);
                        emptyResult.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A malformed response ends the search, with the empty layout if no airline
                    // returned data.
                    e.printStackTrace();
                    progressSearching.setVisibility(View.GONE);
                    if (counter == 0)
                        emptyResult.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error ends the search, with the empty layout if no airline
                // returned data; no retry is made.
                VolleyLog.d("Error: ", error.getMessage());
                progressSearching.setVisibility(View.GONE);
                if (counter == 0)
                    emptyResult.setVisibility(View.VISIBLE);
            }
        });

        // The request goes on the app-wide Volley queue, and Volley delivers both listeners on the
        // main thread.
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * The progress shown is the integer average of the latest rates of every airline seen.
     * Example: rates 100, 60 and 20 give 180 / 3 = 60; rates 100, 100 and 99 give 299 / 3 = 99.
     */
    private void setProgressBar() {
        int sum = 0;
        int countItem = 0;

        for (Map.Entry<String, Integer> entry : percentProgress.entrySet()) {
            sum += entry.getValue();
            countItem++;
        }

        int currentProgress = sum / countItem;

        progressSearching.setProgress(currentProgress);

        // An average of 100 with no row added ends the search with the empty layout.
        if (currentProgress == 100 && counter == 0) {
            progressSearching.setVisibility(View.GONE);
            emptyResult.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns one airline's ready data into rows. Each entry of data.go is one itinerary, and its
     * flights become Flight legs. Each fare class present then adds one FareRoute that shares that
     * leg list. Example: an itinerary with eco and bus fares adds two rows with the same flights.
     */
    private void updateTable(JSONObject airline) throws JSONException {
        AirportModel airportModel = new AirportModel(context);

        // The class order fixes the row order within an itinerary. The age names become the keys
        // of each row's fare map, and "adult" is the key the price display and filter read.
        String[] fareClass = {"pro", "eco", "bus"};
        String[] fareType = {"adult", "child", "infant"};

        JSONArray goList = airline.getJSONObject("data").getJSONArray("go");
        // The binding loop at the end starts from this index, so rows added by earlier calls are
        // not bound again.
        int firstNewRow = fareRouteList.size();

        for (int k = 0; k < goList.length(); k++) {
            JSONObject go = (JSONObject) goList.get(k);
            JSONArray flightsList = go.getJSONArray("flights");
            ArrayList<Flight> flightArray = new ArrayList<>();

            for (int l = 0; l < flightsList.length(); l++) {
                JSONObject flightObj = (JSONObject) flightsList.get(l);
                Airport departAirport = airportModel.getAirport(flightObj.getString("depart_port"));
                Airport arriveAirport = airportModel.getAirport(flightObj.getString("arrive_port"));

                // stop_count is optional. When it is present, the Flight constructor that takes a
                // stop count is used; otherwise the constructor without it is used.
                if (flightObj.has("stop_count"))
                    flightArray.add(new Flight(airline.getString("airline_code"), flightObj.getString("flight_num"), flightObj.getString("depart_datetime"), departAirport.getTimezone(), departAirport.getCity(), departAirport.getIataCode(), flightObj.getString("arrive_datetime"), arriveAirport.getTimezone(), arriveAirport.getCity(), arriveAirport.getIataCode(), flightObj.getInt("stop_count"), flightObj.getString("baggage")));
                else flightArray.add(new Flight(airline.getString("airline_code"), flightObj.getString("flight_num"), flightObj.getString("depart_datetime"), departAirport.getTimezone(), departAirport.getCity(), departAirport.getIataCode(), flightObj.getString("arrive_datetime"), arriveAirport.getTimezone(), arriveAirport.getCity(), arriveAirport.getIataCode(), flightObj.getString("baggage")));
            }

            // For org.json, isNull is true both for a missing key and for a JSON null, so an
            // absent fare class adds no row.
            JSONObject fare = go.getJSONObject("fares");

            for (int m = 0; m < fareClass.length; m++) {
                if (!fare.isNull(fareClass[m])) {
                    JSONObject byAges = fare.getJSONObject(fareClass[m]).getJSONObject("by_ages");
                    Map<String, FareComponent> fareTypes = new HashMap<>();

                    // Each age present gets a FareComponent in which any missing or null field
                    // counts as 0. An age that is absent is left out of the map.
                    for (int n = 0; n < fareType.length; n++) {
                        if (!byAges.isNull(fareType[n]))
                            fareTypes.put(fareType[n], new FareComponent(byAges.getJSONObject(fareType[n]).isNull("basic") ? 0 : byAges.getJSONObject(fareType[n]).getInt("basic"),
                                    byAges.getJSONObject(fareType[n]).isNull("tax") ? 0 : byAges.getJSONObject(fareType[n]).getInt("tax"),
                                    byAges.getJSONObject(fareType[n]).isNull("fuel") ? 0 : byAges.getJSONObject(fareType[n]).getInt("fuel"),
                                    byAges.getJSONObject(fareType[n]).isNull("adm") ? 0 : byAges.getJSONObject(fareType[n]).getInt("adm"),
                                    byAges.getJSONObject(fareType[n]).isNull("iwjr") ? 0 : byAges.getJSONObject(fareType[n]).getInt("iwjr"),
                                    byAges.getJSONObject(fareType[n]).isNull("surcharge") ? 0 : byAges.getJSONObject(fareType[n]).getInt("surcharge"),
                                    byAges.getJSONObject(fareType[n]).isNull("discount") ? 0 : byAges.getJSONObject(fareType[n]).getInt("discount"),
                                    byAges.getJSONObject(fareType[n]).isNull("total") ? 0 : byAges.getJSONObject(fareType[n]).getInt("total")));
                    }

                    JSONObject additional = go.getJSONObject("additional");

                    // The row's id comes from its class's fare object, and its stop count comes
                    // from the itinerary's additional.numstop.
                    fareRouteList.add(new FareRoute(fareClass[m], fare.getJSONObject(fareClass[m]).getString("id"), fareTypes, flightArray, additional.getInt("numstop")));
                }
            }
        }

        // Binding a row adds its airlines, class, transits and price to the filter options, so
        // each new row is bound once here, drawn or not, and sort and filter keep every row.
        for (int i = firstNewRow; i < fareRouteList.size(); i++)
            adapterResult.getView(i, null, listViewResult);

        adapterResult.updateDataSetChanged();
    }

    /**
     * Each time the page resumes, the filter selections held in AppHelper for this mode are
     * applied again. Each row's flags are set to true where the row falls outside a selection, and
     * then the list is redrawn.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getArguments().getString(MODE).equals("depart")) {
            for (FareRoute fareRoute : fareRouteList) {
                for (int i = 0; i < fareRoute.getFlight().size(); i++) {
                    // The airline flag turns true at the first leg whose flight code is not
                    // selected, and the loop stops there. A row stays false only when every leg's
                    // code is selected. Example: legs XY and ZZ with only XY selected turn the
                    // flag true at the second leg.
                    if (!AppHelper.departSelectedAirline.contains(fareRoute.getFlight().get(i).getFlightCode())) {
                        fareRoute.setFilterAirline(true);
                        break;
                    } else fareRoute.setFilterAirline(false);
                }

                if (!AppHelper.departSelectedClass.contains(fareRoute.getFareClass()))
                    fareRoute.setFilterClass(true);
                else fareRoute.setFilterClass(false);

                // Transits are the number of legs minus one, compared as a string: two legs give
                // "1".
                if (!AppHelper.departSelectedTransitNum.contains(Integer.toString(fareRoute.getFlight().size() - 1)))
                    fareRoute.setFilterTransitNum(true);
                else fareRoute.setFilterTransitNum(false);

                // The price bounds are inclusive and are checked on the adult total. With a
                // minimum of 500000 and a maximum of 1000000, a total of 1000000 passes and
                // 1000001 is flagged.
                if (fareRoute.getFare().get("adult").getTotal() < AppHelper.departSelectedPriceMin || fareRoute.getFare().get("adult").getTotal() > AppHelper.departSelectedPriceMax)
                    fareRoute.setFilterPrice(true);
                else fareRoute.setFilterPrice(false);
            }
        } else {
            // The return page applies the same rules with the return selections.
            for (FareRoute fareRoute : fareRouteList) {
                for (int i = 0; i < fareRoute.getFlight().size(); i++) {
                    if (!AppHelper.returnSelectedAirline.contains(fareRoute.getFlight().get(i).getFlightCode())) {
                        fareRoute.setFilterAirline(true);
                        break;
                    } else fareRoute.setFilterAirline(false);
                }

                if (!AppHelper.returnSelectedClass.contains(fareRoute.getFareClass()))
                    fareRoute.setFilterClass(true);
                else fareRoute.setFilterClass(false);

                if (!AppHelper.returnSelectedTransitNum.contains(Integer.toString(fareRoute.getFlight().size() - 1)))
                    fareRoute.setFilterTransitNum(true);
                else fareRoute.setFilterTransitNum(false);

                if (fareRoute.getFare().get("adult").getTotal() < AppHelper.returnSelectedPriceMin || fareRoute.getFare().get("adult").getTotal() > AppHelper.returnSelectedPriceMax)
                    fareRoute.setFilterPrice(true);
                else fareRoute.setFilterPrice(false);
            }
        }

        // The list is redrawn once, after every row's flags are set.
        adapterResult.updateDataSetChanged();
    }
}
