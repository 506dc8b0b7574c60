/*
 * createIntent stores the fragment's class name and its arguments as extras. onCreate reads them
 * back, builds the fragment through the fragment manager's FragmentFactory and puts it in as the
 * whole content view. Subclasses call super.onCreate to get the fragment placed.
 */
package com.common.componentes.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Hosts the fragment class named in its intent, with the arguments the intent carries. An intent
 * without a fragment class leaves the content to the subclass.
 */
public class BaseFragmentActivity extends AppCompatActivity {
    static final String EXTRA_FRAGMENT = "fragment_class";
    static final String EXTRA_ARGUMENTS = "fragment_arguments";

    public static Intent createIntent(Context context, Class<? extends Fragment> fragment, Bundle arguments,
                                      Class<? extends Activity> activity) {
        // fragment must not be null, since its name is read here. arguments may be null, and the
        // fragment then gets none.
        return new Intent(context, activity)
                .putExtra(EXTRA_FRAGMENT, fragment.getName())
                .putExtra(EXTRA_ARGUMENTS, arguments);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra(EXTRA_FRAGMENT);
        // On recreation the fragment manager restores the fragment itself, so adding another here
        // would stack a duplicate.
        if (name != null && savedInstanceState == null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), name);
            fragment.setArguments(getIntent().getBundleExtra(EXTRA_ARGUMENTS));
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }
}
