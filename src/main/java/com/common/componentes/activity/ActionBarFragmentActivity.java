/*
 * Builds on the base fragment host. createIntent adds a title extra to the base intent, onCreate
 * shows that title on the support action bar with the up arrow enabled, and the up arrow finishes
 * the activity.
 */
package com.common.componentes.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

/** A fragment host with the action bar showing the title given in the intent and an up button. */
public class ActionBarFragmentActivity extends BaseFragmentActivity {
    static final String EXTRA_TITLE = "title";

    public static Intent createIntent(Context context, Class<? extends Fragment> fragment, Bundle arguments,
                                      String title, Class<? extends Activity> activity) {
        return createIntent(context, fragment, arguments, activity).putExtra(EXTRA_TITLE, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            String title = getIntent().getStringExtra(EXTRA_TITLE);
            // A missing title leaves the bar's default title, and with no action bar nothing is
            // set.
            if (title != null) actionBar.setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up just closes this screen, returning to whatever lies below it in the back stack
            // rather than to a declared parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
