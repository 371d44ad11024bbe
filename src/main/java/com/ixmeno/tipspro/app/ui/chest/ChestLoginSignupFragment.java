/*
 * Renders a screen that switches between login and sign-up and sends the typed credentials to the
 * account server. The login button calls doLogin or doSignUp according to islogin, and the footer
 * flips that flag and calls refreshLogin to relabel the form. Each call validates the fields,
 * builds a JSON body, posts it through the shared Volley queue and shows a loading state until a
 * callback ends it. On success, saveTokenAndExit stores the returned token, broadcasts refresh
 * events over EventBus and pops this screen off the back stack.
 */
package com.ixmeno.tipspro.app.ui.chest;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixmeno.tipspro.R;
import com.ixmeno.tipspro.app.storage.events.AccountRefreshEvent;
import com.ixmeno.tipspro.app.storage.events.ChestMenuGamesRefreshEvent;
import com.ixmeno.tipspro.app.ui.BaseChestFragment;
import com.ixmeno.tipspro.app.ui.staticpages.StaticDataFragmentChest;
import com.ixmeno.tipspro.app.utils.GlobalSingleton;

import java.util.HashMap;
import java.util.Map;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ChestLoginSignupFragment extends BaseChestFragment implements View.OnClickListener {

    View parent;
    /**
     * True means login mode, false means sign-up mode; the footer toggles it, while refreshLogin
     * and the login button both branch on it.
     */
    public boolean islogin = true;
    TextView user;
    TextView pass;
    TextView pass2;
    TextView login;
    View footer;
    TextView footer_txt_1;
    TextView footer_txt_2;
    View chest;
    /**
     * Handle for the keyboard listener, kept so onResume can remove an earlier registration before
     * adding a new one and onDestroy can release it.
     */
    Unregistrar unregistrar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        rootView = inflater.inflate(R.layout.fragment_login, container, false);
        rootView.setOnClickListener(this);
        footer = rootView.findViewById(R.id.footer);
        chest = rootView.findViewById(R.id.chest);
        user = rootView.findViewById(R.id.user);
        pass = rootView.findViewById(R.id.pass);
        pass2 = rootView.findViewById(R.id.pass2);
        login = rootView.findViewById(R.id.login);
        parent = rootView.findViewById(R.id.parent);
        footer_txt_1 = rootView.findViewById(R.id.footer_txt_1);
        footer_txt_2 = rootView.findViewById(R.id.footer_txt_2);
        // Each footer tap flips the mode and updates the labels and the visibility of the confirm
        // field to match.
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                islogin = !islogin;
                refreshLogin();
            }
        });
        // One button serves both modes, so the action depends on islogin at the moment of the
        // click.
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (islogin) {
                    doLogin();
                } else {
                    doSignUp();
                }
            }
        });
        // Opens a static page with fixed HTML text, under the same fragment tag that
        // showLoginAlert uses.
        rootView.findViewById(R.id.info_login).setOnClickListener(view -> {
            String title = getString(R.string.login_info);
            StaticDataFragmentChest f = new StaticDataFragmentChest();
            f.title = title;
            f.htmlText = "*If you have an account created on our other apps you can use it on this app, just go to login and use your existing username and password. <br><br>If you only want to see our free tips login / sign up is not necessary.<br><br>If you want to buy a subscription and to see our premium matches you will need to create an account on the app.<br><br>The credits are not transferable between our apps.<br><br>";
            addFragmentWithTag(f, "F_STATIC_LOGIN", getBaseActivity());
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // hide the chest while the soft keyboard is open
        if (unregistrar != null)
            unregistrar.unregister();
        // While the keyboard is open the chest view is removed from layout, which frees vertical
        // space for the form; it returns when the keyboard closes.
        unregistrar = KeyboardVisibilityEvent.registerEventListener(getActivity(), isOpen -> {
            if (isOpen) {
                chest.setVisibility(View.GONE);
            } else {
                chest.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregistrar.unregister();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Same kind of page as the info button, but its title and body both come from string
     * resources.
     */
    private void showLoginAlert() {
        String title = getString(R.string.login_info);
        String content = getString(R.string.login_info_content);

        StaticDataFragmentChest f = new StaticDataFragmentChest();
        f.title = title;
        f.htmlText = content;

        addFragmentWithTag(f, "F_STATIC_LOGIN", getBaseActivity());
    }

    /**
     * Scales dp by densityDpi over the 160 dpi baseline; for example, 10 dp at 480 dpi gives 10 *
     * 3 = 30 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    private void doLogin() {
        String userTxt = user.getText().toString();
        String passTxt = pass.getText().toString();

        // Both fields need at least 4 characters, so "abcd" passes and "abc" shows the toast and
        // sends nothing.
        if (!(userTxt.length() >= 4) || !(passTxt.length() >= 4)) {
            Toast.makeText(getActivity(), "Username and Password must both be over 4 characters in lenght", Toast.LENGTH_LONG).show();
            return;
        }

        // The body holds the device serial, the function name the server dispatches on, and the
        // two credentials; any exception from put is ignored and whatever was added is still sent.
        JSONObject body = new JSONObject();
        try {
            body.put("serial", Build.SERIAL);
            body.put("function", "signin");
            body.put("user", userTxt);
            body.put("pass", passTxt);
        } catch (Exception ex) {

        }

        // Final so the anonymous request can capture it and return it from getParams.
        final String params = body.toString();

        // Each outcome below (success, server message, parse failure, network error) ends with
        // hideLoading, so the loading state never outlives the request.
        showLoading();
        RequestQueue queue = GlobalSingleton.getRequestQueue(getActivity());
        StringRequest sr = new StringRequest(Request.Method.POST, "https://appserver.example/api/secure/vip/dev/cpapi_v2.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A reply without status_code shows nothing and only clears the
                            // loading state.
                            if (obj.has("status_code")) {
                                if (obj.getString("status_code").equalsIgnoreCase("200")) {
                                    // In the login reply the status code is compared as a string,
                                    // and the token sits inside the nested user object.
                                    String token = obj.getJSONObject("user").getString("token");
                                    // The full response text is passed on so the games menu can
                                    // refresh from it.
                                    saveTokenAndExit(token, response);
                                } else {
                                    Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            Toast.makeText(getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
                        }
                        hideLoading();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                hideLoading();
                Toast.makeText(getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
            }
        }
        ) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }

            // Volley form-encodes this map, so the server receives one field named data whose
            // value is the JSON string.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("data", params);
                return map;
            }
        };

        // The request runs asynchronously; the listeners above run later, after the server replies
        // or the request fails.
        queue.add(sr);
    }

    private void doSignUp() {
        String userTxt = user.getText().toString();
        String passTxt = pass.getText().toString();
        String pass2Txt = pass2.getText().toString();

        // Same length rule as login; the confirm field is checked only after both lengths pass.
        if (!(userTxt.length() >= 4) || !(passTxt.length() >= 4)) {
            Toast.makeText(getActivity(), "Username and Password must both be over 4 characters in length", Toast.LENGTH_LONG).show();
            return;
        }
        // The password must equal the confirm field exactly, since equals is case-sensitive.
        if (!passTxt.equals(pass2Txt)) {
            Toast.makeText(getActivity(), "Passwords do not match", Toast.LENGTH_LONG).show();
            return;
        }

        JSONObject body = new JSONObject();
        try {
            body.put("serial", Build.SERIAL);
            body.put("function", "register");
            body.put("user", userTxt);
            body.put("pass", passTxt);
        } catch (Exception ex) {

        }

        final String params = body.toString();

        showLoading();
        RequestQueue queue = GlobalSingleton.getRequestQueue(getActivity());
        StringRequest sr = new StringRequest(Request.Method.POST, "https://appserver.example/api/secure/vip/dev/cpapi_v2.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.has("status_code")) {
                                // Unlike login, the sign-up reply's status code is read as an int
                                // and the token is read from the top level.
                                if (obj.getInt("status_code") == 200) {
                                    String token = obj.getString("token");
                                    saveTokenAndExit(token,response);
                                } else {
                                    Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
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
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("data", params);
                return map;
            }
        };

        queue.add(sr);
    }

    /**
     * Sets the footer texts, the button label and the confirm field for the current mode; the
     * confirm field is GONE in login mode, so it also takes no space.
     */
    private void refreshLogin() {
        if (islogin) {
            footer_txt_1.setText(getString(R.string.no_acc));
            footer_txt_2.setText(getString(R.string.sign_up));
            login.setText("Login");
            pass2.setVisibility(View.GONE);
        } else {
            footer_txt_1.setText(getString(R.string.already_have_acc));
            footer_txt_2.setText(getString(R.string.login_exc));
            login.setText("Sign Up");
            pass2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getStatusBarColor() {
        return "#000000";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applies the labels for the initial login mode before the user toggles anything.
        refreshLogin();
    }

    /**
     * Hides the keyboard, stores the token with a synchronous commit, then broadcasts refresh
     * events and leaves the screen, so listeners reading the preferences already find the new
     * token.
     */
    private void saveTokenAndExit(String token, String data) {

        hideKeyboard(getActivity());

        getActivity().getSharedPreferences("tt123", Context.MODE_PRIVATE)
                .edit()
                .putString("token", token)
                .commit();

        // The menu receives the raw server response, and the account view is told to reload.
        EventBus.getDefault().post(new ChestMenuGamesRefreshEvent(data));
        EventBus.getDefault().post(new AccountRefreshEvent());
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
