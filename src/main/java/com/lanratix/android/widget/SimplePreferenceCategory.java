/*
 * A PreferenceCategory whose bound title text is recolored with R.color.color_text each time the
 * row is bound.
 */
package com.lanratix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import com.lanratix.ss.R;

/**
 * 简单设置分类信息
 */
public class SimplePreferenceCategory extends PreferenceCategory {

    public SimplePreferenceCategory(Context context) {
        super(context);
    }

    public SimplePreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimplePreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SimplePreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // super must bind first, or it could overwrite the color set below.
        super.onBindViewHolder(holder);
        // This lookup goes through itemView directly, not through the holder's cached
        // findViewById, so it searches the row on every bind.
        TextView title = holder.itemView.findViewById(android.R.id.title);
        // A layout without a title view is left unchanged.
        if (title != null) {
            title.setTextColor(getContext().getResources().getColor(R.color.color_text));
        }
    }
}
