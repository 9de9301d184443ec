/*
 * Shows a short toast with the given message in a single call.
 */
package com.dorlevo.arhudongbaike.Tools;

import android.content.Context;
import android.widget.Toast;

//短提示
public class ToastUtil {

    public static void makeText(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
