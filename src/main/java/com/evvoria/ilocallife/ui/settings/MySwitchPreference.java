/*
 * Switch settings row that paints its bound view with the bg_item_settings drawable, matching the
 * plain rows. The constructors only pass through to SwitchPreference, which lets it be inflated
 * from XML with or without a style.
 */
package com.evvoria.ilocallife.ui.settings;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;

import com.evvoria.ilocallife.R;

public class MySwitchPreference extends SwitchPreference {
    /**
     * The four-argument SwitchPreference constructor exists only from API 21, hence the
     * annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MySwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MySwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MySwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySwitchPreference(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Set on every bind, after super, because item views are recycled between preferences.
        holder.itemView.setBackgroundResource(R.drawable.bg_item_settings);
    }
}
