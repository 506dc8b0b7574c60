package com.lanratix.android.connect;

import android.content.Context;
import android.widget.Toast;

import com.lanratix.ss.R;

class RetryToastTask implements Runnable{
    final ConnectFragment fragment;
    final Context context;

    RetryToastTask(ConnectFragment fragment,Context context){
        this.fragment=fragment;
        this.context=context;
    }

    @Override
    public void run() {
        Toast.makeText(context, R.string.request_data_try_later, Toast.LENGTH_LONG).show();
    }
}
