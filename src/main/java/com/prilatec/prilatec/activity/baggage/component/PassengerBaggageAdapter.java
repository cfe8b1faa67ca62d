/*
 * Shows one row per passenger, each with a grid of baggage options, and writes the chosen option
 * into the per-passenger baggage JSON held by ChooseBaggageActivity. onCreateViewHolder loads
 * preference flags, the offer JSON (baggageDepart) and intent data into fields that
 * onBindViewHolder reads later. Binding builds option models with getDepartBaggage, puts a
 * BaggageAdapter on the row's grid and registers a tap listener. A tap gathers id, weight and
 * summed price through getBaggageData, getWeight and getPrice, then setDepartBaggage or
 * setReturnDepartBaggage rewrites that passenger's entry. The parse fields depart, baggage and
 * baggageGo, and also departBaggageModels, are shared and overwritten on every call.
 */
package com.prilatec.prilatec.activity.baggage.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prilatec.prilatec.R;
import com.prilatec.prilatec.activity.baggage.ChooseBaggageActivity;
import com.prilatec.prilatec.activity.baggage.component.adapter.BaggageAdapter;
import com.prilatec.prilatec.activity.baggage.component.adapter.PassengerBaggageModel;
import com.prilatec.prilatec.activity.baggage.component.listener.RecyclerItemClickListener;
import com.prilatec.prilatec.helper.FlightHelper;
import com.prilatec.prilatec.object.FareRoute;
import com.prilatec.prilatec.object.Passenger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides adapting PassengerModel rows, the class implements the scroll, item-change, touch, click
 * and check listener interfaces, so one instance can be registered as any of them. Its
 * RecyclerView touch callbacks do nothing and let events through.
 */
public class PassengerBaggageAdapter extends RecyclerView.Adapter<PassengerBaggageAdapter.MahasiswaViewHolder> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DiscreteScrollView.ScrollStateChangeListener<BaggageAdapter.ViewHolder>, DiscreteScrollView.OnItemChangedListener<BaggageAdapter.ViewHolder>, RecyclerView.OnItemTouchListener {

    /**
     * One entry per row. getItemCount treats null as an empty list, but onBindViewHolder indexes
     * it directly.
     */
    private ArrayList<PassengerModel> dataList;

    private List<BaggageAdapter> passengerBaggageAdapters;
    private ArrayList<PassengerBaggageModel> otherBaggageModels;
    private ArrayList<PassengerBaggageModel> departBaggageModels;
    private BaggageAdapter adapter;

    private Context mContext;

    /**
     * Compared with "oneway" and "roundtrip" in onBindViewHolder. Any other value leaves each
     * row's grid without a new adapter.
     */
    private String flight_type;

    private Boolean isAvaiable;
    private static final String PARAMETER = "parameter";
    private static final String POSITION = "position";
    private static final String PASSENGER_TYPE = "passenger_type";

    private ViewPager mViewPager;
    private CardPagerAdapter mCardAdapter;
    private ShadowTransformer mCardShadowTransformer;
    private CardFragmentPagerAdapter mFragmentCardAdapter;
    private ShadowTransformer mFragmentCardShadowTransformer;
    private Button mButton;

    private boolean mShowingFragments = false;

    private String[][] adultPassenger;
    private String[][] childPassenger;
    private String[][] infantPassenger;

    private Passenger passenger;
    ViewGroup parentOuter;

    /**
     * Both lists are cleared on each getDepartBaggage call that gets a non-null offer.
     */
    List<List<String>> indexBaggage = new ArrayList<>();
    List<String> dataBaggage = new ArrayList<>();

    /**
     * Set to the position being bound, so it follows the order of binding rather than which row is
     * on screen.
     */
    int currentPassenger;
    /**
     * Position of the last tapped grid option or the last centred item in the discrete scroll
     * view.
     */
    int currentBaggage;

    FareRoute fareDepart;
    FareRoute returnDepart;

    /*Data JSON request data*/
    JSONObject depart;
    /**
     * Overwritten by each call to getPrice, getWeight, getBaggageData and getDepartBaggage, so
     * they hold whatever the most recent parse produced.
     */
    JSONObject baggage;
    JSONArray baggageGo;
    JSONArray baggagereturn;

