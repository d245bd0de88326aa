package com.taldador.relaxarea.socketNSD;

import android.net.nsd.NsdServiceInfo;

import com.taldador.relaxarea.MainActivity;

/** Looks for the app's service on the local network. */
public class clientNSD {

    /** Starts discovery and gives the service resolved so far, with host and port, or null. */
    public NsdServiceInfo getServiceInfo() {
        MainActivity.mNsdHelper.discoverServices();
        return MainActivity.mNsdHelper.getChosenServiceInfo();
    }
}
