/*
 * The two-argument form uses the library's short toast; the three-argument form takes a duration
 * such as Toast.LENGTH_LONG.
 */
package com.zalrovo.shijingshan.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, String msg) {
        com.telsatix.lib.utils.ToastUtils.showToast(context, msg);
    }

    public static void showToast(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }
}
