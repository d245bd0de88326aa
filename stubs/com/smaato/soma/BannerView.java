/*
 * Stand-in for Smaato's SOMA SDK banner, which no registry serves. It takes the settings that
 * MainActivity gives it, reaches no ad service and loads no ad: the banner stays an empty view.
 */
package com.smaato.soma;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {

    public static class AdSettings {
        public void setPublisherId(long publisherId) {
        }

        public void setAdspaceId(long adspaceId) {
        }
    }

    private final AdSettings adSettings = new AdSettings();

    public BannerView(Context context) {
        super(context);
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void setAutoReloadEnabled(boolean autoReloadEnabled) {
    }

    public void setAutoReloadFrequency(int seconds) {
    }

    public void asyncLoadNewBanner() {
    }
}
