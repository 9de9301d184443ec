package com.dorlevo.arhudongbaike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlevo.arhudongbaike.Tools.SharedPreferencesTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

import stub.server.StandInServer;

/**
 * The start example (mvn -B test -Dtest=AppStart), kept out of the default test run: starts the
 * stand-in server, points "serverUrl" at it, starts the manifest's launcher, grants the storage
 * permission when the app asks (the device's part), waits for the setup and prints the shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer(new File("stubs/server"), 1);
        String url = server.start(0);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putString("serverUrl", url).commit();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);

        File lastStep = new File("/sdcard/alva/var/web/index.html");
        for (int i = 0; i < 200 && (lastStep.length() == 0 || SharedPreferencesTool.getToken(app, null) == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();

        String[] rows = {"dinosaurList", "fishList", "butterflyList", "fourList", "fovList"};
        for (String row : rows) {
            RecyclerView list = activity.findViewById(app.getResources().getIdentifier(row, "id", app.getPackageName()));
            StringBuilder line = new StringBuilder(row + ":");
            RecyclerView.Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                line.append(" ").append(((TextView) holder.itemView.findViewById(R.id.bookCaption)).getText());
            }
            System.out.println(line);
        }
        System.out.println("token: " + SharedPreferencesTool.getToken(app, null));
        server.stop();
    }
}
