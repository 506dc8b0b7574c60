/*
 * Binds its row like a normal SimpleMenuPreference, then recolors the title with
 * R.color.color_text and the summary with R.color.color_setting_text_dark.
 */
package com.lanratix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;

import com.lanratix.ss.R;
import com.takisoft.preferencex.SimpleMenuPreference;

/**
 * 设置一些颜色默认值
 */
public class SimpleMenuPreferenceV2 extends SimpleMenuPreference {
    public SimpleMenuPreferenceV2(Context context) {
        super(context);
    }

    public SimpleMenuPreferenceV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleMenuPreferenceV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SimpleMenuPreferenceV2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // super binds first so the colors below override whatever it applied. Binding runs each
        // time the row is shown or recycled, so the colors are reapplied each time.
        super.onBindViewHolder(holder);
        TextView title = (TextView) holder.findViewById(android.R.id.title);
        TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        // The null checks cover layouts without a title or summary view; a missing view is simply
        // skipped.
        if (title != null) {
            title.setTextColor(getContext().getResources().getColor(R.color.color_text));
        }
        if (summary != null) {
            summary.setTextColor(getContext().getResources().getColor(R.color.color_setting_text_dark));
        }
    }
}
