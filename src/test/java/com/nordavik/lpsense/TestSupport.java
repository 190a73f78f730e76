/*
 * Static helpers shared by the launcher and settings tests, all working on Robolectric's main
 * looper and the application's default preferences. idle() runs work the code under test has
 * already posted, while await() also gives background threads real time to finish. installApp
 * stubs the package manager so app lists have rows to show. click and choose mimic user input on a
 * preference screen, and takeDialogTitle and answer read and press the dialogs these actions
 * raise.
 */
package com.nordavik.lpsense;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.os.*;
import android.preference.*;

import org.robolectric.*;
import org.robolectric.shadows.*;

import java.time.*;
import java.util.function.*;

/** What the tests share: looper and thread waits, preferences, installed apps and dialogs. */
public final class TestSupport {

    public static void idle() {
        // Runs only tasks already due on the main looper; nothing delayed past the current clock
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, 10 ms a step, until the condition holds, for work on other threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds of wall time. Each pass advances the looper clock by 10 ms
        // so delayed posts run, then sleeps 10 ms of real time so other threads can progress; fail
        // ends the wait with an assertion error.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (System.currentTimeMillis() > end)
                fail("timed out waiting");
            Thread.sleep(10);
        }
    }

    public static SharedPreferences prefs() {
        // Tests write here before opening an activity, so the activity reads the seeded values.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Makes pkg's activity answer intent, under label. */
    public static void installApp(String pkg, String label, Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        // The activity is always named package plus ".Main", which is what tests expect as the
        // saved class name.
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        info.nonLocalizedLabel = label;
        // Registered only for this exact intent, so other queries do not find the app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    public static Intent launchable() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    public static void click(PreferenceActivity activity, String key) {
        // Calls the screen's click hook directly, as a tap would, then idles so any dialog or
        // started activity is in place before the caller checks.
        activity.onPreferenceTreeClick(activity.getPreferenceScreen(), activity.findPreference(key));
        idle();
    }

    /** Chooses a value as the user does: the change listener first, then the value is kept. */
    public static void choose(PreferenceActivity activity, String key, Object value) {
        Preference pref = activity.findPreference(key);
        // As on the platform, the value is kept only when the listener accepts it. The value's
        // type must match the preference: a String for a ListPreference, a Boolean for a
        // CheckBoxPreference.
        if (pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value)) {
            if (pref instanceof ListPreference)
                ((ListPreference) pref).setValue((String) value);
            else
                ((CheckBoxPreference) pref).setChecked((Boolean) value);
        }
        idle();
    }

    /** The title of the dialog shown last, or null; the next call sees only newer dialogs. */
    public static CharSequence takeDialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        return dialog == null ? null : shadowOf(dialog).getTitle();
    }

    public static void licensed(boolean on) {
        Launcher.licensed = on;
    }

    public static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }
}
