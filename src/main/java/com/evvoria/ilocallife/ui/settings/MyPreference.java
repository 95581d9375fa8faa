/*
 * Settings row that paints its bound view with the bg_item_settings drawable, so plain preference
 * rows share the settings look. The four constructors only pass through to Preference, which lets
 * it be inflated from preference XML with or without a style.
 */
package com.evvoria.ilocallife.ui.settings;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;

import com.evvoria.ilocallife.R;

public class MyPreference extends Preference {
    /**
     * The four-argument Preference constructor exists only from API 21, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MyPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MyPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyPreference(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Set on every bind, after super, because item views are recycled between preferences.
        holder.itemView.setBackgroundResource(R.drawable.bg_item_settings);
    }
}
