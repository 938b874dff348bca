package com.cybenia.modules.adrevenue.adapter;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Handle to one ad placement, returned by the ad module's create*Ad.
 */
public interface AdRevenueView {

    void load(Activity activity, int width, int height);

    void load(Activity activity);

    void show(String placement);

    void show(String placement, ViewGroup viewGroup);

    void destroy();

    boolean isReady();
}
