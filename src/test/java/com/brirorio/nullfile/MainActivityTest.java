package com.brirorio.nullfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherOpensTheMainScreen() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        Spinner spinner = activity.findViewById(R.id.algorithmSpinner);
        assertEquals(10, spinner.getCount());
        assertEquals(2, spinner.getSelectedItemPosition());
        assertEquals(activity.getString(R.string.algo_random_description), text(activity, R.id.algorithmDescription));
        assertEquals("0%", text(activity, R.id.progressPercent));
        assertEquals(activity.getString(R.string.progress_ready), text(activity, R.id.progressLabel));
        assertEquals(activity.getString(R.string.files_empty), text(activity, R.id.selectedFilesText));
        assertTrue(text(activity, R.id.storageText).startsWith("Free: "));

        FrameLayout banner = activity.findViewById(R.id.adViewContainer);
        for (int i = 0; i < 200 && banner.getChildCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
