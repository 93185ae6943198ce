/*
 * Checks internet reachability in three stages: an attached network, an HTTP request to a fixed
 * web page, and the app's SOAP server through Service.init. hasActiveInternetConnection runs the
 * stages in order, stops at the first failure and stores a readable reason in the public Error
 * field, where "No" means every stage passed. The last two stages make blocking network calls on
 * the caller's thread.
 */
package com.dornetia.mupscan.Class;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionDetector {
    /**
     * Null until hasActiveInternetConnection runs; afterwards it holds one of the strings from
     * CalcError.
     */
    public String Error = null;
    private Context _context;

    public ConnectionDetector(Context context){
        _context = context;
    }

    /**
     * Returns true as soon as any network reported by the connectivity service is in the CONNECTED
     * state; a null service or a null list counts as offline.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }

        }
        return false;
    }
    public boolean canAccessGoogle() {
        try {
            URL url = new URL("http://www.google.com");
            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
            urlc.setRequestProperty("User-Agent", "Test");
            urlc.setRequestProperty("Connection", "close");
            // Only the connect step is limited to 1.5 seconds; no timeout is set here for waiting
            // on the response. Any IOException, including a timeout, yields false, and so does a
            // redirect or any other code than 200.
            urlc.setConnectTimeout(1500);
            urlc.connect();
            return (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
        } catch (IOException e) {
            return false;
        }
    }
    public boolean hasActiveInternetConnection() {
        if (isConnectingToInternet()) {
            if (canAccessGoogle()) {
                try {
                    // An empty result from Service.init means no server answered its check call;
                    // that case, or any exception, is reported as error 3.
                    if (Service.init().equals("")){
                        Error=CalcError(3);
                        return false;
                        }else{
                            Error=CalcError(0);
                            return true;
                        }
                } catch (Exception e) {
                    Error=CalcError(3);
                    return false;
                }
            } else {
                Error=CalcError(2);
                return false;
            }
        }else{
            Error=CalcError(1);
            return false;
        }
    }
    /**
     * Maps a stage number to Error text: 0 is no error, 1 no network, 2 web page unreachable, 3
     * server down; any other number gives an empty string.
     */
    private String CalcError(int e) {
        switch (e) {
            case 0:
                return "No";
            case 1:
                return "Disabled";
            case 2:
                return "No Access";
            case 3:
                return "Server is Offline";
        }
        return  "";
    }
}
