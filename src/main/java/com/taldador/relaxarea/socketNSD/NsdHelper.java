/*
 * Wraps NsdManager for DNS-SD under one fixed name and type. registerService advertises a port
 * given by the caller, and discoverServices starts a search whose results of the matching type are
 * resolved one by one. The latest resolved result is kept in mService and returned by
 * getChosenServiceInfo. Resolution runs in framework callbacks after discoverServices has
 * returned, so a caller reading right after starting discovery gets whatever an earlier resolve
 * left, or null. Each call creates its own listener and keeps no reference to it.
 */
package com.taldador.relaxarea.socketNSD;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

/**
 * The app's service on the local network, through Android's network service discovery: it
 * registers a port, discovers services of the same type and resolves the one it finds.
 */
public class NsdHelper {
    /**
     * Used both to advertise and to filter what discovery finds; the filter uses equals, so a
     * found type must match this exact string, trailing dot included.
     */
    public static final String SERVICE_TYPE = "_relaxarea._tcp.";
    public static final String SERVICE_NAME = "RelaxArea";

    /**
     * Fetched once from the context; every registration, discovery and resolve goes through it.
     */
    private NsdManager mNsdManager;
    /**
     * Written only by onServiceResolved, so it stays null until a resolve succeeds.
     */
    private NsdServiceInfo mService;

    public NsdHelper(Context context) {
        mNsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
    }

    public void registerService(int port) {
        NsdServiceInfo serviceInfo = new NsdServiceInfo();
        serviceInfo.setServiceName(SERVICE_NAME);
        serviceInfo.setServiceType(SERVICE_TYPE);
        serviceInfo.setPort(port);
        mNsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, new NsdManager.RegistrationListener() {
            public void onServiceRegistered(NsdServiceInfo info) {
                // The system can rename a service whose name clashes on the network, so the name
                // logged here is the one actually registered.
                Log.d("debug", "NSD registered: " + info.getServiceName() + " on port " + info.getPort());
            }

            public void onRegistrationFailed(NsdServiceInfo info, int errorCode) {
                Log.d("debug", "NSD registration failed: " + errorCode);
            }

            public void onServiceUnregistered(NsdServiceInfo info) {
            }

            public void onUnregistrationFailed(NsdServiceInfo info, int errorCode) {
            }
        });
    }

    public void discoverServices() {
        mNsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, new NsdManager.DiscoveryListener() {
            public void onDiscoveryStarted(String serviceType) {
                Log.d("debug", "NSD discovery started");
            }

            public void onServiceFound(NsdServiceInfo info) {
                // Services found under other types are ignored and never resolved.
                if (SERVICE_TYPE.equals(info.getServiceType())) {
                    mNsdManager.resolveService(info, new NsdManager.ResolveListener() {
                        public void onServiceResolved(NsdServiceInfo resolved) {
                            // A later resolve replaces an earlier one; the last service resolved
                            // wins.
                            mService = resolved;
                        }

                        public void onResolveFailed(NsdServiceInfo failed, int errorCode) {
                            Log.d("debug", "NSD resolve failed: " + errorCode);
                        }
                    });
                }
            }

            public void onServiceLost(NsdServiceInfo info) {
            }

            public void onDiscoveryStopped(String serviceType) {
            }

            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                // When discovery cannot start, this same listener is passed to
                // stopServiceDiscovery.
                mNsdManager.stopServiceDiscovery(this);
            }

            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            }
        });
    }

    /** The resolved service, with its host and port; null until one is resolved. */
    public NsdServiceInfo getChosenServiceInfo() {
        return mService;
    }
}
