package com.zenranex.comm.application;

import android.app.Application;

public class MyApplication extends Application {

    // true until the first launch of this process has shown its loading view
    public static boolean showLoading = true;
}
