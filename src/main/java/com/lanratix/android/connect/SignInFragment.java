package com.lanratix.android.connect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanratix.android.task.AppExecutors;
import com.lanratix.android.widget.MSignInButton;
import com.lanratix.ss.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.common.ui.fragment.BaseFragment;
import app.config.AccountProfile;
import app.network.ApiClient;
import app.settings.Settings;
import app.settings.StringDecoder;
import com.bumptech.glide.Glide;

public class SignInFragment extends BaseFragment {
    private static final String TAG = StringDecoder.decode("");
    private com.google.android.gms.auth.api.signin.b signInClient;
    private ImageView photoView;
    private TextView nameView;
    private MSignInButton signInButton;


    private void launchSignIn() {
        Intent intent = signInClient.u();
        startActivityForResult(intent, 426);
    }

    private void signOut() {
        Activity activity = getActivity();
        if (activity != null) {
            signInClient
                    .w()
                    .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            Settings.getInstance().setUpdateUrl("");
                            Settings.getInstance().setProfile(null);
                            Intent intent = new Intent();
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                    });
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(com.google.android.gms.common.api.ApiException.class);
            if (account != null) {
                Activity activity = getActivity();

                AppExecutors.getInstance().getExecutor().background().execute(() -> {
                    AccountProfile userProfile = new AccountProfile(account);
                    String result = ApiClient.getInstance().authenticate(Settings.getInstance().getSignInUrl(), userProfile);
                    if (!TextUtils.isEmpty(result)) {
                        Settings.getInstance().setUpdateUrl(result);
                        Settings.getInstance().setProfile(userProfile);
                        if (activity != null) {
                            activity.runOnUiThread(() -> {
                                Intent intent = new Intent();
                                intent.putExtra(StringDecoder.decode(""), account);
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                            });

                        }
                    } else {
                        if(activity!=null){
                            activity.runOnUiThread(()-> {
                                Toast.makeText(activity, R.string.login_failed_try_again, Toast.LENGTH_LONG).show();
                                signOut();
                            });
                        }
                    }
                });
            } else {
                Context context = getContext();
                if (context != null) {
                    Toast.makeText(context, R.string.login_failed_try_again, Toast.LENGTH_LONG).show();
                }
            }
        } catch (com.google.android.gms.common.api.ApiException e) {
            e.printStackTrace();
            Context context = getContext();
            if (context != null) {
                Toast.makeText(context, R.string.login_failed_try_again, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 426) {
            Task<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.a.c(data);
            handleSignInResult(task);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getContext() == null) return;
        GoogleSignInOptions gso = new GoogleSignInOptions.a(
                GoogleSignInOptions.k)
                .d(StringDecoder.decode(""))
                .b()
                .a();
        signInClient = com.google.android.gms.auth.api.signin.a.a(getContext(), gso);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        signInButton = view.findViewById(R.id.btn_sign);
        signInButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String text = signInButton.getSignInButton().getText().toString();
                        if (text.equalsIgnoreCase(getString(R.string.logout))) {
                            signOut();
                        } else {
                            launchSignIn();
                        }
                    }
                });
        photoView = view.findViewById(R.id.iv_photo);
        nameView = view.findViewById(R.id.tv_name);

        GoogleSignInAccount account = com.google.android.gms.auth.api.signin.a.b(getActivity());
        if (account != null) {
            try {
                AccountProfile profile = Settings.getInstance().getProfile();
                if (profile != null) {
                    profile.updateFrom(account);
                } else {
                    profile = new AccountProfile(account);
                }

                if (!account.H()) {
                    Settings.getInstance().setProfile(profile);
                    if (!TextUtils.isEmpty(profile.getPhotoUrl())) {
                        Glide.with(
                                getContext())
                                .load(profile.getPhotoUrl())
                                .into(photoView);
                    }
                    nameView.setText(profile.getDisplayName());
                    signInButton.getSignInButton().setText(R.string.logout);
                } else {
                    Settings.getInstance().setUpdateUrl(null);
                    Settings.getInstance().setProfile(null);
                    signInButton.getSignInButton().setText(R.string.login);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
