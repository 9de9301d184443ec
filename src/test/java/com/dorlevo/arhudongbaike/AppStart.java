package com.dorlevo.arhudongbaike;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlevo.arhudongbaike.Tools.SharedPreferencesTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StandInServer;

/**
 * The start example (mvn -B test -Dtest=AppStart), kept out of the default test run: starts the
 * stand-in server, points "serverUrl" at it, starts the manifest's launcher, grants the storage
 * permission when the app asks (the device's part), waits for the setup and prints the shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * startShelf waits only for the setup. The token is saved by the login, so it is waited for
     * separately, for 20 s at most.
     */
    @Test
    public void start() throws Exception {
        StandInServer server = TestSupport.startServer(1);
        Activity activity = TestSupport.startShelf().get();
        TestSupport.idleUntil(() -> SharedPreferencesTool.getToken(activity, null) != null);

        // Prints each row as its resource name followed by the captions, space separated. A list
        // without an adapter prints only its name.
        int[] rows = {R.id.dinosaurList, R.id.fishList, R.id.butterflyList, R.id.fourList, R.id.fovList};
        for (int row : rows) {
            RecyclerView list = activity.findViewById(row);
            StringBuilder line = new StringBuilder(activity.getResources().getResourceEntryName(row) + ":");
            RecyclerView.Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                line.append(" ").append(((TextView) holder.itemView.findViewById(R.id.bookCaption)).getText());
            }
            System.out.println(line);
        }
        System.out.println("token: " + SharedPreferencesTool.getToken(activity, null));
        server.stop();
    }
}
