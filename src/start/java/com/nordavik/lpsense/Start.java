/*
 * Builds the Launcher activity under Robolectric, waits for its background workspace load and
 * drains the main looper so the posted bind runs, then prints the visible view tree. It then
 * builds the preferences activity and prints its preference tree. The two print overloads walk
 * views and preferences recursively, writing one line per text, image or preference, indented by
 * depth.
 */
package com.nordavik.lpsense;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host, Robolectric: opens the home screen, lets its loader bind, then
 * opens the settings screen, and prints what each shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws InterruptedException {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Gives the WorkspaceLoader thread time to read the preferences and post its bind to the
        // main looper; if the wait is too short, idle finds nothing queued yet.
        Thread.sleep(300);
        // Runs what is queued on the main looper, such as the bind runnable posted by the loader.
        shadowOf(Looper.getMainLooper()).idle();
        // getCurrentScreen is 0-based, so adding 1 prints screen 1 of 3 for the first of three
        // screens.
        System.out.println("== Home screen (screen " + (launcher.workspace.getCurrentScreen() + 1) + " of "
                + launcher.workspace.getChildCount() + ")");
        print(launcher.getWindow().getDecorView(), "  ");

        LauncherPreferencesActivity settings = Robolectric.buildActivity(LauncherPreferencesActivity.class).setup().get();
        System.out.println("== Settings");
        print(settings.getPreferenceScreen(), "  ");
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        String state = view.isEnabled() ? "" : " (disabled)";
        // TextViews print their text, and an ImageView whose parent has the dock id prints as dock
        // slot. Other views print nothing themselves, only their children.
        if (view instanceof TextView)
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"" + state);
        else if (view instanceof ImageView)
            System.out.println(indent + (((View) view.getParent()).getId() == R.id.dock ? "dock slot" : "ImageView") + state);
        // The indent grows only below views that have an id, so wrappers without an id add no
        // depth.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + (view.getId() == View.NO_ID ? "" : "  "));
        }
    }

    private static void print(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference pref = group.getPreference(i);
            // Checkbox preferences get [x] or [ ] in front; other preferences get nothing.
            String check = pref instanceof CheckBoxPreference ? (((CheckBoxPreference) pref).isChecked() ? "[x] " : "[ ] ") : "";
            // Groups never print as disabled, so only leaf preferences show that state.
            System.out.println(indent + check + pref.getTitle() + (pref.getSummary() == null ? "" : " - " + pref.getSummary())
                    + (pref.isEnabled() || pref instanceof PreferenceGroup ? "" : " (disabled)"));
            // Nested groups recurse with two more spaces of indent.
            if (pref instanceof PreferenceGroup)
                print((PreferenceGroup) pref, indent + "  ");
        }
    }
}
