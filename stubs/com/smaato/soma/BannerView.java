/*
 * Stand-in for Smaato's SOMA SDK banner, which no registry serves. It holds the settings that
 * MainActivity gives it and loads no ad: the banner stays an empty view.
 */
package com.smaato.soma;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {

    public static class AdSettings {
        private long publisherId;
        private long adspaceId;

        public void setPublisherId(long publisherId) {
            this.publisherId = publisherId;
        }

        public void setAdspaceId(long adspaceId) {
            this.adspaceId = adspaceId;
        }
    }

    private final AdSettings adSettings = new AdSettings();
    private boolean autoReloadEnabled;
    private int autoReloadFrequency;

    public BannerView(Context context) {
        super(context);
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void setAutoReloadEnabled(boolean autoReloadEnabled) {
        this.autoReloadEnabled = autoReloadEnabled;
    }

    public void setAutoReloadFrequency(int seconds) {
        this.autoReloadFrequency = seconds;
    }

    /** No ad service is reached: nothing is loaded. */
    public void asyncLoadNewBanner() {
    }
}
