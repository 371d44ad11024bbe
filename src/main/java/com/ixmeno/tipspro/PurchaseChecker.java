package com.ixmeno.tipspro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixmeno.tipspro.app.storage.BillingItem;
import com.ixmeno.tipspro.app.utils.GlobalSingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps every purchase of credits on the device until the server has confirmed it, so a purchase
 * whose "add" request was lost is sent again on the next resume.
 */
public class PurchaseChecker {

    public interface PHResponse {
        void didStartChecking();

        void didFinishChecking();
    }

    // kept purchases: a JSON list of BillingItem in the prefs "tt123"
    private static final String KEY_TRANSACTIONS = "transactions";

    private static final String URL = "http://billing-api.example/api/secure/vip/dev/cpapi_v2.php";

    // There is no built-in list of test accounts, so no account gets the test product.
    public static boolean isDebugAccount(String token) {
        return false;
    }

    // called as soon as a purchase is made, before it is sent to the server
    public static void addTransaction(String token, int credits, String receipt, Activity activity) {
        BillingItem item = new BillingItem();
        item.creditsAwarded = credits;
        item.deviceToken = android.os.Build.SERIAL;
        item.token = token;
        item.orderId = receipt;

        ArrayList<BillingItem> items = readTransactions(activity);
        items.add(item);
        saveTransactions(activity, items);
    }

    // sends again every kept purchase; the ones the server confirms are dropped
    public static void checkAllTransactions(Activity activity, final PHResponse response) {
        ArrayList<BillingItem> items = readTransactions(activity);

        response.didStartChecking();
        if (items.isEmpty()) {
            response.didFinishChecking();
            return;
        }

        final Context context = activity.getApplicationContext();
        final int[] pending = {items.size()};
        RequestQueue requestQueue = GlobalSingleton.getRequestQueue(activity);

        for (final BillingItem item : items) {
            JSONObject json_data = new JSONObject();
            try {
                if (item.token != null)
                    json_data.put("token", item.token);
                else
                    json_data.put("serial", item.deviceToken);
                json_data.put("function", "add");
                json_data.put("receipt", item.orderId);
                json_data.put("nocredits", "" + item.creditsAwarded);
            } catch (JSONException ignored) {
            }
            final String data = json_data.toString();

            StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String answer) {
                            try {
                                JSONObject json = new JSONObject(answer);
                                if (json.has("status_code") && json.getString("status_code").equalsIgnoreCase("200"))
                                    removeTransaction(context, item.orderId);
                            } catch (JSONException ignored) {
                                // kept, sent again next time
                            }
                            answered(pending, response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // kept, sent again next time
                            answered(pending, response);
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("data", data);
                    return params;
                }
            };
            requestQueue.add(postRequest);
        }
    }

    private static void answered(int[] pending, PHResponse response) {
        pending[0]--;
        if (pending[0] == 0)
            response.didFinishChecking();
    }

    // re-reads the list, so purchases added while checking stay
    private static void removeTransaction(Context context, String orderId) {
        ArrayList<BillingItem> items = readTransactions(context);
        Iterator<BillingItem> it = items.iterator();
        while (it.hasNext()) {
            String kept = it.next().orderId;
            if (kept != null && kept.equals(orderId))
                it.remove();
        }
        saveTransactions(context, items);
    }

    private static ArrayList<BillingItem> readTransactions(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("tt123", Context.MODE_PRIVATE);
        String saved = prefs.getString(KEY_TRANSACTIONS, null);
        ArrayList<BillingItem> items = null;
        if (saved != null) {
            try {
                Gson gson = new GsonBuilder().create();
                items = gson.fromJson(saved, new TypeToken<ArrayList<BillingItem>>() {}.getType());
            } catch (Exception ignored) {
            }
        }
        if (items == null)
            items = new ArrayList<>();
        return items;
    }

    private static void saveTransactions(Context context, ArrayList<BillingItem> items) {
        Gson gson = new GsonBuilder().create();
        context.getSharedPreferences("tt123", Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_TRANSACTIONS, gson.toJson(items))
                .commit();
    }
}
