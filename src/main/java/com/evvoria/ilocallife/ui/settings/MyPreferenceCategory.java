/*
 * Preference category header whose bound row always gets a white background. Only the
 * context-and-attributes constructor exists, so it can only be created from preference XML.
 */
package com.evvoria.ilocallife.ui.settings;

import android.content.Context;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;

import com.evvoria.ilocallife.R;

public class MyPreferenceCategory extends PreferenceCategory {
    public MyPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.itemView.setBackgroundResource(R.color.white);
    }
}
