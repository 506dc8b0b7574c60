package com.lanratix.android.connect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lanratix.ss.R;

import app.common.ui.fragment.BaseFragment;
import app.settings.Settings;
import app.settings.StringDecoder;

/**
 * Privacy fragment; tapping the title more than 20 times toggles a hidden setting
 */
public class PrivacyFragment extends BaseFragment {
    private int xmlId = 0;
    private String description;
    private int tapCount = 0;
    private TextView descView;

    static {
        StringDecoder.decode("");
        new PrivacyFragment();
    }

    public static Bundle newInstance(String description, int xmlId) {
        Bundle bundle = new Bundle();
        bundle.putString(StringDecoder.decode(""), description);
        bundle.putInt(StringDecoder.decode(""), xmlId);
        return bundle;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        description = args.getString(StringDecoder.decode(""), "");
        xmlId = args.getInt(StringDecoder.decode(""), 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_privacy, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        descView = view.findViewById(R.id.tv_desc);
        descView.setText(description);

        ArgumentsPreferenceFragment preferenceFragment = new ArgumentsPreferenceFragment();
        if (xmlId != 0) {
            preferenceFragment.createArguments(xmlId);
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_container, preferenceFragment)
                    .commitAllowingStateLoss();
        }

        view.findViewById(R.id.tv_title).setOnClickListener(v -> {
            if (tapCount++ >= 20) {
                boolean updateEnabled = Settings.getInstance().isUpdateEnabled();
                Settings.getInstance().setUpdateEnabled(!updateEnabled);
                tapCount = 0;
            }
        });
    }
}
