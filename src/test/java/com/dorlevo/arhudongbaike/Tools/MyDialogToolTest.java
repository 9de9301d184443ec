/*
 * Drives the MyDialogTool singleton on a plain Robolectric activity, for the no-book prompt and
 * the warning dialog, and checks which intent or finish each button causes. Because the same
 * instance is shared across tests, tearDown resets its tag field after each one.
 */
package com.dorlevo.arhudongbaike.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;

import com.dorlevo.arhudongbaike.R;
import com.dorlevo.arhudongbaike.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quavivo.activity.CameraActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyDialogToolTest {

    private final MyDialogTool tool = MyDialogTool.getInstance();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        tool.tag = false;
    }

    @Test
    public void noBookOpensCameraOnePromptAtATime() {
        tool.showNoBook(activity);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // A second call while the first prompt is still open shows no new dialog.
        tool.showNoBook(activity);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // OK closes the prompt and starts CameraActivity with type "capture".
        prompt.findViewById(R.id.ok_btn).performClick();
        assertFalse(prompt.isShowing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("capture", intent.getStringExtra("type"));
        // After the prompt has closed, it can be shown again, making two shown dialogs in all.
        tool.showNoBook(activity);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void warningOpensSettingsOrCloses() {
        tool.showWaringDialog(activity);
        // The positive button opens this package's details page in system settings and leaves the
        // activity running.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.dorlevo.arhudongbaike", intent.getDataString());
        assertFalse(activity.isFinishing());
        tool.showWaringDialog(activity);
        // The negative button finishes the activity and starts nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