    /**
     * Raw offer JSON from preferences, or null if never stored. Both directions read it, through
     * its "go" and "back" arrays.
     */
    String baggageDepart;

    /**
     * These flags gate rendering: the depart flag for oneway rows and the return flag for
     * roundtrip rows. Both default to false when the preference is absent.
     */
    Boolean BaggageDepartCount;
    Boolean BaggageReturnCount;

    SharedPreferences sharedpreferences;

    String passengerData;


    private String type;

    public int getCurrentPassenger() {
        return currentPassenger;
    }

    public void setCurrentPassenger(int currentPassenger) {
        this.currentPassenger = currentPassenger;
    }

    @NonNull
    @Override
    public MahasiswaViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Taken from the parent so binding, toasts and the later casts to Activity use the hosting
        // activity.
        mContext = parent.getContext();

        View view = inflater.inflate(R.layout.passenger_baggage_item_list, parent, false);
        // Kept so tap handlers and onCurrentItemChanged can reach ChooseBaggageActivity through
        // its context.
        parentOuter = parent;
        // These values are read only here, so they refresh each time RecyclerView creates a
        // holder, not on rebinding.
        sharedpreferences = view.getContext().getSharedPreferences("prilatec-key", Context.MODE_PRIVATE);
        isAvaiable = sharedpreferences.getBoolean("isAvaiable", false);
        baggageDepart = sharedpreferences.getString("baggageDepart", null);
        baggageDepart = sharedpreferences.getString("baggageDepart", null);
        baggageDepart = sharedpreferences.getString("baggageDepart", null);
        BaggageDepartCount = sharedpreferences.getBoolean("BaggageDepartCount", false);
        BaggageReturnCount = sharedpreferences.getBoolean("BaggageReturnCount", false);

        mCardAdapter = new CardPagerAdapter();

        Gson gson = new Gson();
        // Precondition: the RecyclerView must be hosted directly by an Activity context, or this
        // cast throws ClassCastException.
        Intent intent = ((Activity) parent.getContext()).getIntent();
        Type passengerMapType = new TypeToken<Map<Integer, Passenger>>() {}.getType();
        // The extra is a JSON map keyed by Integer. Gson returns null when the extra is absent.
        Map<Integer, Passenger> mapOfPassenger = gson.fromJson(intent.getStringExtra("adult_passenger"), passengerMapType);
        adultPassenger = FlightHelper.passengerToArray(mapOfPassenger);
        passenger = new Gson().fromJson(intent.getStringExtra("passenger"), Passenger.class);
        passengerData = intent.getStringExtra("adult_passenger");

