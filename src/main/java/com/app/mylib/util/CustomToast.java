package com.app.mylib.util;

import android.content.Context;
import android.widget.Toast;

public class CustomToast {
    public static void Toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
