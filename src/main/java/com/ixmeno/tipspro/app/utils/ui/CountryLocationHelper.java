/*
 * Finds the device's country with two chained requests: one for the public IP, then a geolocation
 * lookup on that IP whose country code goes to a listener. Each failure path it handles gives the
 * listener null, so a lookup ends with one callback. It also fetches banner settings for a country
 * and screen width and stores the banner list and percent in GlobalSingleton. Every request goes
 * through the shared Volley queue.
 */
package com.ixmeno.tipspro.app.utils.ui;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.ixmeno.tipspro.app.utils.AppUtils;
import com.ixmeno.tipspro.app.utils.GlobalSingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryLocationHelper {

    public static final String API_SERVICE = "https://api.ipify.org";
    public static final String GEO_SERVICE = "http://ip-api.com/json/";
    public static final String URL_SETTINGS_BETWAY = "https://app-backend.example/api/betway_api.php?";

    /**
     * These codes are upper case, while getCountryAsync delivers lower case, so comparisons need
     * matching case.
     */
    public static String[] COUNTRIES = new String[] {"ZA", "GH", "NG", "KE", "ZM"};


    /**
     * The listener gets a lower-case code, or null on an empty or unreadable reply or network error.
     */
    public void getCountryAsync(Context mContext, int settings_id, CountryListeners listener) {
        startIPRequest(mContext, settings_id, listener);
    }

    private void startIPRequest(Context mContext, int settings_id, CountryListeners listener) {

        // The ipify reply is the bare IP as plain text, and it is appended unchanged to the geo
        // URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, API_SERVICE,
                response -> {

                    // An empty body ends the chain here with null, so no geo query is sent without
                    // an IP.
                    if (response != null && response.length() > 0) {
                        startGeoRequest(response, mContext, settings_id, listener);
                    }
                    else {
                        listener.didLocateCountry(null);
                    }

                },
                error -> {
                    listener.didLocateCountry(null);
                });

        RequestQueue queue = GlobalSingleton.getRequestQueue(mContext);
        queue.add(stringRequest);
    }

    private void startGeoRequest(String ip, Context mContext, int settings_id, CountryListeners listener) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, GEO_SERVICE + ip,
                response -> {

                    if (response != null && response.length() > 0) {

                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws if countryCode is missing, which leads to the catch
                            // and a null result.
                            String country_code = jsonObject.getString("countryCode");

                            // The default locale is used, so "ZA" arrives as "za".
                            country_code = country_code.toLowerCase();
                            listener.didLocateCountry(country_code);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.didLocateCountry(null);
                        }
                    }
                    else {
                        listener.didLocateCountry(null);
                    }


                },
                error -> {
                    listener.didLocateCountry(null);
                });

        RequestQueue queue = GlobalSingleton.getRequestQueue(mContext);
        queue.add(stringRequest);
    }

    public static boolean isAvailableCountry(String country_code) {
        return true;
    }

    /**
     * Builds a dialog titled "Data" showing msg with a single OK button that dismisses it. The
     * Context must be able to host an AppCompat dialog.
     */
    public void showDebugAlert(String msg, Context mContext) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .create();
        alertDialog.setTitle("Data");
        alertDialog.setMessage(msg);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                (dialog, which) -> dialog.dismiss());
        alertDialog.show();
    }

    public void startBetwayBannersRequest(Context mContext, String countryCode) {

        // For example, country "za" on a 1080-pixel-wide screen appends "country=za&width=1080".
        String url = URL_SETTINGS_BETWAY + "country=" + countryCode + "&width=" + AppUtils.getScreenSize(mContext).x;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {

                    // A non-200 status, an empty body, a parse error or a network error leaves the
                    // stored banners and percent unchanged.
                    if (response != null && response.length() > 0) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status.equalsIgnoreCase("200")) {
                                JSONObject content = jsonObject.getJSONObject("results");

                                // Every field is read before anything is stored, so a missing
                                // value aborts without writing a partial result.
                                int percent = content.getInt("percent");
                                JSONArray arr = content.getJSONArray("banners");

                                String[] banners = new String[arr.length()];
                                for (int i = 0; i < arr.length(); i++) {
                                    banners[i] = arr.getString(i);
                                }

                                // Until this response arrives, readers see the previous values.
                                GlobalSingleton.getInstance().betway_banners = banners;
                                GlobalSingleton.getInstance().betway_percent = percent;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                },
                error -> {

                });

        RequestQueue queue = GlobalSingleton.getRequestQueue(mContext);
        queue.add(stringRequest);
    }


    /**
     * It has a single method, so it can be passed as a lambda.
     */
    public interface CountryListeners {
        public void didLocateCountry(String country_code);
    }

}
