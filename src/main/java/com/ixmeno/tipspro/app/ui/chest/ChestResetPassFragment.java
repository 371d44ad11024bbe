/*
 * Sends a new password, with the stored session token, to the account server and stores the token
 * the server returns. changePass checks the two password fields, then posts a JSON body as the
 * form field data through the shared Volley queue. On success, saveTokenAndExit replaces the saved
 * token and pops this screen; any other reply shows a toast. Each path clears the loading state.
 */
package com.ixmeno.tipspro.app.ui.chest;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixmeno.tipspro.R;
import com.ixmeno.tipspro.app.ui.BaseChestFragment;
import com.ixmeno.tipspro.app.utils.GlobalSingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChestResetPassFragment extends BaseChestFragment implements View.OnClickListener {
    View parent;
    TextView title;
    TextView user;
    TextView pass;
    TextView pass2;
    TextView login;
    public boolean islogin = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        rootView = inflater.inflate(R.layout.fragment_reset_pass, container, false);
        rootView.setOnClickListener(this);
        title = rootView.findViewById(R.id.title);
        user = rootView.findViewById(R.id.user);
        pass = rootView.findViewById(R.id.pass);
        pass2 = rootView.findViewById(R.id.pass2);
        login = rootView.findViewById(R.id.login);
        parent = rootView.findViewById(R.id.parent);

        // The button labeled login here only triggers the password change.
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePass();
            }
        });

        return rootView;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Only the two password fields are read; the user field takes no part in the request.
     */
    private void changePass() {
        String passTxt = pass.getText().toString();
        String pass2Txt = pass2.getText().toString();

        // The new password needs at least 4 characters, so "abc" is rejected and nothing is sent.
        if (!(passTxt.length() >= 4)) {
            Toast.makeText(getActivity(), "Username and Password must both be over 4 characters in length", Toast.LENGTH_LONG).show();
            return;
        }
        // The confirm field must equal the new password exactly.
        if (!passTxt.equals(pass2Txt)) {
            Toast.makeText(getActivity(), "Passwords do not match", Toast.LENGTH_LONG).show();
            return;
        }

        // The token comes from the preferences that login and sign-up write; if it is missing the
        // value is null, and the server decides how to answer.
        SharedPreferences prefs = getActivity().getSharedPreferences("tt123", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);

        // The function name selects the reset action on the server; exceptions from put are
        // ignored.
        JSONObject body = new JSONObject();
        try {
            body.put("token", token);
            body.put("function", "resetpass");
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
                            // A reply without status_code shows nothing; only hideLoading runs.
                            if (obj.has("status_code")) {
                                if (obj.getString("status_code").equalsIgnoreCase("200")) {
                                    // Like login, the success code is compared as a string and the
                                    // token is read from the nested user object.
                                    String token = obj.getJSONObject("user").getString("token");
                                    saveTokenAndExit(token);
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
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("data", params);
                return map;
            }
        };

        queue.add(sr);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Unlike login, no refresh events are posted; the screen just saves the new token and closes,
     * with commit writing it before the pop.
     */
    private void saveTokenAndExit(String token) {

        hideKeyboard(getActivity());

        getActivity().getSharedPreferences("tt123", Context.MODE_PRIVATE)
                .edit()
                .putString("token", token)
                .commit();

        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public String getStatusBarColor() {
        return "#000000";
    }
}
