/*
 * Robolectric tests that drive the launcher activity through an ActivityController and check what
 * it writes and shows. Each test seeds the default shared preferences first, then calls open(). It
 * then acts through dock long clicks, options-menu items and faked activity results. Finally it
 * reads back the saved preferences, the workspace children and the dialogs shown. Binding and icon
 * loading finish off the main thread, so those checks go through await rather than a single
 * idle(). The last test exercises a list view's smooth scrolling on its own host activity.
 */
package com.nordavik.lpsense;

import static com.nordavik.lpsense.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.*;
import android.provider.*;
import android.view.*;
import android.widget.*;

import com.nordavik.lpsense.friendswidget.FriendsWidget;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.fakes.*;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * Kept so a test can call recreate(); after that the launcher field still points at the old
     * instance, so the new one must come from controller.get().
     */
    private ActivityController<Launcher> controller;
    private Launcher launcher;

    /**
     * The flag is static, so every test starts from the unlicensed state here and only the tests
     * that need a license turn it on after this runs.
     */
    @Before
    public void unlicensed() {
        Launcher.licensed = false;
    }

    /**
     * setup() runs the activity through create, start and resume; the idle() then runs whatever it
     * posted. A second call builds a fresh activity, which is how tests check that state was
     * saved.
     */
    private void open() {
        controller = Robolectric.buildActivity(Launcher.class).setup();
        launcher = controller.get();
        idle();
    }

    private ViewGroup screen(int index) {
        return (ViewGroup) launcher.workspace.getChildAt(index);
    }

    /**
     * Slots count from 0, left to right among the dock's children; the long click opens the action
     * menu, and the shadow of the newest alert dialog is returned so the caller can pick an item.
     */
    private ShadowAlertDialog dockMenu(int slot) {
        ((ViewGroup) launcher.findViewById(R.id.dock)).getChildAt(slot).performLongClick();
        idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * The slot's choice is stored as an intent URI under a per-slot key, so slot 1 reads
     * key_dock_swipe_intent_1 and only its action is compared.
     */
    private String swipeAction(int slot) throws Exception {
        return Intent.parseUri(prefs().getString("key_dock_swipe_intent_" + slot, null), 0).getAction();
    }

    @Test
    public void homeOpensOnTheDefaultScreenAndBindsTheSavedEntries() throws Exception {
        // Screen settings are 1-based strings while workspace indexes are 0-based, so a default
        // screen of "3" must open on child 2. The saved entries are a JSON array in single quotes:
        // a widget of kind 6 on screen 1 and a folder on screen 4.
        prefs().edit().putString("key_screen_number", "5").putString("key_default_screen", "3").putString(Launcher.WORKSPACE_KEY,
                "[{'type':'widget','kind':6,'screen':1},{'type':'folder','screen':4,'title':'Stars','uri':'content://x/stars'}]").commit();
        open();
        assertEquals(5, launcher.workspace.getChildCount());
        assertEquals(2, launcher.workspace.getCurrentScreen());
        assertEquals(View.GONE, screen(0).getVisibility());
        // No dock count is saved here, so the dock is expected to hold exactly one slot.
        assertEquals(1, ((ViewGroup) launcher.findViewById(R.id.dock)).getChildCount());
        // Saved entries are bound off the main thread, so the test waits until both target screens
        // have a child before inspecting them.
        await(() -> screen(1).getChildCount() == 1 && screen(4).getChildCount() == 1);
        // Kind 6 binds the same widget class as item 6 of the widget chooser in the friends-widget
        // test.
        assertTrue(screen(1).getChildAt(0) instanceof FriendsWidget);
        assertEquals("Stars", ((TextView) screen(4).getChildAt(0)).getText());
    }

    @Test
    public void dockSwipeMenuSavesTheChosenActionForTheSlot() throws Exception {
        prefs().edit().putString("key_dock_number", "2").commit();
        open();
        Adapter actions = dockMenu(1).getAdapter();
        assertEquals(8, actions.getCount());
        for (int i = 0; i < 8; i++)
            assertNotNull(((LabelIconItem) actions.getItem(i)).icon);
        // Indexed by menu position. The null positions have no direct action: 1 opens the app
        // list, 2 the shortcut picker and 3 a further dialog, so they are tested separately below.
        String[] saved = {"DO_NOTHING", null, null, null, "SHOW_PREVIEWS", "APP_DRAWER", "NOTIFICATIONS", "STATUS_BAR"};
        for (int i : new int[] {0, 4, 5, 6, 7}) {
            dockMenu(1).clickOnItem(i);
            assertEquals("com.nordavik.lpsense.intent.action." + saved[i], swipeAction(1));
            // The workspace is disabled while a dock menu is up and must be enabled again once a
            // plain action is chosen.
            assertTrue(launcher.workspace.isEnabled());
        }

        // Item 2 is a two-step flow: a pick-activity chooser, then the chosen shortcut maker is
        // started for a result unchanged, and the EXTRA_SHORTCUT_INTENT it returns becomes the
        // slot's intent.
        dockMenu(1).clickOnItem(2);
        ShadowActivity.IntentForResult picker = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK_ACTIVITY, picker.intent.getAction());
        Intent maker = new Intent(Intent.ACTION_CREATE_SHORTCUT).setComponent(new ComponentName("pkg.web", "pkg.web.Make"));
        shadowOf(launcher).receiveResult(picker.intent, Activity.RESULT_OK, maker);
        Intent make = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(maker, make);
        Intent shortcut = new Intent(Intent.ACTION_VIEW, Uri.parse("http://x.example/"));
        shadowOf(launcher).receiveResult(make, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut));
        assertEquals(Intent.ACTION_VIEW, swipeAction(1));

        // Without a license, item 3 shows a dialog rather than the popups submenu.
        dockMenu(1).clickOnItem(3);
        assertEquals("LauncherPro Plus", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void popupsMenuSavesEachPopupAndReleasesTheWorkspace() throws Exception {
        // Licensed, item 3 of the dock menu opens the popups submenu instead of the dialog seen
        // unlicensed.
        Launcher.licensed = true;
        open();
        // Position i in the submenu saves the action POPUP_ plus popups[i], e.g. position 2 saves
        // POPUP_BOOKMARKS.
        String[] popups = {"MISSED_CALLS", "UNREAD_SMS", "BOOKMARKS", "RECENT_APPS"};
        for (int i = 0; i < 4; i++) {
            dockMenu(0).clickOnItem(3);
            idle();
            ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals("Popups", menu.getTitle());
            menu.clickOnItem(i);
            idle();
            assertEquals("com.nordavik.lpsense.intent.action.POPUP_" + popups[i], swipeAction(0));
            assertTrue(launcher.workspace.isEnabled());
        }
        dockMenu(0).clickOnItem(3);
        idle();
        // Cancelling the submenu rather than choosing an item must still clear the launcher's
        // dialog flag and re-enable the workspace.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertFalse(launcher.dialogShowing);
        assertTrue(launcher.workspace.isEnabled());
    }

    @Test
    public void appChosenFromTheListBecomesTheSlotIntentWithItsLoadedIcon() throws Exception {
        installApp("pkg.app", "App", launchable());
        open();
        dockMenu(0).clickOnItem(1);
        ShadowActivity.IntentForResult toList = shadowOf(launcher).getNextStartedActivityForResult();
        // Item 1 starts the app list with request code 14; the same intent is then used both to
        // build the list and to deliver its result back.
        assertEquals(14, toList.requestCode);
        AppList apps = Robolectric.buildActivity(AppList.class, toList.intent).setup().get();
        ListView list = (ListView) ((ViewGroup) apps.findViewById(android.R.id.content)).getChildAt(0);
        // Row icons load asynchronously and only appear as BitmapDrawableWrapper once loaded.
        await(() -> icon(list, 0) instanceof BitmapDrawableWrapper);
        BitmapDrawableWrapper icon = (BitmapDrawableWrapper) icon(list, 0);
        // The wrapper reports the bitmap's own pixel width as its intrinsic width.
        assertEquals(icon.getBitmap().getWidth(), icon.getIntrinsicWidth());
        list.performItemClick(null, 0, 0);
        shadowOf(launcher).receiveResult(toList.intent, Activity.RESULT_OK, shadowOf(apps).getResultIntent());
        String saved = prefs().getString("key_dock_swipe_intent_0", null);
        // installApp names the activity package plus ".Main", which is the component the slot's
        // saved intent must name.
        assertEquals("pkg.app.Main", Intent.parseUri(saved, 0).getComponent().getClassName());
    }

    private static Object icon(ListView list, int row) {
        // Builds the row afresh with a null convertView, so each call reflects the adapter's
        // current data.
        return ((ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.icon)).getDrawable();
    }

    @Test
    public void friendsWidgetGoesOnTheCurrentScreenAndComesBack() throws Exception {
        open();
        launcher.workspace.setCurrentScreen(2);
        // Menu item 1 opens the widget chooser; its item 0 only shows a toast, while item 6 adds
        // the widget to the current screen, index 2 here.
        shadowOf(launcher).clickMenuItem(1);
        AlertDialog widgets = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(8, shadowOf(widgets).getAdapter().getCount());
        shadowOf(widgets).clickOnItem(0);
        assertEquals("This widget is not available in this version.", ShadowToast.getTextOfLatestToast());
        shadowOf(widgets).clickOnItem(6);
        assertTrue(screen(2).getChildAt(0) instanceof FriendsWidget);
        // A new activity must bind the widget again from what was saved, on the same screen.
        open();
        await(() -> screen(2).getChildCount() == 1);
        assertTrue(screen(2).getChildAt(0) instanceof FriendsWidget);
    }

    @Test
    public void liveFolderIsAddedAndOpensItsRows() throws Exception {
        open();
        Uri folder = Uri.parse("content://com.example.stars/live");
        // The intent column holds an intent URI whose data is what a row click must launch.
        RoboCursor rows = new RoboCursor();
        rows.setColumnNames(List.of("_id", "name", "intent"));
        rows.setResults(new Object[][] {{1L, "Vega", "http://vega.example/#Intent;action=android.intent.action.VIEW;end"}});
        shadowOf(launcher.getContentResolver()).setCursor(folder, rows);
        shadowOf(launcher).clickMenuItem(2);
        Intent picker = shadowOf(launcher).getNextStartedActivityForResult().intent;
        Intent maker = new Intent(LiveFolders.ACTION_CREATE_LIVE_FOLDER).setComponent(new ComponentName("pkg.stars", "pkg.stars.Folder"));
        // Menu item 2 goes picker, then the folder maker; the maker's result supplies the folder's
        // content URI as data and its name as an extra.
        shadowOf(launcher).receiveResult(picker, Activity.RESULT_OK, maker);
        Intent make = shadowOf(launcher).getNextStartedActivityForResult().intent;
        shadowOf(launcher).receiveResult(make, Activity.RESULT_OK, new Intent().setData(folder).putExtra(LiveFolders.EXTRA_LIVE_FOLDER_NAME, "Stars"));
        // No screen was chosen, so the folder lands on screen 0, and the saved workspace JSON must
        // include the provider authority.
        TextView stars = (TextView) screen(0).getChildAt(0);
        assertEquals("Stars", stars.getText());
        assertTrue(prefs().getString(Launcher.WORKSPACE_KEY, "").contains("com.example.stars"));

        stars.performClick();
        ListView list = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // The folder's rows are queried off the main thread, so the adapter appears later.
        await(() -> list.getAdapter() != null);
        assertEquals("Vega", ((TextView) list.getAdapter().getView(0, null, list)).getText());
        // Position 0 with id 1 matches the row's _id, and the started activity carries the data
        // from that row's intent column.
        list.performItemClick(null, 0, 1);
        assertEquals("http://vega.example/", shadowOf(launcher).getNextStartedActivity().getDataString());
    }

    @Test
    public void currentScreenSurvivesSaveAndRestore() {
        open();
        launcher.workspace.setCurrentScreen(3);
        Parcel parcel = Parcel.obtain();
        launcher.workspace.onSaveInstanceState().writeToParcel(parcel, 0);
        // The parcel must be rewound before reading; otherwise createFromParcel would start at the
        // end of the written data.
        parcel.setDataPosition(0);
        assertEquals(3, ((Workspace.SavedState) Workspace.SavedState.CREATOR.createFromParcel(parcel)).currentScreen);
        controller.recreate();
        assertEquals(3, controller.get().workspace.getCurrentScreen());
    }

    @Test
    public void smoothScrollRunsDownAndUpUntilTheTargetRowShows() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AbsListView list = new AbsListView(host);
        String[] rows = new String[80];
        Arrays.fill(rows, "row");
        list.setAdapter(new ArrayAdapter<String>(host, android.R.layout.simple_list_item_1, rows));
        host.setContentView(list);
        idle();
        list.smoothScrollToPosition(60);
        await(() -> list.getLastVisiblePosition() >= 60);
        list.smoothScrollToPosition(2);
        await(() -> list.getFirstVisiblePosition() <= 2);
        // Position 100 is past the last of the 80 rows, so the scroll must stop at row 79 and
        // leave no task scheduled. Running one task at a time with a 5000-task cap keeps the loop
        // bounded if the scroller keeps rescheduling itself.
        list.smoothScrollToPosition(100);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 5000 && !looper.getNextScheduledTaskTime().isZero(); i++)
            looper.runOneTask();
        assertEquals(79, list.getLastVisiblePosition());
        assertTrue(looper.getNextScheduledTaskTime().isZero());
    }
}
