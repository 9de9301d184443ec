/*
 * Shows three app dialogs through one lazily created shared instance: a logout confirmation that
 * finishes the calling Activity, a no-book prompt that opens CameraActivity in capture mode, and a
 * permission warning that opens this app's system settings page or finishes the Activity. The
 * first two inflate a custom layout into a plain AlertDialog, show it, and then resize its window
 * from dp values. The tag field is shared by both of them and keeps a second no-book prompt from
 * stacking on one that is still open. Each show method returns at once on a null context.
 */
package com.dorlevo.arhudongbaike.Tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import com.dorlevo.arhudongbaike.R;
import com.orhanobut.logger.Logger;

import org.quavivo.activity.CameraActivity;

/*
* 全局弹窗工具类（单例）
* */
public class MyDialogTool {

    private static MyDialogTool myDialogTool = null;

    private MyDialogTool() {}

    /**
     * Creates the instance on the first call and reuses it afterwards; there is no locking, so
     * calls are expected on one thread, such as the UI thread.
     */
    public static MyDialogTool getInstance() {
        if (myDialogTool == null) {
            myDialogTool = new MyDialogTool();
        }
        return myDialogTool;
    }

    /**
     * 退出登录弹出框
     */
    public void showLoginOut(Context context) {
        if (context == null) return;
        AlertDialog.Builder factory = new AlertDialog.Builder(context);
        //加载对话框布局
        View myLoginOutView = View.inflate(context, R.layout.login_out, null);
        ImageButton ensureButton = myLoginOutView.findViewById(R.id.ensure_btn);
        ImageButton CancelButton = myLoginOutView.findViewById(R.id.cancel_btn);
        final AlertDialog dialog = factory.create();//创建对话框

        // Both logout buttons also clear tag, so a later no-book prompt is not blocked. The
        // context must be an Activity, or the cast to Activity throws ClassCastException when OK
        // is pressed.
        ensureButton.setOnClickListener((v) -> {
            dialog.dismiss();
            tag = false;
            ((Activity) context).finish();
        });

        CancelButton.setOnClickListener((v) -> {
            dialog.dismiss();
            tag = false;
        });

        dialog.setView(myLoginOutView);
        if (context == null) {
            return;
        }
        dialog.show();//利用show函数将对话框模型显现出来
        //通过以下代码，自己调整对话框的大小。
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = DisplayUtil.dip2px(context, 387);
        attributes.height = DisplayUtil.dip2px(context, 205);
        Log.i("----->", "width:" + attributes.width + " height: " + attributes.height);
        dialog.getWindow().setAttributes(attributes);
    }


    /**
     * Is set to true only in showNoBook, right after its prompt appears. It is cleared by that
     * prompt's OK button, by cancelling that prompt, and by either logout button.
     */
    boolean tag = false;

    /**
     * 没有图书时的提示框，确定后跳转到扫描界面
     */
    public void showNoBook(Context context) {
        if (context == null) return;
        // Only one no-book prompt at a time: repeat calls return here until the OK button or the
        // back key resets tag.
        if (tag) return;
        AlertDialog.Builder factory = new AlertDialog.Builder(context);
        //加载对话框布局
        View noBookView = View.inflate(context, R.layout.no_book_tips, null);
        ImageButton ensureButton = noBookView.findViewById(R.id.ok_btn);

        final AlertDialog dialog = factory.create();//创建对话框

        ensureButton.setOnClickListener((v) -> {
            dialog.dismiss();
            tag = false;

            // CLEAR_TOP removes any activities that sit above an existing CameraActivity in the
            // task. The "type" extra is set to "capture" for CameraActivity.
            Intent intent = new Intent(context, CameraActivity.class);
            //清除栈中位于目标activity之上的所有activity
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("type", "capture");
            context.startActivity(intent);
        });


        // Only outside touches are disabled; the back key can still cancel, which resets tag too.
        dialog.setCanceledOnTouchOutside(false);
        // Cancelling with the back key must clear tag too; otherwise every later showNoBook call
        // would return early.
        dialog.setOnCancelListener((d) -> tag = false);
        dialog.setView(noBookView);
        if (context == null) {
            return;
        }
        dialog.show();//利用show函数将对话框模型显现出来
        // Marks the prompt as open. From here until OK or cancel, further showNoBook calls return
        // at the tag check.
        tag = true;
        //通过以下代码，自己调整对话框的大小。
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = DisplayUtil.dip2px(context, 500);
        attributes.height = DisplayUtil.dip2px(context, 250);
        Logger.i("----->", "width:" + attributes.width + " height: " + attributes.height);
        dialog.getWindow().setAttributes(attributes);
    }


    /**
     * Shows a dialog that cannot be cancelled with back or an outside touch, so the user must
     * choose. OK opens this app's details page in system settings, and Cancel finishes the
     * Activity, so the context must be an Activity. This dialog does not read or change tag.
     */
    public void showWaringDialog(@Nullable final Context context) {
        if (context == null) return;
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("权限要求")
                .setMessage("如果没有请求的权限，此应用程序可能无法正常工作。打开app设置界面修改app权限")
                .setPositiveButton("确定", (dialogInterface, i) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // Uri.fromParts("package", name, null) yields a "package:" URI carrying the
                    // app's package name, which identifies the app to the settings screen.
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                    dialogInterface.dismiss();
                    context.startActivity(intent);
                })
                .setNegativeButton("取消", ((dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    ((Activity) context).finish();
                }))
                .create()
                .show();
    }

}
