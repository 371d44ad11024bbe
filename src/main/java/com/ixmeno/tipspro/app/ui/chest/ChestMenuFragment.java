/*
 * Runs the chest screen. It posts a check-in request with the saved token, or without a token
 * points the buttons at the login flow. It parses the reply into games grouped by day, a price for
 * each game count, purchases, transactions and store offers. From these it picks today's unlock
 * cost, hides today's games while they are locked, and wires the unlock, games, history, account
 * and buy buttons. Unlocking posts a consume request, and a 200 status repeats the check-in so the
 * whole screen is rebuilt. Event-bus subscribers reuse the parsed state kept in fields
 * (storePrices, promo, promo_up, promo_down, noCredits).
 */
package com.ixmeno.tipspro.app.ui.chest;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixmeno.tipspro.R;
import com.ixmeno.tipspro.app.storage.DayTipContainer;
import com.ixmeno.tipspro.app.storage.StorePrice;
import com.ixmeno.tipspro.app.storage.Tip;
import com.ixmeno.tipspro.app.storage.events.ChestMenuGamesRefreshEvent;
import com.ixmeno.tipspro.app.storage.events.GotoBuyScreenEvent;
import com.ixmeno.tipspro.app.ui.BaseChestFragment;
import com.ixmeno.tipspro.app.ui.staticpages.TextFragment;
import com.ixmeno.tipspro.app.utils.AppUtils;
import com.ixmeno.tipspro.app.utils.GlobalSingleton;
import com.ixmeno.tipspro.app.utils.TextUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChestMenuFragment extends BaseChestFragment {

    /**
     * When set before a check-in reply arrives, the reply handler opens the account screen once
     * and then clears this flag.
     */
    public boolean showAccOnLoad;
    public boolean showLoginOnLoad;

    @BindView(R.id.no_games)
    TextView no_games;

    @BindView(R.id.login_txt)
    TextView login_txt;

    @BindView(R.id.login_txt2)
    TextView login_txt2;

    @BindView(R.id.txt_unlock)
    TextView txt_unlock;

    @BindView(R.id.txt_for)
    TextView txt_for;

    @BindView(R.id.txt_name)
    TextView txt_name;

    @BindView(R.id.txt_availability)
    TextView txt_date;

    @BindView(R.id.no_credits_top)
    TextView txt_credits;

    @BindView(R.id.no_credits)
    TextView no_credits;

    /**
     * Unlock button. It is hidden and replaced by btn_unlocked when today's chest is free or
     * already bought, and its click target is reassigned on each check-in.
     */
    @BindView(R.id.unlock)
    View btn1;

    /**
     * Buy-credits button. It redirects to login until a check-in reply rewires it to buyCredits.
     */
    @BindView(R.id.rl_3)
    View btn2;

    @BindView(R.id.rl_4)
    View btn3;

    @BindView(R.id.rl_5)
    View btn4;

    /**
     * Shown in place of btn1 when today's chest needs no purchase.
     */
    @BindView(R.id.unlocked)
    View btn_unlocked;

    /**
     * Opens all parsed game days, filtered to roughly the last ten days by viewGames.
     */
    @BindView(R.id.rl_2)
    View btn11;

    /**
     * Opens the history list, which is every parsed day except the first one.
     */
    @BindView(R.id.rl_6)
    View btn6;

    private boolean checkLoggedIn()
    {
        return false;
    }

    /**
     * Fills the header. A null name shows the logged-out text. A credit count of exactly "0" hides
     * the validity line. A null date is how initInterface signals no purchase on record, and it
     * shows the expired wording. Any other date is appended after the expiring wording.
     */
    private void initHeaderData( String name, String credits, String datevalid )
    {

        if( name == null )
            txt_name.setText(" | " + getString( R.string.not_logged_in) + "    ");
        else
            txt_name.setText(" | " + getString( R.string.hello)+ " " + name + "    ");


        if( credits.equalsIgnoreCase("0" )) {
            txt_credits.setText(getString(R.string.no_credits) );
            txt_date.setText("");
        }
        else
        {
            if( datevalid == null ) {
                txt_credits.setText(credits);
                txt_date.setText( " " + getString(R.string.credits) + " "  + getString(R.string.expired ));
            }
            else {
                txt_credits.setText(credits );
                txt_date.setText( " " + getString(R.string.credits) + " "  + getString(R.string.expiring ) +  " " + datevalid);
            }
        }
    }

    /**
     * Opens a text page under the chest info title. The fragment loads its content from the
     * address set here.
     */
    @OnClick(R.id.info)
    public void showInfo()
    {
        TextFragment frag = new TextFragment( );
        frag.title = getString(R.string.chest_info);
        frag.url = "http://tipsapp.example/api/content/vip_info.html";
        addFragmentWithTag( frag, "menu_FRAGMENT_PP", getBaseActivity() );

    }

    /**
     * Shows the restore info page unless a boolean saved in the private preferences file is
     * already true. In that case it returns without opening anything.
     */
    public void showInfoRestore()
    {

        SharedPreferences prefs = getBaseActivity().getSharedPreferences("prefs245get", Context.MODE_PRIVATE);
        if( prefs.getBoolean("dsagain125", false) ) {
            return;
        }

        ChestInfoFragmentCheck frag = new ChestInfoFragmentCheck();
        frag.text = getString(R.string.gold_restore_info );
        frag.title = getString(R.string.gold_info );
        addFragmentWithTag(frag, "F_CHEST_INFO", getBaseActivity());
    }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Keeps the inflated view in rootView as well as returning it.
            return rootView = inflater.inflate(R.layout.fragment_chest_menu, container, false);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState)
        {
            super.onActivityCreated(savedInstanceState);

            // The check-in runs asynchronously, so the count set on the next line from the
            // singleton shows first. initInterface overwrites it once the reply is parsed.
            startDownload();
            no_games.setText(GlobalSingleton.getInstance().vip_count+" " + getString(R.string.games));
        }

        /**
         * Entry point for loading. It is also used by the refresh event when no JSON comes with
         * it.
         */
        private void startDownload()
        {
            checkSerialAndToken();
        }

        /**
         * Read by redirectToLogin. While false, a click with no stored token sends the user to the
         * login screen.
         */
        boolean serialAvailable = false;

        /**
         * With a stored token, it starts a check-in and returns, leaving the buttons for the reply
         * to wire. Without one, four buttons are routed through redirectToLogin, the account
         * button opens login directly, and the header is reset to the logged-out state. This reset
         * text has no leading separator, unlike the one written by initHeaderData.
         */
        private void checkSerialAndToken()
        {
            SharedPreferences prefs = getActivity().getSharedPreferences("tt123", Context.MODE_PRIVATE);
            String restoredText = prefs.getString("token", null);

            if( restoredText != null ) {
                checkInToken(restoredText);
                return;
            }

            btn1.setOnClickListener(v -> {
                redirectToLogin();
            });
            btn6.setOnClickListener(v -> {
                redirectToLogin();
            });

            btn2.setOnClickListener(v -> {
                redirectToLogin();
            });

            btn11.setOnClickListener(v -> {
                redirectToLogin();
            });



            btn3.setOnClickListener(v -> {
                loginAccount();
            });

            btn1.setVisibility(View.VISIBLE);
            btn_unlocked.setVisibility(View.GONE);
            login_txt.setText(getString(R.string.login_and));
            login_txt2.setText(getString(R.string.sign_up));
            txt_name.setText( getString(R.string.not_logged_in) +  "    ");
            txt_credits.setText("");
            txt_date.setText("");
        }
        /**
         * Rereads the token at click time, because a login finished after the buttons were wired
         * may have stored one. In that case the click does nothing until a check-in rewires the
         * buttons.
         */
        void redirectToLogin()
        {
            SharedPreferences prefs = getActivity().getSharedPreferences("tt123", Context.MODE_PRIVATE);
            String restoredText = prefs.getString("token", null);

            if( restoredText == null && !serialAvailable) {
                Toast.makeText(getActivity(), getString(R.string.must_login), Toast.LENGTH_LONG).show();
                loginAccount();
            }
        }

        /**
         * Builds the check-in body from the token and the function name. Errors from put are
         * ignored, so a failure sends whatever fields were already added.
         */
        private void checkInToken( String token )
        {
            JSONObject obj  = new JSONObject();
            try {
                obj.put("token", token );
                obj.put("function", "checkin");
            }catch (Exception ignored){}

            CheckIn( obj.toString());
        }

        /**
         * Dialog offering login (neutral button) or account creation (positive button). Each
         * button opens its fragment first and then dismisses the dialog.
         */
        private void showAccountAlert()
        {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Alert");
            alertDialog.setMessage("This phone can not be uniquely identified. You must have an account.");
            alertDialog.setButton( AlertDialog.BUTTON_NEUTRAL, "Login",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            loginAccount();
                            dialog.dismiss();
                        }
                    });

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Create Account",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            createAccount();
                            dialog.dismiss();
                        }
                    });

            alertDialog.show();
        }

        /**
         * Same check-in as checkInToken, but keyed by the device serial instead of a token.
         */
        private void checkInSerial()
        {
            JSONObject obj  = new JSONObject();
            try {
                obj.put("serial", Build.SERIAL);
                obj.put("function", "checkin");
            }catch (Exception ignored){}

            CheckIn( obj.toString());
        }

    /**
     * Posts the JSON string as the form field "data" through the shared request queue. The loading
     * indicator is shown here and hidden in both the success and error listeners.
     */
    private void CheckIn( final String data)
    {

        showLoading();
        RequestQueue MyRequestQueue = GlobalSingleton.getRequestQueue(getActivity());
        String url = "https://tipsapp.example/api/secure/vip/dev/cpapi_v2.php";
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                processJsonResponse( response);

                // The account screen opens only after the reply has been parsed, and the flag is
                // cleared so later check-ins do not open it again.
                if (showAccOnLoad) {
                    ChestMyAccountFragment frag = new ChestMyAccountFragment();
                    addFragmentWithTag(frag, "F_CHEST_ACC", getBaseActivity());
                }
                showAccOnLoad = false;
                hideLoading();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                showToastRelease("Service temporary unavailable. Please try again Later.");
            }
        }){
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Decodes the body with the charset named in the response headers. Any decoding
                // failure becomes a ParseError, which Volley delivers to the error listener
                // instead of onResponse.
                String json;
                try {
                    Log.i("Response parse", "Yes");
                    json = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
                    Log.i("Json String",json.toString());
                    Log.i("Response Complete",response.toString());
                    Log.i("Response Data",response.data.toString());
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
                catch (Exception e) {
                    return Response.error(new ParseError(e));
                }

                return Response.success(json,
                        HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("data", data);
                return MyData;
            }
        };

        MyRequestQueue.add(MyStringRequest);

    }

    /**
     * Returns the cutoff after which the first game's day counts as begun. This is 23:59:59.000
     * local time on the given day-month-year date, shifted by the raw offset difference from
     * getTzoneDiffReal. For a device on UTC, the difference is 0 − 7,200,000 ms, so the cutoff
     * falls at 21:59:59 device time. A null date returns the current time, which
     * processJsonResponse does not treat as begun.
     */
    private long getTimeOfFirstMatch(String timegame)
    {
        if( timegame == null )
        {
            return getTimeNow();
        }

        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        String splitString[] = timegame.split("-");
        // The string is day-month-year. Calendar months are zero-based, hence the −1 on the month.
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(splitString[0]));
        calendar.set(Calendar.MONTH, Integer.parseInt(splitString[1]) - 1);
        calendar.set(Calendar.YEAR, Integer.parseInt(splitString[2]));
        return calendar.getTimeInMillis() + getTzoneDiffReal();
    }

    String promo;

    ArrayList<StorePrice> storePrices;

    /**
     * Parses a full check-in reply and drives the UI. A missing required key throws JSONException,
     * which ends parsing with a toast, and fields assigned before that point keep their new
     * values.
     */
    private void processJsonResponse( String response )
    {
        try {

            JSONObject mainObj = new JSONObject(response );

            JSONObject user = mainObj.getJSONObject("user");
            int credits = user.getInt("credits");

            JSONArray gamesArray = mainObj.getJSONArray("games");

            String time_first_game = null;
            try {
                // Takes the date part before the first space of the first game's time. An empty
                // games array throws here, leaving null, so the current day is used below.
                time_first_game = gamesArray.getJSONObject(0).getString("time" ).split(" ")[0] ;
            }catch (Exception ignored){}

            //copy games into hashmap

            LinkedHashMap<Long, ArrayList> arr = new LinkedHashMap();
            // Days are keyed by each tip's timestamp_day in server order. The first key is
            // therefore the first game's day, which promptBuy and the history view rely on.
            Gson gson = new GsonBuilder().create();
            for (int i = 0; i < gamesArray.length(); i++)
            {
                Tip tip = gson.fromJson( gamesArray.get( i ).toString(), Tip.class );
                tip.fillData();

                tip.setTrustArtificial();

                // Each tip starts visible. Only the current day's tips may be hidden again further
                // down.
                tip.obfuscated = false;
                if( arr.containsKey(tip.timestamp_day )) {
                    arr.get(tip.timestamp_day ).add(tip);
                }
                else {
                    ArrayList temp = new ArrayList();
                    temp.add(tip);
                    arr.put(tip.timestamp_day, temp);
                }
            }
            {
                // currDayTs is local midnight of the first game's date, or of today when there are
                // no games. Lookups in arr by this value succeed only when a tip's timestamp_day
                // holds the same millisecond value.
                Calendar calendar = new GregorianCalendar();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                if( time_first_game != null ) {
                    String splitString[] = time_first_game.split("-");
                    calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(splitString[0]));
                    calendar.set(Calendar.MONTH, Integer.parseInt(splitString[1]) - 1);
                    calendar.set(Calendar.YEAR, Integer.parseInt(splitString[2]));
                }

                long currDayTs = calendar.getTimeInMillis();

                // A reply without purchases leaves the array empty, so boughtToday is false.
                JSONArray purchases = new JSONArray();
                try{
                    purchases = mainObj.getJSONArray("purchases");
                }catch (Exception e){}
                boolean boughtToday = boughtGamesForDay( currDayTs, purchases );

                Calendar calendar2 = new GregorianCalendar();
                calendar2.set(Calendar.HOUR_OF_DAY, 0);
                calendar2.set(Calendar.MINUTE, 0);
                calendar2.set(Calendar.SECOND, 0);
                calendar2.set(Calendar.MILLISECOND, 0);

                JSONObject settings = mainObj.getJSONObject("settings");
                // Number of days credits stay valid after the latest transaction, used by
                // initInterface and promptBuy.
                int days_available = Integer.parseInt( settings.getString("valid_delta"));
                JSONObject pricesArray = settings.getJSONObject("prices");


                 promo_up = settings.getString("promo_top_new");
                 promo_down = settings.getString("promo_down_new");

                int maxPrice = Integer.parseInt( pricesArray.getString("max" ));

                HashMap<String, Integer> applicablePrices = new HashMap<>();

                // prices by number of games; counts without an own price take the next higher listed one
                int currPrice = maxPrice;
                // Walks counts from 50 down to 0, carrying the last listed price downward. With
                // max 10 and listed prices 3→5 and 1→2, counts 50..4 cost 10, counts 3 and 2 cost
                // 5, and counts 1 and 0 cost 2.
                for( int i = 50; i >= 0 ; i-- )
                {
                    if( pricesArray.has("" + i) ) {
                        currPrice = Integer.parseInt(pricesArray.getString("" + i));
                    }
                    applicablePrices.put("" + i, currPrice);
                }

                ArrayList currTips = arr.get(currDayTs);
                calendar2.getTimeInMillis();

                long now_millis = getTimeNow();

                long firstMatchTime = getTimeOfFirstMatch( time_first_game);

                boolean hasBegun = false;

                // Once the first day's cutoff has passed, today_count stays 0, so the cost is
                // looked up for zero games.
                if( firstMatchTime < now_millis )
                    hasBegun = true;


                int today_count = 0;
                if( !hasBegun && currTips != null )
                    today_count = currTips.size();

                // Example with the prices above: 3 games cost 5. A count above 50 has no entry and
                // keeps maxPrice. A max of 0 makes the chest free whatever the count.
                int today_cost = maxPrice;
                if( maxPrice == 0 ){
                    today_cost = 0 ;
                }
                else{//maxprice > 0
                    if( applicablePrices.keySet().contains(""+today_count))
                        today_cost = applicablePrices.get(""+today_count);
                }

                if( arr.keySet().contains(currDayTs) ) {
                    ArrayList<Tip> todayCurrentGames = (ArrayList<Tip>) arr.get(currDayTs);
                    // Tips are hidden only when all three hold: the day was not bought, it costs
                    // something, and it still has unstarted games.
                    if( boughtToday==false && today_cost > 0 && today_count != 0 ) {
                        for (Tip g : todayCurrentGames)
                            g.obfuscated = true;
                    }
                }
                String name = user.getString("username");

                // The server may send the literal text "null". Converting it to null makes the
                // header and account button use the logged-out state.
                if( name != null && name.equalsIgnoreCase("null") )
                    name = null;

                JSONArray transactionsArray = mainObj.getJSONArray("transactions");
                long last_purchase = -1;
                // Keeps the latest time_created. initInterface treats it as seconds, and the −1
                // start value stays when there are no transactions.
                for( int i = 0; i < transactionsArray.length(); i++ ) {
                    long  currTransaction = Long.parseLong(  transactionsArray.getJSONObject(i).getString("time_created") );
                    last_purchase = Math.max(last_purchase, currTransaction );
                }

                final String name_final = name;
                final int credits_final = credits;
                final int today_count_final = today_count;
                final int today_cost_final = today_cost;

                final long last_purchase_final = last_purchase;
                final int days_available_final = days_available;
                final boolean boughtToday_final = boughtToday;


                // UI errors are swallowed here so the store list and promo below are still parsed.
                try {
                    initInterface(arr, currDayTs, name_final, credits_final, today_count_final, today_cost_final, last_purchase_final, days_available_final, boughtToday_final);
                }catch(Exception ignored ){}

                // The store list is rebuilt from scratch on each reply. buyCredits and the
                // buy-screen event read it through the field.
                storePrices = new ArrayList<>();
                {
                    JSONArray store = settings.getJSONArray("store");
                    for( int i = 0 ; i < store.length() ; i++ ) {
                        JSONObject jStoreItem = store.getJSONObject(i);
                        StorePrice storePrice = new StorePrice();
                        storePrice.text = jStoreItem.getString("text");
                        storePrice.value = Integer.parseInt(jStoreItem.getString("value"));
                        storePrice.store_id = jStoreItem.getString("store_id");
                        storePrices.add(storePrice);
                    }
                }

                promo  = settings.getString("promo");
                // Replaces the login redirect set by checkSerialAndToken.
                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buyCredits( storePrices, promo );
                    }
                });

            }

        }catch (JSONException e)
        {
            Toast.makeText(getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
        }

    }

    String promo_up = "";
    String promo_down = "";

    /**
     * Without Google Play Services, it shows a popup whose only button closes it and then returns.
     * Otherwise it opens the buy screen with the store list and the two promo texts taken from the
     * fields set during parsing.
     */
    private void buyCredits( ArrayList<StorePrice> storePrices, String promo)
    {
        if( !AppUtils.isGooglePlayServicesAvailable( GlobalSingleton.getInstance().getActivity() )) {


            try {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View dialogView = inflater.inflate(R.layout.z_sy_huawei_popup, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setView(dialogView);

                Dialog d = builder.create();
                d.setCancelable(true);
                d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialogView.findViewById(R.id.btn_later).setOnClickListener(v -> {
                d.cancel();
            });

            d.show();
            }catch (Exception ignored){}
            return;
        }

        ChestBuyScreen frag = new ChestBuyScreen();

        frag.prices = storePrices;
        frag.promo1 = promo_up;
        frag.promo2 = promo_down;
        addFragmentWithTag( frag, "F_CHEST_BUY", getBaseActivity() );
    }


    /**
     * Stores the credit count for the buy-screen event, then sets the unlock area to one of three
     * states: free (cost 0), already bought, or locked with a price. Only the locked state wires
     * btn1 to promptBuy.
     */
    private void initInterface( final LinkedHashMap<Long, ArrayList> arr, final long curr_timestamp, final String name, final int credits_no , int today_count, final int today_cost_final, final long last_purchase, final int days_available, final boolean boughtToday )
    {
        noCredits = credits_no;

        no_games.setText( today_count +" " + getString(R.string.games) );

        String curr_date = "";

        if( today_cost_final == 0  ) {
            txt_unlock.setText("");
            txt_for.setText("");
            no_credits.setText( getString(R.string.chest_free) );

            btn1.setOnClickListener(v -> {});

            btn1.setVisibility(View.GONE);
            btn_unlocked.setVisibility(View.VISIBLE);

        }
        else {
            if( boughtToday ) {
                btn1.setOnClickListener(v -> {});
                btn1.setVisibility(View.GONE);
                btn_unlocked.setVisibility(View.VISIBLE);
                no_credits.setVisibility(View.GONE);
                txt_for.setVisibility(View.GONE);

                txt_unlock.setText(getString(R.string.chest_unlocked));

            }
            else {
                btn1.setVisibility(View.VISIBLE);
                btn_unlocked.setVisibility(View.GONE);
                no_credits.setVisibility(View.VISIBLE);
                txt_for.setVisibility(View.VISIBLE);

                txt_unlock.setText(getString(R.string.unlock_single));

                // Picks the singular unit only for a cost of exactly 1.
                if( today_cost_final == 1 )
                    no_credits.setText(today_cost_final + " " + getString(R.string.credit));
                else
                    no_credits.setText(today_cost_final + " " + getString(R.string.credits));

                btn1.setOnClickListener(v -> {
                    promptBuy(arr, curr_timestamp, today_cost_final, last_purchase, days_available);
                });
            }
        }
        // The validity end is the latest transaction time (seconds × 1000) plus days_available
        // days, shown as day.month.year.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis( last_purchase*1000 );
        cal.add(Calendar.DAY_OF_YEAR, days_available);

        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);

        curr_date = TextUtils.intToDate(day) + "." + TextUtils.intToDate(month) + "." +  year ;

        if( last_purchase < 0 )//never bought
            curr_date = null;

        final String curr_date_final = curr_date;


        btn11.setOnClickListener( v-> {
            viewGames( getString(R.string.gold_tips), arr, name, curr_date_final, credits_no+"" );
        });
        {
            // Works on a copy, so the full map captured by btn11 keeps the first day.
            LinkedHashMap<Long, ArrayList> tmp_map = new LinkedHashMap<>(arr);
            if (!tmp_map.isEmpty())
                tmp_map.remove(tmp_map.keySet().toArray()[0]);
            btn6.setOnClickListener(v -> {
                viewGames(getString(R.string.gold_history), tmp_map, name, curr_date_final, credits_no + "");
            });
        }
        initHeaderData(name, credits_no+"", curr_date );



        // A named user gets the account screen. Otherwise the same button opens login.
        if( name != null ) {

            btn3.setOnClickListener(v -> {
                addFragmentWithTag(new ChestMyAccountFragment(), "F_CHEST_ACC", getBaseActivity());
            });
            login_txt.setText(getString(R.string.my));
            login_txt2.setText(getString(R.string.account));
        }
        else {

            btn3.setOnClickListener(v -> {
                ChestLoginSignupFragment frag = new ChestLoginSignupFragment();
                frag.islogin = true;
                addFragmentWithTag(frag, "F_CHEST_LOGIN", getBaseActivity());
            });
            login_txt.setText(getString(R.string.login_and) );

            login_txt2.setText(getString(R.string.sign_up) );
        }
    }

    /**
     * Compares each purchase's day-month-year, taken as local midnight, against timestamp by exact
     * milliseconds. It returns at the first match. Entries whose JSON fields can't be read are
     * logged and skipped.
     */
    private boolean boughtGamesForDay(long timestamp, JSONArray purchases)
    {
        for( int i = 0; i < purchases.length(); i++)
        {
            try {
                JSONObject currPurchase = purchases.getJSONObject(i);
                String purchasedate = currPurchase.getString("day");
                String[] chunks = purchasedate.split("-");
                int day = Integer.parseInt(chunks[0]);
                int month = Integer.parseInt(chunks[1]);
                int year = Integer.parseInt(chunks[2]);

                Calendar calendarpurchase = new GregorianCalendar();
                calendarpurchase.set(Calendar.YEAR, year);
                calendarpurchase.set(Calendar.MONTH, month - 1);
                calendarpurchase.set(Calendar.DAY_OF_MONTH, day);
                calendarpurchase.set(Calendar.HOUR_OF_DAY, 0);
                calendarpurchase.set(Calendar.MINUTE, 0);
                calendarpurchase.set(Calendar.SECOND, 0);
                calendarpurchase.set(Calendar.MILLISECOND, 0);

                if( calendarpurchase.getTimeInMillis() == timestamp )
                {
                    return true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    /**
     * Device raw offset minus the Bucharest raw offset in milliseconds. Raw offsets leave out
     * daylight saving, so the result does not change with the season.
     */
    private long getTzoneDiffReal() {
        // location timezone
        TimeZone tzLocal = Calendar.getInstance().getTimeZone();
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        formatter.setTimeZone(tzLocal);
        TimeZone tzBucharest = TimeZone.getTimeZone("Europe/Bucharest");//GMT+2:00

        return tzLocal.getRawOffset() - tzBucharest.getRawOffset();
    }
    private long getTimeNow()
    {
        Calendar calendar = GregorianCalendar.getInstance();
        return calendar.getTimeInMillis();
    }

    /**
     * First refuses the purchase when the validity end is earlier than curr_timestamp, the chest
     * day's midnight. With last_purchase −1 the end is only days_available days after the epoch,
     * so the purchase is refused. Otherwise it shows a confirmation popup listing the chest
     * contents.
     */
    public void promptBuy(LinkedHashMap<Long, ArrayList> gamesList, long curr_timestamp, int creditsNo, long last_purchase, int days_available )
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis( last_purchase*1000 );
        cal.add(Calendar.DAY_OF_YEAR, days_available);

        if( cal.getTimeInMillis() < curr_timestamp )
        {
            Toast.makeText(getActivity(), "Your credits are no longer valid. Purchase any credits package and receive extra validity for all your credits.", Toast.LENGTH_LONG).show();
            return;
        }

        {
            // Nine counters indexed by sportType 0–8. Index 0 is listed last as "Other".
            int gamesCounter[] = {0,   0,   0,   0,   0,   0,   0,  0,  0, };

            // counts the games of the first day by sport type
            Iterator<Long> dayIterator = gamesList.keySet().iterator();
            // Only the first day in the map is counted. For example, two football tips and one
            // tennis tip produce "2 Football games" and "1 Tennis game" lines.
            if( dayIterator.hasNext() ) {
                for (Tip c : (ArrayList<Tip>) gamesList.get(dayIterator.next())) {
                    gamesCounter[c.sportType]++;
                }
            }

            String text = "Are you sure you want to unlock the chest for " + creditsNo + " credits?";
            String ch_close = "\n    Chest contains:";
            String ch_1 = "";
            String ch_2 = "";

            if( gamesCounter[1] == 1 ) ch_1 = "\n         - " + gamesCounter[1] + " Football game";
            if( gamesCounter[1] > 1 ) ch_1 = "\n         - " + gamesCounter[1] + " Football games";
            if( gamesCounter[2]  == 1) ch_1 += "\n         - " + gamesCounter[2]+" Tennis game";
            if( gamesCounter[2] > 1) ch_1 += "\n         - " + gamesCounter[2]+" Tennis games";
            if( gamesCounter[3] == 1) ch_1 += "\n         - " + gamesCounter[3]+" Basketball game";
            if( gamesCounter[3] > 1) ch_1 += "\n         - " + gamesCounter[3]+" Basketball games";
            if( gamesCounter[4] == 1) ch_1 += "\n         - " + gamesCounter[4]+" Hockey game";
            if( gamesCounter[4] > 1) ch_1 += "\n         - " + gamesCounter[4]+" Hockey games";
            if( gamesCounter[5] == 1) ch_1 += "\n         - " + gamesCounter[5]+" Handball game";
            if( gamesCounter[5] > 1) ch_1 += "\n         - " + gamesCounter[5]+" Handball games";
            if( gamesCounter[6] == 1) ch_1 += "\n         - " + gamesCounter[6]+" Volley game";
            if( gamesCounter[6] > 1) ch_1 += "\n         - " + gamesCounter[6]+" Volley games";
            if( gamesCounter[7] == 1) ch_2 += "\n         - " + gamesCounter[7]+" Baseball game";
            if( gamesCounter[7] > 1) ch_2 += "\n         - " + gamesCounter[7]+" Baseball games";
            if( gamesCounter[8] == 1) ch_2 += "\n         - " + gamesCounter[8]+" Snooker game";
            if( gamesCounter[8] > 1) ch_2 += "\n         - " + gamesCounter[8]+" Snooker games";
            if( gamesCounter[0] == 1) ch_2 += "\n         - " + gamesCounter[0]+" Other game";
            if( gamesCounter[0] > 1) ch_2 += "\n         - " + gamesCounter[0]+" Other games";


            text += ch_close + ch_1 + ch_2;


            String message = text;

            // A zero cost replaces the whole listing with the free prompt.
            if( creditsNo == 0 )
                message = "Chest is FREE today. Unlock?";

            try {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                View dialogView = inflater.inflate(R.layout.z_sy_unlock_popup_w, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setView(dialogView);

                Dialog d = builder.create();
                d.setCancelable(true);
                d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                CheckBox checkbox = dialogView.findViewById(R.id.checkbox);

                TextView title = dialogView.findViewById(R.id.title);
                TextView text2 = dialogView.findViewById(R.id.text);

                // Stores the checkbox state in the private preferences file each time it changes.
                checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    getContext().getSharedPreferences("prefs245get", Context.MODE_PRIVATE)

                            .edit()
                            .putBoolean("buy5game", isChecked)
                            .apply();
                });

                title.setText("Unlock Games");
                text2.setText(message);

                dialogView.findViewById(R.id.btn_later).setOnClickListener(v -> {
                    d.cancel();
                });

                // Confirming sends the consume request and closes the popup without waiting for
                // the reply.
                dialogView.findViewById(R.id.btn_submit).setOnClickListener(v -> {
                    buyGamesToday( curr_timestamp, creditsNo );
                    d.cancel();
                });

                d.show();
            }catch (Exception ignored){}

        }

    }
    // spends credits to unlock the games of the given day
    private void buyGamesToday( long curr_timestamp, int creditsNo )
    {
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTimeInMillis( curr_timestamp );
        // Formats the day unpadded as day-month-year, with the month made one-based.
        String currday = cal.get(Calendar.DATE) + "-" + ( cal.get(Calendar.MONTH) +1) + "-" + cal.get(Calendar.YEAR);

        SharedPreferences prefs = getActivity().getSharedPreferences("tt123", Context.MODE_PRIVATE);
        String restoredText = prefs.getString("token", null);


        JSONObject obj  = new JSONObject();
        try {
            // Uses the stored token when present and otherwise the device serial, matching the two
            // check-in variants.
            if( restoredText != null  ) {
                obj.put("token", restoredText );
            }
            else {
                obj.put("serial", Build.SERIAL);
            }
            obj.put("function", "consume");
            obj.put("day", currday);
            obj.put("nocredits", creditsNo);

        }catch (Exception ignored){}

        final String data = obj.toString();

        showLoading();
        RequestQueue MyRequestQueue = GlobalSingleton.getRequestQueue(getActivity());
        String url = "https://tipsapp.example/api/secure/vip/dev/cpapi_v2.php";
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject mainObj = new JSONObject(response);

                    // A 200 status reruns the check-in, so the screen is rebuilt with the day
                    // unlocked. Other statuses show the server's message. A reply without
                    // status_code only hides the loading indicator.
                    if( mainObj.has("status_code") ) {
                        if( mainObj.getString("status_code").equalsIgnoreCase("200")) {
                            checkSerialAndToken();
                        }
                        else {
                            Toast.makeText( getActivity(), mainObj.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch ( JSONException e) {
                    Toast.makeText(getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
                }
                hideLoading();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                Toast.makeText(getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("data", data);
                return MyData;
            }
        };
        MyRequestQueue.add(MyStringRequest);

    }

    private void createAccount()
    {

        // Same login fragment as loginAccount, opened in sign-up mode.
        ChestLoginSignupFragment frag = new ChestLoginSignupFragment( );
        frag.islogin = false;
        addFragmentWithTag(frag, "F_CHEST_LOGIN", getBaseActivity());

    }

    private void loginAccount()
    {
        ChestLoginSignupFragment frag = new ChestLoginSignupFragment();
        frag.islogin = true;
        addFragmentWithTag(frag, "F_CHEST_LOGIN", getBaseActivity());
    }

    /**
     * Credit count from the last parsed reply, 0 until one arrives. The buy-screen event uses it
     * to choose between buying credits and unlocking.
     */
    int noCredits = 0;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChestMenuGamesRefreshEvent event) {
       // Without JSON it starts a fresh check-in. With JSON it parses the given reply directly and
       // skips the request.
       if( event.getJsonResponse() == null )
       {
           startDownload();
       }
        else
        {
            processJsonResponse( event.getJsonResponse() );
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GotoBuyScreenEvent event) {
        // With no credits it opens the purchase flow. Otherwise it triggers whatever btn1 was last
        // wired to: promptBuy, the login redirect, or an empty listener.
        if( noCredits == 0 ) {
            buyCredits(storePrices, promo);
        }
        else
        {
            btn1.callOnClick();
        }
    }

    private void viewGames(String pageTitle, LinkedHashMap<Long, ArrayList> arr, String name, String curr_date_final, String credits ) {
        // 1000·60·60·24·10 = 864,000,000 ms (ten days), which still fits in an int before widening
        // to long.
        long interval = 1000*60*60*24*10;//24*10 hours
        long currms = System.currentTimeMillis();
        long showFrom = currms - interval;

        ArrayList<DayTipContainer> filteredTips = new ArrayList<>();

        // A day is kept when its first tip's timestamp_day is later than now minus ten days. Each
        // kept day becomes one DayTipContainer, in map order.
        Iterator it1 = arr.entrySet().iterator();
        while (it1.hasNext()) {
            Map.Entry pair = (Map.Entry) it1.next();
            ArrayList<Tip> value = (ArrayList<Tip>) pair.getValue();

            Tip firstTipOfDay = null;
            try {
                firstTipOfDay = value.get(0);
            }catch (Exception ignored){}
            long ts = firstTipOfDay.timestamp_day;

            if( ts > showFrom ) {
                //key value is a day
                DayTipContainer container = new DayTipContainer( );
                container.getTips().addAll(value);
                filteredTips.add(container);
            }
        }

        ChestViewGames frag = new ChestViewGames( );
        frag.sourceGames = filteredTips;
        frag.name = name;//user
        frag.dateValid = curr_date_final;//till
        frag.noCredits = credits;


        frag.titleString = pageTitle;

        addFragmentWithTag( frag, "VIEW_GAMES_CHEST", getBaseActivity() );
    }


    @Override
    public String getScreenName() {
        return "ChestMenuFragment";
    }

    @Override
    public String getStatusBarColor() {
        return "#000000";
    }
}
