/*
 * Answers connectivity questions through Android's ConnectivityManager and passes network-change
 * events to at most one listener. The listener is held on the singleton, and each call to
 * setNetworkChangesListener replaces the previous one.
 */
package com.milenex.inphochat.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.milenex.inphochat.listener.NetworkChangesListener;

public class NetworkManager {

    private static final NetworkManager instance = new NetworkManager();

    private NetworkChangesListener networkChangesListener;

    public static NetworkManager getInstance(){
        return instance;
    }

    public void setNetworkChangesListener(NetworkChangesListener networkChangesListener) {
        this.networkChangesListener = networkChangesListener;
    }

    /**
     * Returns true whenever the system reports any active network, whatever its type.
     */
    public boolean isConnectingToInternet(){

        ConnectivityManager connectivity = (ConnectivityManager) ContextUtils.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity != null) {

            NetworkInfo info =  connectivity.getActiveNetworkInfo();

            if (info != null)
                return true;
        }

        return false;
    }

    public boolean isConnectingToWifi(){

        NetworkInfo mWifi = ((ConnectivityManager)ContextUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return  mWifi.isConnected();

    }

    /**
     * Always reports true to the listener, and does nothing when no listener is set.
     */
    public void publishNetworkStatus(){

        if(networkChangesListener != null){

            networkChangesListener.onNetworkChanges(true);
        }
    }


}
