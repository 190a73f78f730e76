package com.nordavik.lpsense;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void homeOpensWithWorkspaceAndDock() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, launcher.workspace.getChildCount());
        assertEquals(0, launcher.workspace.getCurrentScreen());
        assertEquals(1, ((ViewGroup) launcher.findViewById(R.id.dock)).getChildCount());
    }
}
