/*
 * Shows a list of credit packs the user can buy through Google Play Billing and reports each
 * completed purchase to a remote billing endpoint. The caller must fill prices, and optionally the
 * promo texts, before the activity is created. onActivityCreated then opens a BillingClient, asks
 * Play for the details of those store ids and inflates one tappable row per product that has a
 * matching StorePrice. A tap starts the Play purchase flow, and Play answers in
 * onPurchasesUpdated. That method reports each purchase to the local checker and the server
 * through didBuyCreditsConfirmed, then consumes it, and the server reply pops the buy screen once.
 */
package com.ixmeno.tipspro.app.ui.chest;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixmeno.tipspro.PurchaseChecker;
import com.ixmeno.tipspro.R;
import com.ixmeno.tipspro.app.storage.BillingItem;
import com.ixmeno.tipspro.app.storage.StorePrice;
import com.ixmeno.tipspro.app.storage.events.ChestMenuGamesRefreshEvent;
import com.ixmeno.tipspro.app.ui.BaseChestFragment;
import com.ixmeno.tipspro.app.utils.AppUtils;
import com.ixmeno.tipspro.app.utils.GlobalSingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ChestBuyScreen extends BaseChestFragment implements PurchasesUpdatedListener {

    @BindView(R.id.txt_promo_1)
    TextView txt_promo_1;

    @BindView(R.id.txt_promo_2)
    TextView txt_promo_2;

    @BindView(R.id.parent_buttons)
    LinearLayout parent_buttons;

    /**
     * Public so they can be assigned before the fragment is shown; onActivityCreated copies them
     * into the two promo views.
     */
    public String promo1;
    public String promo2;

    /**
     * Created in dowloadPrices and shared by queryProducts, buyProduct and handlePurchase, so
     * those only work after that setup has run.
     */
    private BillingClient mBillingClient;

    /**
     * Catalogue of store ids with credit amounts and labels. If it is still null when the activity
     * is created, the screen only shows an error toast and never builds a billing client.
     */
    public ArrayList<StorePrice> prices;    // null gestionamos en el fragment

    /**
     * Guards clearFragmentsPrice so that at most one back-stack entry is popped per fragment
     * instance, even across several server responses.
     */
    boolean clearedOnce = false;

    /**
     * Filled on first use by getRandomSuffix and then fixed for this fragment instance.
     */
    String suffix = null; // sufix para las compras de prueba

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chest_buy,container,false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Validates prices and starts the billing connection; the promo texts are set right after,
        // while the rows appear only once the asynchronous product query returns.
        dowloadPrices();
        // Any exception from setting the promo texts is swallowed so the price rows still load.
        try {
            txt_promo_1.setText(promo1);
            txt_promo_2.setText(promo2);
        }
        catch (Exception ex){
            // nothing
        }

    }

    @Override
    public String getStatusBarColor() {
        return "#000000";
    }

    /**
     * Checks for a missing catalogue, optionally appends a test product for debug accounts, then
     * opens the billing connection. The product query only starts once setup reports OK; any other
     * setup result hides the loader and shows a toast.
     */
    private void dowloadPrices(){

        if (prices == null){
            Toast.makeText(GlobalSingleton.getInstance().getActivity(),"Server error. Please try again later.", Toast.LENGTH_SHORT).show();
            return;
        }

        // puede venir null

        String tokenDebug = getActivity().getSharedPreferences("tt123", Context.MODE_PRIVATE).getString("token", null);
        // The token read above may be null and is passed as is to isDebugAccount, which decides
        // whether the extra test entry is added.
        if (PurchaseChecker.isDebugAccount(tokenDebug)) {
            // hacemos un prices[index] de mas de debug
            StorePrice item = new StorePrice();
            item.store_id = "android.test.purchased";
            item.text = "TEST CREDITS";
            item.value = 5;
            // A new list is built instead of adding to prices in place, so the list object
            // assigned from outside is left unchanged.
            ArrayList<StorePrice> newArray = new ArrayList<>();
            newArray.addAll(prices);
            newArray.add(item);
            prices = newArray;
        }

        // The loader stays visible until setup fails or the product query returns.
        showLoading();

        // creamos el billing client
        mBillingClient = BillingClient.newBuilder(getBaseActivity()).setListener(this).enablePendingPurchases().build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    queryProducts();
                } else {
                    hideLoading();
                    Toast.makeText(GlobalSingleton.getInstance().getActivity(),"Server error. Please try again later.", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Asks Play for the in-app product details of every store id in prices, including the test id
     * when it was appended. The callback hides the loader and hands whatever list arrives straight
     * to putProductsInInterface.
     */
    private void queryProducts(){

        List<String> skuList = new ArrayList<> ();
        for (StorePrice item : prices)
            skuList.add(item.store_id);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),
                (billingResult, skuDetailsList) -> {
                    // termino query
                    hideLoading();
                    // una vez que tenemos un array de Product Details,  podemos crear views
                    putProductsInInterface(skuDetailsList);
                });

    }

    /**
     * Builds rows in the order Play returned the products and does nothing if the fragment is no
     * longer attached. Rows whose SKU has no StorePrice are skipped, but they still count toward
     * the colour alternation and the last-row margin, because both use the index in Play's list.
     */
    private void putProductsInInterface(List<SkuDetails> prodList){
        // create a button for each, for each price.

        if (getActivity() == null)
            return;

        for (int index = 0; index < prodList.size(); index++) {
            SkuDetails current = prodList.get(index);
            StorePrice priceItem = getPriceForPlayId(current.getSku());

            int myColor = Color.parseColor("#005b4b"); // default green

            // Even indexes stay green and odd ones turn gold, so indexes 0, 1 and 2 become green,
            // gold, green.
            if (index % 2 != 0) // gold para las filas impares
                myColor = Color.parseColor("#b18603");

            View cell = View.inflate(getActivity(), R.layout.cell_button_credits, null);
            View parent = cell.findViewById(R.id.parent);

            parent.setBackgroundColor(myColor);

            // Every row except the last in Play's list gets a 15dp bottom margin; with three
            // products, rows 0 and 1 get it and row 2 does not.
            if (index < prodList.size() - 1) { // last item in table does not has margin
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) parent.getLayoutParams();
                params.bottomMargin = (int) AppUtils.convertDpToPixel(15.f, getBaseActivity());
                parent.setLayoutParams(params);
            }


            parent.setBackgroundColor(myColor);

            TextView txt_1 = cell.findViewById(R.id.txt_1);
            TextView txt_2 = cell.findViewById(R.id.txt_2);

            // create a button with a click listener
            if (priceItem != null) {
                // The credit count comes from the server catalogue, while the price shown is the
                // formatted price string from Play.
                txt_1.setText(priceItem.value + " " + getString(R.string.credits));
                txt_2.setText(getString(R.string._for) + " " + current.getPrice());
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        buyProduct(current);
                    }
                });

                // add it to parent_buttons
                parent_buttons.addView(cell);
            }

        }
    }

    /**
     * Case-insensitive linear search over prices that returns the first match or null, so
     * duplicate store ids resolve to the earliest entry.
     */
    public StorePrice getPriceForPlayId(String Id){
        for (StorePrice item : prices)
            if (item.store_id.equalsIgnoreCase(Id))
                return item;
        return null;
    }

    // llamado apenas se hace una comprs
    // aca confirmamos el ID de compra
    private void handlePurchase(Purchase purchase) {

        // Reports the purchase first and then consumes it with Play so the same product can be
        // bought again. The loader shown after consumeAsync is hidden in the consume callback,
        // which also posts a refresh event for the chest games menu.
        final StorePrice purchasedItem = getPriceForPlayId(purchase.getSku());

        Toast.makeText(GlobalSingleton.getInstance().getActivity(), "You just purchased " + purchasedItem.value + " credits", Toast.LENGTH_LONG).show();
        didBuyCreditsConfirmed(purchasedItem.value, purchase.getOrderId());

        // le decimos al billing client que consumimos el producto
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                // update chest "menu games"
                EventBus.getDefault().post(new ChestMenuGamesRefreshEvent(null));
                hideLoading();
            }
        };
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        // The consume callback runs whatever its result code, so the refresh event is posted even
        // when consumption does not succeed.
        mBillingClient.consumeAsync(consumeParams, listener);
        showLoading();
    }

    private void buyProduct(SkuDetails product) {

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(product)
                .build();

        // Opens the Play purchase UI from the global activity; the outcome arrives later in
        // onPurchasesUpdated, not here.
        mBillingClient.launchBillingFlow(GlobalSingleton.getInstance().getActivity(), billingFlowParams);
    }

    // called when user purchased gold credits, but not yet redeemd at server-side
    public void didBuyCreditsConfirmed(int creditsAwarded, String transactionIdReceipt) {

        // agregamos el suffix a las compras de prueba
        if (transactionIdReceipt.equalsIgnoreCase("transactionId.android.test.purchased"))
            transactionIdReceipt += getRandomSuffix();

        // The fixed test order id above gets the fragment's random suffix. Test receipts from
        // different fragment instances therefore differ, while repeats within one instance share
        // the same receipt.
        SharedPreferences prefs = GlobalSingleton.getInstance().getActivity().getSharedPreferences("tt123", Context.MODE_PRIVATE);
        // Same preferences file and key as in dowloadPrices; a null token makes the payload
        // identify the device by Build.SERIAL instead.
        String token = prefs.getString("token", null);

        // add a new buy gold credits to the db, for each one..
        JSONObject json_data = new JSONObject();
        // Any exception while filling the payload is ignored, and the request is still sent with
        // whatever fields were added.
        try {
            if (token != null)
                json_data.put("token", token);
            else
                json_data.put("serial", android.os.Build.SERIAL); //serial
            json_data.put("function", "add");
            json_data.put("receipt", transactionIdReceipt);
            // The credit amount is sent as a string, so 5 becomes "5".
            json_data.put("nocredits", "" + creditsAwarded);
        }
        catch (Exception ex) {

        }

        // Final so the anonymous request's getParams can read it.
        final String data =  json_data.toString();

        BillingItem billingItem = new BillingItem();
        billingItem.remoteid = 0;
        billingItem.creditsAwarded = creditsAwarded;
        billingItem.deviceToken = android.os.Build.SERIAL;
        billingItem.token = token;
        billingItem.orderId = transactionIdReceipt;
        billingItem.purchaseToken = transactionIdReceipt;

        // registramos la transaccion
        PurchaseChecker.addTransaction(token, creditsAwarded,transactionIdReceipt, GlobalSingleton.getInstance().getActivity());

        // ir al server
        showLoading();
        // The local transaction record is made before the request is queued, independent of
        // whether the server later accepts it.
        RequestQueue requestQueue = GlobalSingleton.getRequestQueue(GlobalSingleton.getInstance().getActivity());
        // Volley sends getParams as a form-encoded POST body with a single field named data that
        // holds the JSON string.
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                "http://billing-api.example/api/secure/vip/dev/cpapi_v2.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // response
                        try {
                            JSONObject json = new JSONObject(response);
                            // Only a present status_code other than "200" counts as an error and
                            // shows the server's message; a response with no status_code counts as
                            // success.
                            if (json.has("status_code") && !json.getString("status_code").equalsIgnoreCase("200")) {
                                Toast.makeText(GlobalSingleton.getInstance().getActivity(), json.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                        catch (JSONException ex) {
                            Toast.makeText(GlobalSingleton.getInstance().getActivity(),"Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
                        }

                        // Both success and server-reported or unparsable replies end here by
                        // hiding the loader and popping the buy screen; only a network error
                        // leaves the screen open.
                        hideLoading();
                        clearFragmentsPrice();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        // si la request da error, error al salvar este puchase
                        hideLoading();
                        Toast.makeText(GlobalSingleton.getInstance().getActivity(),"Service temporary unavailable. Please try again Later.",Toast.LENGTH_LONG).show();

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String>  params = new HashMap<String, String> ();
                params.put("data", data);
                return params;
            }
        };

        requestQueue.add(postRequest);
        // fin request al server

    }

    private void clearFragmentsPrice(){
        // clear the chest price group of views
        try {
            // Walks the back stack from top to bottom. The first entry whose name starts with
            // F_CHEST_BUY, ignoring case, pops the top entry once, and the popped entry need not
            // be the one that matched.
            FragmentManager fm = GlobalSingleton.getInstance().getActivity().getSupportFragmentManager();
            for(int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
                FragmentManager.BackStackEntry backEntry = fm.getBackStackEntryAt(i);
                String name = backEntry.getName();

                if (name.toLowerCase().startsWith("F_CHEST_BUY".toLowerCase())) {
                    if (!clearedOnce) {
                        clearedOnce = true; // pop only once
                        fm.popBackStackImmediate();
                    }

                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Only an OK result with a non-null list is handled, and every purchase in it goes through
        // handlePurchase. Any other code, such as a user cancel, is read but does nothing.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else {
            int err = billingResult.getResponseCode();
        }
    }

    // lazily creates a random suffix, reused for the lifetime of this fragment
    private String getRandomSuffix() {

        if (suffix == null) {

            // nextFloat returns a value in [0, 1), so the suffix looks like "0.6241".
            suffix = "" + (new Random()).nextFloat();
        }
        return suffix;
    }

}