        return new MahasiswaViewHolder(view);
    }

    /**
     * baggage must be a JSON object keyed by passenger index strings. The entry at indexPassenger
     * gets its departBaggage, departWeight and departPrice replaced. For example, with
     * {"0":{...},"1":{...}}, index "1", weight "20" and price "150000", only entry "1" changes. An
     * empty object skips the loop and is saved back unchanged. A missing key throws JSONException,
     * which is caught, and then nothing is saved.
     */
    public void setDepartBaggage(String indexPassenger, String data, String baggage, String weight, String price, ViewGroup parent, String type){
        List<List<String>> departBaggage = new ArrayList<>();
        try {
            JSONObject baggageJson = new JSONObject(baggage);

            // Test the length
            for(int z=0; z<baggageJson.length(); z++){
                JSONObject baggageHasil = baggageJson.getJSONObject(indexPassenger);

                // Create JSON Array
                JSONArray jsonArrayDepartBaggage = new JSONArray();

                // Set Value to Json object
                baggageHasil.remove("departBaggage");
                baggageHasil.remove("departWeight");
                baggageHasil.remove("departPrice");
                baggageHasil.put("departBaggage", data);
                baggageHasil.put("departWeight", weight);
                baggageHasil.put("departPrice", price);
            }

            // type must not be null. Values other than "adult" and "child" update nothing in the
            // activity.
            if(type.equals("adult")){
                ChooseBaggageActivity mChoosebaggageActivity=((ChooseBaggageActivity)parent.getContext());
                // The whole object is serialized and handed back, so the activity's string is
                // replaced rather than merged.
                mChoosebaggageActivity.setAdult_baggage(baggageJson.toString());

            } else if(type.equals("child")){
                ChooseBaggageActivity mChoosebaggageActivity=((ChooseBaggageActivity)parent.getContext());
                mChoosebaggageActivity.setChild_baggage(baggageJson.toString());
            }


            Logger.json(baggageJson.toString());
        }catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Mirrors setDepartBaggage with the return* keys, so one passenger entry can carry both depart
     * and return selections side by side.
     */
    public void setReturnDepartBaggage(String indexPassenger, String data, String baggage, String weight, String price, ViewGroup parent, String type){
        List<List<String>> returnBaggage = new ArrayList<>();
        try {
            JSONObject baggageJson = new JSONObject(baggage);

            // Test the length
            for(int z=0; z<baggageJson.length(); z++){
                JSONObject baggageHasil = baggageJson.getJSONObject(indexPassenger);

                // Create JSON Array
                JSONArray jsonArrayReturnBaggage = new JSONArray();

                // Set Value to Json object
                baggageHasil.remove("returnBaggage");
                baggageHasil.remove("returnWeight");
                baggageHasil.remove("returnPrice");
                baggageHasil.put("returnBaggage", data);
                baggageHasil.put("returnWeight", weight);
                baggageHasil.put("returnPrice", price);
            }

            if(type.equals("adult")){
                ChooseBaggageActivity mChoosebaggageActivity=((ChooseBaggageActivity)parent.getContext());
                mChoosebaggageActivity.setAdult_baggage(baggageJson.toString());

            } else if(type.equals("child")){
                ChooseBaggageActivity mChoosebaggageActivity=((ChooseBaggageActivity)parent.getContext());
                mChoosebaggageActivity.setChild_baggage(baggageJson.toString());
            }


            Logger.json(baggageJson.toString());
        }catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Only the list and flight type are stored here. sharedpreferences, mContext and parentOuter
     * stay null until the first onCreateViewHolder, which getDepartBaggage and the tap handlers
     * rely on.
     */
    public PassengerBaggageAdapter(ArrayList<PassengerModel> dataMahasiswa, String flightType) {
        this.dataList = dataMahasiswa;
        this.flight_type = flightType;
    }

    /**
     * Animates the ViewPager's current card to 1.1x when scaling turns on, and back to 1x when it
     * turns off. A call with the value already set does nothing. It needs mCardAdapter and
     * mViewPager, which are set when a holder is created.
     */
    public void enableScaling(boolean enable) {
        if (mScalingEnabled && !enable) {
            // shrink main card
            CardView currentCard = mCardAdapter.getCardViewAt(mViewPager.getCurrentItem());
            if (currentCard != null) {
                currentCard.animate().scaleY(1);
                currentCard.animate().scaleX(1);
            }

        } else if (!mScalingEnabled && enable) {
            // grow main card
            CardView currentCard = mCardAdapter.getCardViewAt(mViewPager.getCurrentItem());
            if (currentCard != null) {
                currentCard.animate().scaleY(1.1f);
                currentCard.animate().scaleX(1.1f);

            }
        }
        mScalingEnabled = enable;
    }
    /**
     * Starts false, so the first enableScaling(true) grows the card.
     */
    private boolean mScalingEnabled;
    private float mLastOffset;

    /**
     * For each segment in baggage.<type>, adds details[index].price to a running total. The string
     * is updated after each segment. For example, two "go" segments whose details[1] prices are
     * 100000 and 50000 give "150000". If a segment lacks that index, the inner catch ends the loop
     * with the sum so far. An empty array or a parse failure returns "".
     */
    public String getPrice(int index, String baggage, String type){
        String price = "";

        try {
            depart = new JSONObject(baggage);
            this.baggage = depart.getJSONObject("baggage");
            baggageGo = this.baggage.getJSONArray(type);

            if (baggageGo.length() > 0){
                try {
                    int totalPrice = 0;
                    for (int a = 0; a < baggageGo.length(); a++) {
                        JSONObject baggageData = baggageGo.getJSONObject(a);
                        JSONArray details = baggageData.getJSONArray("details");
                        JSONObject detailSelect = details.getJSONObject(index);
                        String weight = detailSelect.getString("weight");
                        String id = detailSelect.getString("id");
                        String priceItem = detailSelect.getString("price");

                        // getInt also accepts a numeric string, so prices stored as "100000" add
                        // up correctly.
                        totalPrice += detailSelect.getInt("price");

                        price = String.valueOf(totalPrice);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return price;
    }

    /**
     * Reads the given direction. The result is the weight at index in the last segment read, or ""
     * if nothing was read.
     */
    public String getWeight(int index, String baggage, String type){
        String weight = "";

        try {
            depart = new JSONObject(baggage);
            this.baggage = depart.getJSONObject("baggage");
            baggageGo = this.baggage.getJSONArray(type);

            if (baggageGo.length() > 0){
                try {
                    for (int a = 0; a < baggageGo.length(); a++) {
                        JSONObject baggageData = baggageGo.getJSONObject(a);
                        JSONArray details = baggageData.getJSONArray("details");
                        JSONObject detailSelect = details.getJSONObject(index);
                        weight = detailSelect.getString("weight");
                        String id = detailSelect.getString("id");
                        String priceItem = detailSelect.getString("price");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return weight;
    }

    /**
     * Returns one string per segment, built by ArrayList.toString as "[weight, \"id\"]". For
     * example, weight "20" and id "B1" give [20, "B1"]. The tap handler then calls toString on the
     * outer list, producing text like [[20, "B1"], [20, "C4"]].
     */
    public ArrayList getBaggageData(int index, String baggage, String type){
        ArrayList baggageData = new ArrayList();
        try {
            depart = new JSONObject(baggage);
            this.baggage = depart.getJSONObject("baggage");
            baggageGo = this.baggage.getJSONArray(type);

            if (baggageGo.length() > 0){
                try {
                    for (int a = 0; a < baggageGo.length(); a++) {
                        ArrayList dataBaggage = new ArrayList();
                        JSONObject baggageJson = baggageGo.getJSONObject(a);
                        JSONArray details = baggageJson.getJSONArray("details");
                        // Only segments offering two or more options contribute. A segment with a
                        // single option is left out of the list entirely.
                        if (details.length() > 1) {
                            JSONObject detailSelect = details.getJSONObject(index);
                            String id = detailSelect.getString("id");
                            dataBaggage.add(detailSelect.getString("weight"));
                            dataBaggage.add("\"" + id + "\"");
                            baggageData.add(dataBaggage.toString());

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return baggageData;
    }

    /**
     * Rebuilds departBaggageModels for the direction named by flight_type ("go" or "back"). A null
     * offer returns before touching any state, so the previous models stay in place. The same
     * happens with an empty array. sharedpreferences must already be set, which happens in
     * onCreateViewHolder.
     */
    public void getDepartBaggage(String baggage, String index, String flight_type){

        if(baggage == null){
            return;
        }

        dataBaggage.clear();
        indexBaggage.clear();
        SharedPreferences.Editor editor = sharedpreferences.edit();
        try {
            depart = new JSONObject(baggage);
            this.baggage = depart.getJSONObject("baggage");
            baggageGo = this.baggage.getJSONArray(flight_type);

            if (baggageGo.length() > 0){
                try {

                    // Options are always taken from the first segment's "details". The prices of
                    // the other segments at the same position are collected alongside them. Two
                    // segments fill possitionPrice, three also fill possitionPrice1, and any other
                    // count uses only the first segment. A segment with no option at a position
                    // adds 0 there, as getPrice leaves it out.
                    if(baggageGo.length() == 2){
                        JSONObject gobaggage = baggageGo.getJSONObject( 0);
                        JSONObject gobaggage1 = baggageGo.getJSONObject( 1);

                        JSONArray gobaggageJSONArray = gobaggage.getJSONArray("details");
                        JSONArray gobaggageJSONArray1 = gobaggage1.getJSONArray("details");

                        departBaggageModels = new ArrayList<>();
                        // This one list is shared by every model built in the loop, so each model
                        // refers to the full list of second-segment prices. For example,
                        // first-segment options 20kg/100000 and 30kg/150000 with second-segment
                        // prices 80000 and 120000 give "Bagasi 20Kg" at "100000" and "Bagasi 30Kg"
                        // at "150000", both holding ["80000","120000"].
                        List<String> possitionPrice = new ArrayList<>();
                        for (int a = 0; a < gobaggageJSONArray.length(); a++) {
                            // Create Json Object
                            JSONObject goBaggage = gobaggageJSONArray.getJSONObject(a);
                            // When the second segment has exactly one option, getJSON returns it
                            // for every a, so its price pairs with each first-segment option.
                            JSONObject goBaggage1st = getJSON(gobaggageJSONArray1, a);

                            //weight
                            int priceGoBaggage = goBaggage.getInt("price");
                            int weightGoBaggage = goBaggage.getInt("weight");

                            int priceGoBaggage1st = goBaggage1st == null ? 0 : goBaggage1st.getInt("price");

                            possitionPrice.add(String.valueOf(priceGoBaggage1st));

                            departBaggageModels.add(new PassengerBaggageModel("Bagasi " + weightGoBaggage + "Kg", String.valueOf(priceGoBaggage), false, index, true, possitionPrice, null));

                        }

                    } else if(baggageGo.length() == 3){
                        JSONObject gobaggage = baggageGo.getJSONObject( 0);
                        JSONObject gobaggage1 = baggageGo.getJSONObject( 1);
                        JSONObject gobaggage2 = baggageGo.getJSONObject(2);


                        JSONArray gobaggageJSONArray = gobaggage.getJSONArray("details");
                        JSONArray gobaggageJSONArray1 = gobaggage1.getJSONArray("details");
                        JSONArray gobaggageJSONArray2 = gobaggage2.getJSONArray("details");


                        departBaggageModels = new ArrayList<>();
                        List<String> possitionPrice = new ArrayList<>();
                        // Third-segment prices, collected the same way and likewise shared by all
                        // models from this loop.
                        List<String> possitionPrice1 = new ArrayList<>();
                        for (int a = 0; a < gobaggageJSONArray.length(); a++) {
                            // Create Json Object
                            JSONObject goBaggage = gobaggageJSONArray.getJSONObject(a);
                            JSONObject goBaggage1st = getJSON(gobaggageJSONArray1, a);

                            JSONObject goBaggage2st = getJSON(gobaggageJSONArray2, a);

                            //weight
                            int priceGoBaggage = goBaggage.getInt("price");
                            int weightGoBaggage = goBaggage.getInt("weight");

                            int priceGoBaggage1st = goBaggage1st == null ? 0 : goBaggage1st.getInt("price");

                            int priceGoBaggage2st = goBaggage2st == null ? 0 : goBaggage2st.getInt("price");

                            possitionPrice.add(String.valueOf(priceGoBaggage1st));
                            possitionPrice1.add(String.valueOf(priceGoBaggage2st));

                            departBaggageModels.add(new PassengerBaggageModel("Bagasi " + weightGoBaggage + "Kg", String.valueOf(priceGoBaggage),false, index, true, possitionPrice, possitionPrice1));

                        }
                    } else {


                        // Reached for one segment, and also for four or more, where only the first
                        // segment's options and prices are used.
                        JSONObject gobaggage = baggageGo.getJSONObject( 0);
                        JSONArray gobaggageJSONArray = gobaggage.getJSONArray("details");

                        departBaggageModels = new ArrayList<>();
                        for (int a = 0; a < gobaggageJSONArray.length(); a++) {
                            // Create Json Object
                            JSONObject goBaggage = gobaggageJSONArray.getJSONObject(a);

                            //weight
                            int priceGoBaggage = goBaggage.getInt("price");
                            int weightGoBaggage = goBaggage.getInt("weight");
                            departBaggageModels.add(new PassengerBaggageModel("Bagasi " + weightGoBaggage + "Kg", String.valueOf(priceGoBaggage),false, index, true, null, null));

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns element 0 whenever the array has exactly one element, whatever the index. Otherwise
     * it returns the element at index, or null when the index is out of range. For example, [A]
     * with index 2 gives A, while [A,B] with index 2 gives null, which the callers turn into price
     * 0. An empty array also gives null.
     */
    public JSONObject getJSON(JSONArray mJSONArray, int index)
    {
        JSONObject json = null;
        try {
            if(mJSONArray.length() == 1){
                json = mJSONArray.getJSONObject(0);
            }else {
                json = mJSONArray.getJSONObject(index);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Runs when the discrete scroll view settles on an item. It shows that holder's text and
     * records the position in currentBaggage. The lookups read the "go" array of baggageDepart
     * whatever the flight type, refreshing the shared parse fields. parentOuter must be set,
     * because its context is cast to ChooseBaggageActivity.
     */
    @Override
    public void onCurrentItemChanged(@Nullable BaggageAdapter.ViewHolder viewHolder, int adapterPosition) {
        if(viewHolder != null){
            viewHolder.showText();

            ArrayList baggageDataGo = getBaggageData(adapterPosition, baggageDepart, "go");
            String priceGo = getPrice(adapterPosition, baggageDepart, "go");
            String weightGo = getWeight(adapterPosition, baggageDepart, "go");
            ((ChooseBaggageActivity) parentOuter.getContext()).getAdult_baggage();

            currentBaggage = adapterPosition;
        }
    }


    /**
     * Text is hidden while scrolling and shown again by onCurrentItemChanged once an item is
     * centred.
     */
    @Override
    public void onScrollStart(@NonNull BaggageAdapter.ViewHolder adapterViewHolder, int adapterPosition) {
        adapterViewHolder.hideText();
    }

    @Override
    public void onScrollEnd(@NonNull BaggageAdapter.ViewHolder adapterViewHolder, int adapterPosition) {

    }

    @Override
    public void onScroll(float scrollPosition, int currentPosition, int newPosition, @Nullable BaggageAdapter.ViewHolder currentHolder, @Nullable BaggageAdapter.ViewHolder newCurrent) {

    }

    public boolean onInterceptTouchEvent(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    /**
     * mViewPager is an adapter-wide field, so it ends up pointing at the ViewPager of the most
     * recently created holder.
     */
    public class MahasiswaViewHolder extends RecyclerView.ViewHolder{
        private TextView txtNama, txtNpm, txtNoHp;
        private ImageView imageViewAirline;
        private RecyclerView departBaggage0;
        private RecyclerView departBaggage1;
        private ScrollView containerBaggage1;
        // The grid's tap listener of the passenger this holder was last bound to.
        private RecyclerItemClickListener baggageClickListener;


        public MahasiswaViewHolder(@NonNull View itemView) {
            super(itemView);

            mViewPager = itemView.findViewById(R.id.viewPager);
            txtNama = itemView.findViewById(R.id.txt_nama_mahasiswa);
            departBaggage0 = itemView.findViewById(R.id.departBaggage0);
            imageViewAirline = itemView.findViewById(R.id.imageViewAirline);

            txtNama.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is looked up at tap time, because the holder may have been
                    // rebound since it was created.
                    int mPosition = getAdapterPosition();

                    // NO_POSITION appears when the row has been removed or a layout is pending, so
                    // the list is not indexed then.
                    if (mPosition != RecyclerView.NO_POSITION) {
                        PassengerModel passengerModel = dataList.get(mPosition);
                    }
                }
            });
        }
    }

    /**
     * Expects the clicked view's tag to be its ViewHolder. A view with no tag makes
     * getAdapterPosition throw NullPointerException.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
            int position = holder.getAdapterPosition();
            Toast.makeText(mContext, "You Clicked: " + position, Toast.LENGTH_SHORT).show();
        }
    };

    // menghitung grid / colom secara otomatis
    public int calculateNoOfColumns(Context context) {
        // Divides the screen width in dp by 100 and truncates. For example, 360dp gives 3 columns
        // and 411dp gives 4. A screen under 100dp wide gives 0, which GridLayoutManager rejects as
        // a span count.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        int scalingFactor = 100;
        return (int) (dpWidth / scalingFactor);
    }

    /**
     * Sets currentPassenger and the row title. Then, for a oneway row with depart baggage or a
     * roundtrip row with return baggage, it builds the option grid, hooks up the tap listener and
     * loads the airline icon. If neither condition holds, a recycled holder keeps its previous
     * grid.
     */
    @Override
    public void onBindViewHolder(@NonNull MahasiswaViewHolder holder, int positionOutter) {
        setCurrentPassenger(positionOutter);
        // Holders are recycled. Without this removal a holder would keep listeners from earlier
        // binds, and one tap would write a selection for every passenger it had shown.
        if (holder.baggageClickListener != null) {
            holder.departBaggage0.removeOnItemTouchListener(holder.baggageClickListener);
        }

        // Name, flight and time, separated by single spaces.
        holder.txtNama.setText(dataList.get(positionOutter).getNama()+" "+dataList.get(positionOutter).getFlight()+" "+dataList.get(positionOutter).getTime());


        if(flight_type.equals("oneway") && BaggageDepartCount.equals(true)){
            // The row position, as a string, becomes the index stored in each option model.
            getDepartBaggage(baggageDepart, String.valueOf(positionOutter), "go");
            BaggageAdapter adapter = new BaggageAdapter(departBaggageModels);

            // The span count is recomputed from the screen width on every bind.
            holder.departBaggage0.setLayoutManager(new GridLayoutManager(mContext, calculateNoOfColumns(mContext)));
            holder.departBaggage0.setItemAnimator(new DefaultItemAnimator());
            holder.departBaggage0.setAdapter(adapter);

            if(flight_type.equals("oneway")){
                adapter.setOnItemClickListener(onItemClickListener);
                // The assignment inside the call stores the listener so the next bind can remove
                // it.
                holder.departBaggage0.addOnItemTouchListener(holder.baggageClickListener = new RecyclerItemClickListener(mContext, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // position is the tapped grid option. The same detail index is read from
                        // every "go" segment.
                        ArrayList baggageData = getBaggageData(position, baggageDepart, "go");
                        String price = getPrice(position, baggageDepart, "go");
                        String weight = getWeight(position, baggageDepart, "go");


                        // positionOutter is captured at bind time, so the handler writes for the
                        // passenger this row was bound to. Passenger types other than adult and
                        // child record nothing.
                        if(dataList.get(positionOutter).getType().equals("adult")){
                            ChooseBaggageActivity mChoosebaggageActivity=((ChooseBaggageActivity)parentOuter.getContext());
                            String adultBaggage = mChoosebaggageActivity.getAdult_baggage();
                            // The passenger's own index, not the row position, selects the JSON
                            // entry to update. The JSON is fetched fresh from the activity, so
                            // earlier taps are kept.
                            setDepartBaggage(String.valueOf(dataList.get(positionOutter).getIndexPassenger()), baggageData.toString(), adultBaggage, weight, price, parentOuter, "adult");
                        } else if(dataList.get(positionOutter).getType().equals("child")){
                            ChooseBaggageActivity mChoosebaggageActivity=((ChooseBaggageActivity)parentOuter.getContext());
                            String child_baggage = mChoosebaggageActivity.getChild_baggage();
                            setDepartBaggage(String.valueOf(dataList.get(positionOutter).getIndexPassenger()), baggageData.toString(), child_baggage, weight, price,parentOuter, "child");
                        }


                        currentBaggage = position;
                    }


                }));

            }

            // Precondition: the intent must carry a "parameter" bundle with a "depart_choice" JSON
            // string. A missing bundle throws NullPointerException.
            Bundle bundle = ((Activity) mContext).getIntent().getBundleExtra("parameter");
            fareDepart = new Gson().fromJson(bundle.getString("depart_choice"), FareRoute.class);
            // The condition is true while c is below the flight count or at most 5, so the loop
            // makes at least six passes. Only the c == 0 pass does any work, so the icon is set
            // once per bind.
            for (int c = 0; c < fareDepart.getFlight().size() || c <= 5; c++) {
                if(c==0){
                    // The drawable name is "ic_air_" plus, lowercased, "air" when the airline code
                    // is "AIR", or the flight code otherwise.
                    int imageUMaskResource = mContext.getResources().getIdentifier("ic_air_"+(fareDepart.getAirlineCode().equals("AIR")?"AIR":fareDepart.getFlightCode()).toLowerCase(),"drawable", mContext.getPackageName());
                    holder.imageViewAirline.setImageResource(imageUMaskResource);

                }
            }

        } else if(flight_type.equals("roundtrip") && BaggageReturnCount.equals(true)){
            // Roundtrip rows read the "back" array of the same offer string, and their taps write
            // the return fields.
            getDepartBaggage(baggageDepart, String.valueOf(positionOutter), "back");
            BaggageAdapter adapter = new BaggageAdapter(departBaggageModels);

            holder.departBaggage0.setLayoutManager(new GridLayoutManager(mContext, calculateNoOfColumns(mContext)));
            holder.departBaggage0.setItemAnimator(new DefaultItemAnimator());
            holder.departBaggage0.setAdapter(adapter);

            if(flight_type.equals("roundtrip")){
                adapter.setOnItemClickListener(onItemClickListener);
                holder.departBaggage0.addOnItemTouchListener(holder.baggageClickListener = new RecyclerItemClickListener(mContext, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        ArrayList baggageData = getBaggageData(position, baggageDepart, "back");
                        String price = getPrice(position, baggageDepart, "back");
                        String weight = getWeight(position, baggageDepart, "back");


                        if(dataList.get(positionOutter).getType().equals("adult")){
                            ChooseBaggageActivity mChoosebaggageActivity=((ChooseBaggageActivity)parentOuter.getContext());
                            String adultBaggage = mChoosebaggageActivity.getAdult_baggage();
                            setReturnDepartBaggage(String.valueOf(dataList.get(positionOutter).getIndexPassenger()), baggageData.toString(), adultBaggage, weight, price, parentOuter, "adult");
                        } else if(dataList.get(positionOutter).getType().equals("child")){
                            ChooseBaggageActivity mChoosebaggageActivity=((ChooseBaggageActivity)parentOuter.getContext());
                            String child_baggage = mChoosebaggageActivity.getChild_baggage();
                            setReturnDepartBaggage(String.valueOf(dataList.get(positionOutter).getIndexPassenger()), baggageData.toString(), child_baggage, weight, price,parentOuter, "child");
                        }


                        currentBaggage = position;
                    }


                }));

            }

            Bundle bundle = ((Activity) mContext).getIntent().getBundleExtra("parameter");
            // The return fare is stored in fareDepart, which is then used only for the icon below.
            fareDepart = new Gson().fromJson(bundle.getString("return_choice"), FareRoute.class);
            for (int c = 0; c < fareDepart.getFlight().size() || c <= 5; c++) {
                if(c==0){
                    int imageUMaskResource = mContext.getResources().getIdentifier("ic_air_"+(fareDepart.getAirlineCode().equals("AIR")?"AIR":fareDepart.getFlightCode()).toLowerCase(),"drawable", mContext.getPackageName());
                    holder.imageViewAirline.setImageResource(imageUMaskResource);

                }
            }
        }

    }

    /**
     * Walks the view tree recursively and clears touch and click listeners on leaf views only. The
     * ViewGroups themselves keep their own listeners.
     */
    public void disableChildsOnTouch(ViewGroup vg) {

        for (int i = 0; i < vg.getChildCount(); i++) {
            View v = vg.getChildAt(i);

            if(v instanceof ViewGroup) {
                disableChildsOnTouch((ViewGroup) v);
            } else {
                v.setOnTouchListener(null);
                v.setOnClickListener(null);
            }
        }
    }

    /**
     * Flips mShowingFragments and swaps the button text and page transformer. mButton, mViewPager
     * and the transformers must all be non-null when it runs.
     */
    @Override
    public void onClick(View view) {
        if (!mShowingFragments) {
            mButton.setText("Views");
            mViewPager.setAdapter(mFragmentCardAdapter);
            mViewPager.setPageTransformer(false, mFragmentCardShadowTransformer);
        } else {
            mButton.setText("Fragments");
            mViewPager.setAdapter(mFragmentCardAdapter);
            mViewPager.setPageTransformer(false, mCardShadowTransformer);
        }

        mShowingFragments = !mShowingFragments;
    }

    /**
     * Multiplies dp by the display density. For example, 8dp at density 2.0 gives 16f.
     */
    public static float dpToPixels(int dp, Context context) {
        return dp * (context.getResources().getDisplayMetrics().density);
    }

    /**
     * Forwards the checked state to both transformers. Both must be non-null.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        mCardShadowTransformer.enableScaling(b);
        mFragmentCardShadowTransformer.enableScaling(b);
    }

    @Override
    public int getItemCount() {
        return (dataList != null) ? dataList.size() : 0;
    }

    public String getFlight_type() {
        return flight_type;
    }

    /**
     * Affects only rows bound afterwards. Visible rows keep their grid until they are rebound.
     */
    public void setFlight_type(String flight_type) {
        this.flight_type = flight_type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
