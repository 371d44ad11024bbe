package com.ixmeno.tipspro.app.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixmeno.tipspro.app.storage.events.serial.PermissionRequiredEvent;
import com.ixmeno.tipspro.app.storage.events.serial.SerialReturnedEvent;
import com.ixmeno.tipspro.app.storage.events.serial.SerialUnavailableEvent;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Restores the credits bought on this device without an account (kept by the server under the
 * device serial): reads the serial, asking for the phone-state permission first, and asks the
 * server to move those credits to the logged-in account. Answers go out as serial events.
 */
public class DeviceCreditsHandler {

    public interface TransferCallback {
        void onResult(String message);
    }

    public static final int PERMISSION_REQUEST_CODE = 11; // IxmenoActivity.onRequestPermissionsResult

    private static final String ERROR_MESSAGE = "Service temporary unavailable. Please try again Later.";

    // the activity that asked for the serial, to go on with after the permission is granted
    private static WeakReference<Activity> pendingActivity;

    public static void getSerial(Activity activity) {
        pendingActivity = new WeakReference<>(activity);

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            EventBus.getDefault().post(new PermissionRequiredEvent());
            return;
        }

        String serial = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                serial = Build.getSerial();
            } catch (SecurityException ignored) {
                // not readable by this app on newer systems
            }
        }
        if (serial == null || serial.isEmpty() || serial.equalsIgnoreCase(Build.UNKNOWN))
            serial = Build.SERIAL;

        if (serial == null || serial.isEmpty() || serial.equalsIgnoreCase(Build.UNKNOWN))
            EventBus.getDefault().post(new SerialUnavailableEvent());
        else
            EventBus.getDefault().post(new SerialReturnedEvent(serial));
    }

    public static void requestPermissions(Activity activity) {
        pendingActivity = new WeakReference<>(activity);
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
    }

    // goes on reading the serial once the permission is granted; a refusal ends the restore
    public static void handlePermissionsResponse(String[] permissions, int[] results) {
        for (int i = 0; i < permissions.length && i < results.length; i++) {
            if (Manifest.permission.READ_PHONE_STATE.equals(permissions[i])
                    && results[i] == PackageManager.PERMISSION_GRANTED) {
                Activity activity = pendingActivity == null ? null : pendingActivity.get();
                if (activity != null)
                    getSerial(activity);
                return;
            }
        }
    }

    // asks the server to move the credits kept under the serial to the account of the token
    public static void doServerTransferRequest(Activity activity, String serial, String token, final TransferCallback callback) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("function", "transfer");
            obj.put("serial", serial);
            obj.put("token", token);
        } catch (JSONException ignored) {
        }
        final String data = obj.toString();

        RequestQueue requestQueue = GlobalSingleton.getRequestQueue(activity);
        String url = "https://tipsapp.example/api/secure/vip/dev/cpapi_v2.php";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String message;
                try {
                    message = new JSONObject(response).getString("message");
                } catch (JSONException e) {
                    message = ERROR_MESSAGE;
                }
                callback.onResult(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onResult(ERROR_MESSAGE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("data", data);
                return params;
            }
        };
        requestQueue.add(request);
    }
}
