/*
 * Robolectric tests for the settings screen, driven through TestSupport's click and choose helpers
 * the way a user would change values. Each check reads back dependent preferences, dialog titles,
 * toasts, started intents and files written by the activity. Sub-screens such as the colour
 * picker, app list, exclusion list, thumbnail maker and unlock screen are built from the exact
 * intent the settings screen started. Their result intents are then handed back with
 * receiveResult, which closes the round trip. Dialog checks rely on takeDialogTitle clearing the
 * latest dialog, so each assertion sees only the dialog its own action produced.
 */
package com.nordavik.lpsense;

import static com.nordavik.lpsense.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.*;
import android.preference.*;
import android.provider.*;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.nordavik.lpsense.bookmarkswidget.ThumbnailMaker;
import com.nordavik.lpsense.stubs.BookmarksProvider;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.fakes.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private LauncherPreferencesActivity activity;

    /**
     * Launcher.licensed is static, so it is reset before every test; the tests that need the
     * licensed layout set it again before open().
     */
    @Before
    public void unlicensed() {
        Launcher.licensed = false;
    }

    /**
     * Clears any dialog left from startup so the first takeDialogTitle in a test only sees dialogs
     * raised after opening.
     */
    private LauncherPreferencesActivity open() {
        activity = Robolectric.buildActivity(LauncherPreferencesActivity.class).setup().get();
        takeDialogTitle();
        return activity;
    }

    private Preference pref(String key) {
        return activity.findPreference(key);
    }

    @Test
    public void opensUnlicensedWithBuyAndUnlockButNoWidgetSettings() {
        open();
        // Unlicensed, the widget settings entry is absent while the buy and unlock entries are
        // present.
        assertNull(pref("key_lpwidget_settings"));
        assertNotNull(pref("key_lpp_buy"));
        assertNotNull(pref("key_lpp_unlock"));
        assertEquals("LauncherPro 0.8.6", pref("key_launcher_version").getTitle());
    }

    @Test
    public void fewerScreensClampTheDefaultScreen() {
        // Saved values are 5 screens with default screen 5, so the default list starts with five
        // entries.
        prefs().edit().putString("key_screen_number", "5").putString("key_default_screen", "5").commit();
        open();
        ListPreference defaultScreen = (ListPreference) pref("key_default_screen");
        assertEquals(5, defaultScreen.getEntries().length);
        // Dropping to 3 screens clamps the default from 5 to 3, rebuilds its values as 1 to 3,
        // updates both summaries and asks for a restart.
        choose(activity, "key_screen_number", "3");
        assertEquals("3", defaultScreen.getValue());
        assertArrayEquals(new CharSequence[] {"1", "2", "3"}, defaultScreen.getEntryValues());
        assertEquals("Current: 3", defaultScreen.getSummary());
        assertEquals("Current: 3", pref("key_screen_number").getSummary());
        assertEquals("Restart required", takeDialogTitle());
        // Raising the count to 4 afterwards leaves the clamped default at 3; it is not moved back
        // up.
        choose(activity, "key_screen_number", "4");
        assertEquals("3", defaultScreen.getValue());
    }

    @Test
    public void dockCountSwitchesLooping() {
        open();
        // Looping is enabled with two dock slots and disabled with one; each count change also
        // asks for a restart.
        choose(activity, "key_dock_number", "2");
        assertTrue(pref("key_dock_looping").isEnabled());
        assertEquals("Restart required", takeDialogTitle());
        choose(activity, "key_dock_number", "1");
        assertFalse(pref("key_dock_looping").isEnabled());
    }

    @Test
    public void memoryPresetsSetTheCacheOptions() {
        open();
        // cache on, type enabled, type, as-needed enabled/on, clear enabled/on, prevent enabled/on
        String[][] presets = {
                {"high", "11", "normal", "101010"}, {"medium", "11", "normal", "111011"},
                {"moderate", "11", "normal", "111111"}, {"light", "11", "compressed", "111011"},
                {"low", "11", "light", "011010"}, {"very_low", "00", "light", "010000"}};
        // Read in order, two bits each. For "medium", "111011" means as-needed enabled and on,
        // clear-on-stop enabled but off, and prevent enabled and on.
        String[] keys = {"key_cache_as_needed", "key_clear_caches_on_stop", "key_prevent_fcs"};
        for (String[] preset : presets) {
            choose(activity, "key_memory_preset", preset[0]);
            String state = "" + bit(((android.preference.CheckBoxPreference) pref("key_enable_scrolling_cache")).isChecked())
                    + bit(pref("key_scrolling_cache_type").isEnabled());
            // The preset name is the failure message, so a mismatch reports which preset broke.
            assertEquals(preset[0], preset[1], state);
            assertEquals(preset[0], preset[2], ((ListPreference) pref("key_scrolling_cache_type")).getValue());
            String options = "";
            for (String key : keys)
                options += bit(pref(key).isEnabled()) + bit(((android.preference.CheckBoxPreference) pref(key)).isChecked());
            assertEquals(preset[0], preset[3], options);
        }
        // The loop ends on very_low, which leaves the type at light. Turning the cache back on
        // keeps as-needed disabled for that type, until normal is chosen.
        choose(activity, "key_enable_scrolling_cache", true);
        assertFalse("light type", pref("key_cache_as_needed").isEnabled());
        assertTrue(pref("key_prevent_fcs").isEnabled());
        choose(activity, "key_scrolling_cache_type", "normal");
        assertTrue(pref("key_cache_as_needed").isEnabled());
        // With the cache off, every option that depends on it is disabled together.
        choose(activity, "key_enable_scrolling_cache", false);
        for (String key : new String[] {"key_scrolling_cache_type", "key_cache_as_needed", "key_clear_caches_on_stop", "key_prevent_fcs"})
            assertFalse(key, pref(key).isEnabled());
    }

    private static String bit(boolean b) {
        return b ? "1" : "0";
    }

    @Test
    public void gridRowsEnablesStretchAndCheckboxesAskToRestart() {
        Launcher.licensed = true;
        open();
        // Stretching four widgets is enabled only while grid rows is on.
        choose(activity, "key_grid_rows", true);
        assertTrue(pref("key_stretch_4_widgets").isEnabled());
        choose(activity, "key_grid_rows", false);
        assertFalse(pref("key_stretch_4_widgets").isEnabled());
        // Each checkbox asks for a restart; takeDialogTitle resets between keys, so every
        // iteration must raise its own dialog.
        for (String key : new String[] {"key_hide_labels", "key_drawer_3d_enabled", "key_hq_scrolling", "key_scrolling_widgets",
                "key_keep_in_memory", "key_calendar_week_monday", "key_homescreen_grid_autofit"}) {
            click(activity, key);
            assertEquals(key, "Restart required", takeDialogTitle());
        }
    }

    @Test
    public void customDockBackgroundMakesPortraitAndLandscapeImages() {
        open();
        choose(activity, "key_dock_background", "custom");
        // Choosing custom starts an image pick instead of storing the value directly.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri image = Uri.parse("content://com.example.gallery/images/7");
        // The stubbed query answers the image URI with a real PNG path, relative to the working
        // directory.
        pickImage(image, new File("res/drawable/icon.png").getAbsolutePath());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        // Both files are written to the app's files directory, with width and height swapped
        // between the two orientations.
        BitmapFactory.Options portrait = bounds("dock_custom_background_portrait.png");
        BitmapFactory.Options landscape = bounds("dock_custom_background_landscape.png");
        assertTrue(portrait.outWidth > 0 && portrait.outHeight > 0);
        assertEquals(portrait.outWidth, landscape.outHeight);
        assertEquals(portrait.outHeight, landscape.outWidth);
        assertEquals("custom", ((ListPreference) pref("key_dock_background")).getValue());

        // A stubbed empty path, and then a URI with no stubbed cursor at all, must each end in the
        // error toast. The reset between them makes the second check see a newly shown toast.
        pickImage(image, "");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals("An error was encountered while trying to open the selected image", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.gallery/8")));
        assertEquals("An error was encountered while trying to open the selected image", ShadowToast.getTextOfLatestToast());
    }

    private void pickImage(Uri image, String path) {
        // Only the _data column is provided, so the activity can resolve the picked URI to a file
        // path through the content resolver.
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(List.of("_data"));
        cursor.setResults(new Object[][] {{path}});
        shadowOf(activity.getContentResolver()).setCursor(image, cursor);
    }

    private BitmapFactory.Options bounds(String name) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the size is decoded, into outWidth and outHeight; no bitmap is built.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(activity.getFileStreamPath(name).getPath(), options);
        return options;
    }

    @Test
    public void highlightColoursComeFromTheColourPicker() {
        open();
        click(activity, "key_highlight_color_focused");
        Intent toPicker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker gets the current hex colour in the "color" extra. Moving red to 0x10 returns
        // "10 6E 00", spaced bytes, which is stored as "106E00" and applied as Color.rgb(0x10,
        // 0x6E, 0).
        assertEquals("ED6E00", toPicker.getStringExtra("color"));
        ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class, toPicker).setup().get();
        ((SeekBar) picker.findViewById(R.id.red)).setProgress(0x10);
        picker.findViewById(R.id.ok).performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("10 6E 00", result.getStringExtra("color"));
        shadowOf(activity).receiveResult(toPicker, Activity.RESULT_OK, result);
        assertEquals("106E00", prefs().getString("key_highlight_color_focused", null));
        assertEquals(Color.rgb(0x10, 0x6E, 0), Launcher.highlightColor);

        click(activity, "key_highlight_color_pressed");
        toPicker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("EAA300", toPicker.getStringExtra("color"));
        // The result is fed straight back without the picker; "01 02 03" becomes "010203" and
        // rgb(1, 2, 3).
        shadowOf(activity).receiveResult(toPicker, Activity.RESULT_OK, new Intent().putExtra("color", "01 02 03"));
        assertEquals("010203", prefs().getString("key_highlight_color_pressed", null));
        assertEquals(Color.rgb(1, 2, 3), Launcher.pressedHighlightColor);
    }

    @Test
    public void restartEndsTheProcessOnlyOnYes() {
        open();
        // The restart dialog ends this process only through its positive button; the negative
        // button leaves the pid alive.
        click(activity, "key_launcher_restart");
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        click(activity, "key_launcher_restart");
        assertEquals("Confirm", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void restoreDefaultsClearsEveryPreference() {
        // Two values are saved first so the test can tell a declined reset from an accepted one
        // that clears everything.
        prefs().edit().putString("key_screen_number", "7").putString("key_lpp_email", "me@example.com").commit();
        open();
        click(activity, "key_launcher_restore");
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("7", prefs().getString("key_screen_number", null));
        click(activity, "key_launcher_restore");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs().getAll().isEmpty());
        assertEquals("Restart required", takeDialogTitle());
    }

    @Test
    public void backupAndRestoreCopyTheDataFolder() throws Exception {
        File data = new File("/data/data/com.nordavik.lpsense");
        File backup = new File("/sdcard/launcherpro_backup");
        File setting = new File(data, "shared_prefs/settings.xml");
        // These are real paths, so the test records whether it created them and the finally block
        // removes only what it made.
        boolean madeData = !data.exists(), madeCard = !backup.getParentFile().exists();
        try {
            setting.getParentFile().mkdirs();
            backup.getParentFile().mkdirs();
            Files.writeString(setting.toPath(), "mine");
            open();
            // With no backup present, restore must fail with an error toast instead of succeeding.
            activity.deleteRecursively(backup);
            click(activity, "key_launcher_restore_backup");
            answer(DialogInterface.BUTTON_POSITIVE);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("An error occurred while trying to restore the backup"));

            // Backup copies the data folder into the backup folder, shown by the settings file
            // arriving with its content.
            click(activity, "key_launcher_backup");
            answer(DialogInterface.BUTTON_POSITIVE);
            assertEquals("SUCCESS!", takeDialogTitle());
            assertEquals("mine", Files.readString(new File(backup, "shared_prefs/settings.xml").toPath()));

            Files.writeString(setting.toPath(), "changed");
            // A broken symbolic link in the backup makes the restore fail, and the setting keeps
            // "changed". Once the link is removed, the restore brings back "mine".
            File broken = Files.createSymbolicLink(new File(backup, "broken").toPath(), Paths.get("/nonexistent")).toFile();
            click(activity, "key_launcher_restore_backup");
            answer(DialogInterface.BUTTON_POSITIVE);
            assertEquals("changed", Files.readString(setting.toPath()));
            broken.delete();
            click(activity, "key_launcher_restore_backup");
            answer(DialogInterface.BUTTON_POSITIVE);
            assertEquals("mine", Files.readString(setting.toPath()));
            assertEquals("SUCCESS!", takeDialogTitle());
        } finally {
            activity.deleteRecursively(backup);
            if (madeData)
                activity.deleteRecursively(data);
            if (madeCard)
                backup.getParentFile().delete();
        }
    }

    @Test
    public void copyAndDeleteRecursivelyMirrorAndRemoveTrees() throws Exception {
        open();
        File root = Files.createTempDirectory("tree").toFile();
        File src = new File(root, "src"), dst = new File(root, "dst");
        new File(src, "a/b").mkdirs();
        Files.writeString(new File(src, "a/b/c.txt").toPath(), "new");
        new File(dst, "a/b").mkdirs();
        // The older file is longer, so an exact "new" afterwards shows the copy replaces the whole
        // file rather than writing over its start.
        Files.writeString(new File(dst, "a/b/c.txt").toPath(), "older and longer");
        activity.copyRecursively(src, dst);
        assertEquals("new", Files.readString(new File(dst, "a/b/c.txt").toPath()));
        // Deleting the root removes the directory itself along with all its contents.
        activity.deleteRecursively(root);
        assertFalse(root.exists());
    }

    @Test
    public void hiddenDrawerAppsAreSortedCheckedAndKept() {
        installApp("pkg.zeta", "Zeta", launchable());
        installApp("pkg.alpha", "alpha", launchable());
        installApp("pkg.beta", "Beta", launchable());
        open();
        click(activity, "key_hide_drawer_apps");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ExcludeActivity exclude = Robolectric.buildActivity(ExcludeActivity.class, intent).setup().get();
        ListView list = (ListView) ((ViewGroup) exclude.findViewById(android.R.id.content)).getChildAt(0);
        // Labels are ordered ignoring case: alpha, Beta, the app's own entry, then Zeta. A
        // case-sensitive order would put lowercase "alpha" last.
        assertEquals("alpha", list.getItemAtPosition(0));
        assertEquals("LauncherPro", list.getItemAtPosition(2));
        assertEquals("Zeta", list.getItemAtPosition(3));
        // Clicking Beta at position 1 saves its flattened component, package/class, into the
        // hidden-apps set.
        list.performItemClick(null, 1, 1);
        assertEquals(Set.of("pkg.beta/pkg.beta.Main"), prefs().getStringSet("key_hidden_apps", null));
        // A fresh exclusion screen must check its rows from the saved set.
        exclude = Robolectric.buildActivity(ExcludeActivity.class, intent).setup().get();
        list = (ListView) ((ViewGroup) exclude.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(list.isItemChecked(1));
        assertFalse(list.isItemChecked(0));
    }

    @Test
    public void twitterAndFriendsAppsAreChosenFromTheAppList() throws Exception {
        installApp("com.example.tweety", "Tweety", launchable());
        Launcher.licensed = true;
        open();
        // Each pair is the preference to click and the key where the chosen app's intent is saved.
        for (String[] job : new String[][] {{"key_twitter_app", "key_twitter_intent"}, {"key_friends_app", "key_friends_intent"}}) {
            click(activity, job[0]);
            Intent toList = shadowOf(activity).getNextStartedActivityForResult().intent;
            AppList apps = Robolectric.buildActivity(AppList.class, toList).setup().get();
            ((ListView) ((ViewGroup) apps.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 1, 1);
            shadowOf(activity).receiveResult(toList, Activity.RESULT_OK, shadowOf(apps).getResultIntent());
            // The saved value is parsed with URI_INTENT_SCHEME, the format this preference uses.
            Intent saved = Intent.parseUri(prefs().getString(job[1], null), Intent.URI_INTENT_SCHEME);
            assertEquals("com.example.tweety.Main", saved.getComponent().getClassName());
        }
    }

    @Test
    public void bookmarkThumbnailsAreMadeWhenMissingAndAllRemadeOnUpdate() throws Exception {
        // Registers the stub provider under the authority "browser" so the two inserted bookmarks
        // get ids 1 and 2, matching the thumbnail file names below.
        Robolectric.setupContentProvider(BookmarksProvider.class, "browser");
        Launcher.licensed = true;
        open();
        for (String site : new String[] {"one", "two"})
            activity.getContentResolver().insert(Browser.BOOKMARKS_URI, values(site));
        File first = activity.getFileStreamPath("bookmark_thumb_1.png");
        File second = activity.getFileStreamPath("bookmark_thumb_2.png");
        // A placeholder for thumbnail 1 lets the test tell a skipped file from a remade one.
        Files.writeString(first.toPath(), "old");
        // Getting thumbnails only makes missing files, so thumbnail 1 keeps "old" while thumbnail
        // 2 is created. Updating remakes every file.
        makeThumbnails("key_bookmark_get_thumbnails");
        assertEquals("old", Files.readString(first.toPath()));
        assertTrue(second.exists());
        makeThumbnails("key_bookmark_update_thumbnails");
        // Read as ISO-8859-1 because the remade file holds PNG bytes, which Files.readString's
        // default UTF-8 would reject with an exception.
        assertNotEquals("old", Files.readString(first.toPath(), java.nio.charset.StandardCharsets.ISO_8859_1));
    }

    private static ContentValues values(String site) {
        ContentValues values = new ContentValues();
        values.put("title", site);
        values.put("url", "http://" + site + ".example/");
        return values;
    }

    private void makeThumbnails(String key) {
        click(activity, key);
        ThumbnailMaker maker = Robolectric.buildActivity(ThumbnailMaker.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView page = (WebView) ((ViewGroup) maker.findViewById(android.R.id.content)).getChildAt(0);
        // from now on pages finish loading; the first one loads again
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        page.loadUrl(shadowOf(page).getLastLoadedUrl());
        idle();
        // The maker finishes once every bookmark page has loaded.
        assertTrue(maker.isFinishing());
    }

    @Test
    public void unlockKeepsTheFieldsButRefusesAKeyAndBuyOpensTheStore() {
        open();
        click(activity, "key_lpp_unlock");
        UnlockPlusActivity unlock = Robolectric.buildActivity(UnlockPlusActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) unlock.findViewById(R.id.email)).setText("me@example.com");
        ((EditText) unlock.findViewById(R.id.txn_id)).setText("TX1");
        ((EditText) unlock.findViewById(R.id.key)).setText("c2lnbmF0dXJl");
        // Saving stores the entered fields even when the key is refused; the license stays off,
        // the screen stays open and a toast reports the key as not valid.
        unlock.findViewById(R.id.save).performClick();
        assertEquals("TX1", prefs().getString("key_lpp_txn_id", null));
        assertEquals("c2lnbmF0dXJl", prefs().getString("key_lpp_verify", null));
        assertFalse(Launcher.licensed);
        assertFalse(unlock.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("not valid"));
        // A signature that is not base64 must simply fail verification rather than throw.
        assertFalse(Launcher.verifyLicense("me@example.comMEETSTX1", "not base64!"));
        assertNotNull(open().findPreference("key_lpp_buy"));

        // Buy opens a store details page for the unlocking package, and the version entry starts a
        // VIEW intent.
        click(activity, "key_lpp_buy");
        assertEquals("market://details?id=com.example.unlocker", shadowOf(activity).getNextStartedActivity().getDataString());
        click(activity, "key_launcher_version");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void iconPacksListNoneFirstAndAskToRestart() {
        // Icon packs are found two ways: by a category on the main action and by a separate themes
        // action.
        installApp("com.example.glass", "Glass", new Intent(Intent.ACTION_MAIN).addCategory("com.nordavik.lpsense.THEME_ICONPACK"));
        installApp("com.example.adw", "Adw", new Intent("org.adw.launcher.THEMES"));
        open();
        ListPreference packs = (ListPreference) pref("key_theme_iconpack");
        // "None", with the value "none", comes first; every other value is the pack's package
        // name.
        assertArrayEquals(new CharSequence[] {"None", "Glass", "Adw"}, packs.getEntries());
        assertArrayEquals(new CharSequence[] {"none", "com.example.glass", "com.example.adw"}, packs.getEntryValues());
        choose(activity, "key_theme_iconpack", "com.example.glass");
        assertEquals("Restart required", takeDialogTitle());
    }
}
