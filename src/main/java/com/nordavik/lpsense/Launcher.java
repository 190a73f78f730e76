/*
 * Runs the home screen. It builds the workspace screens and dock slots from shared preferences,
 * starts WorkspaceLoader, and places loaded live folders and friends widgets through
 * bindWorkspaceItems. New folders and widgets are saved as JSON entries under WORKSPACE_KEY and
 * placed at once. A long press on a dock slot records the slot in editingDockIndex and opens
 * dialog 0xA. Picker results arrive in onActivityResult by request code, and verifyLicense checks
 * LauncherPro Plus keys.
 */
package com.nordavik.lpsense;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.LiveFolders;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordavik.lpsense.friendswidget.FriendsWidget;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * The home screen: the workspace with its LP widgets and live folders, and the dock. Long-pressing
 * a dock slot chooses the action of a swipe on it.
 */
public final class Launcher extends Activity {
    static boolean licensed;
    static int highlightColor = Color.rgb(0xED, 0x6E, 0x00);
    static int pressedHighlightColor = Color.rgb(0xEA, 0xA3, 0x00);
    /**
     * Set on a dock slot's long press and read when the chosen action comes back in
     * onActivityResult, so the result is stored for that slot.
     */
    static int editingDockIndex;

    /** The dock swipe actions, in the order of LauncherMenuListener's cases. */
    static final int[][] DOCK_ITEMS = {
            {R.string.dock_action_nothing, R.drawable.ic_dock_nothing},
            {R.string.dock_action_app, R.drawable.ic_dock_app},
            {R.string.dock_action_shortcut, R.drawable.ic_dock_shortcut},
            {R.string.dock_action_popups, R.drawable.ic_dock_popups},
            {R.string.dock_action_previews, R.drawable.ic_dock_previews},
            {R.string.dock_action_drawer, R.drawable.ic_dock_drawer},
            {R.string.dock_action_notifications, R.drawable.ic_dock_notifications},
            {R.string.dock_action_statusbar, R.drawable.ic_dock_statusbar}};
    /** The popups of PopupMenuDialog, in the order of its cases. */
    static final int[][] POPUP_ITEMS = {
            {R.string.popup_missed_calls, R.drawable.ic_popup_calls},
            {R.string.popup_unread_sms, R.drawable.sms_button_normal},
            {R.string.popup_bookmarks, R.drawable.bookmarks_button_normal},
            {R.string.popup_recent_apps, R.drawable.ic_popup_recent}};

    /**
     * Holds a JSON array of objects with type, kind, screen, title and uri, which saveEntry
     * appends to.
     */
    static final String WORKSPACE_KEY = "key_workspace_entries";
    /** Kind of the friends widget in WidgetListAdapter, the one LP widget with a view here. */
    static final int FRIENDS_WIDGET = 6;
    /** Plus keys are signatures of "email MEETS transaction" under this public key. */
    private static final String LICENSE_PUBLIC_KEY = "MIGfMA0GCSzAJWc3AAGJWCSHW5PYPHRUsYAQtASSkcUH3vHbVCmyLtwHTuBz+5FBAMA93qo+fyKfDrCechQifdF9LRhn2fIIZ+aGkCQujfSiE3OQklCclo/ze9MaN4sPS+yxLoXvoRffalHiDa2Mj8fe0G0MtT/hveGzFDma2xlzVLvqIcwTTD0A8KajhBjsP4pZCQJ3Qtr19uayBYHVDSLB";

    Workspace workspace;
    boolean dialogShowing;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        workspace = (Workspace) findViewById(R.id.workspace);
        // The default-screen preference counts from 1, so "1" becomes screen index 0. A
        // non-numeric stored value makes parseInt throw.
        workspace.setScreens(Integer.parseInt(prefs.getString(getString(R.string.key_screen_number), "4")),
                Integer.parseInt(prefs.getString(getString(R.string.key_default_screen), "1")) - 1);

        ViewGroup dock = (ViewGroup) findViewById(R.id.dock);
        int docks = Integer.parseInt(prefs.getString(getString(R.string.key_dock_number), "1"));
        for (int i = 0; i < docks; i++) {
            // A per-iteration copy, because the lambda needs an effectively final value; each slot
            // keeps its own index.
            final int index = i;
            ImageView slot = new ImageView(this);
            slot.setImageResource(R.drawable.icon);
            slot.setOnLongClickListener(v -> {
                editingDockIndex = index;
                showDialog(0xA);
                return true;
            });
            // Width 0 with weight 1 gives every slot an equal share of the dock.
            dock.addView(slot, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // Started last, after setScreens, so the screens exist before any item is added to them.
        new WorkspaceLoader(this).start();
    }

    /** Puts the loaded live folders and widgets on their screens. */
    final void bindWorkspaceItems(ArrayList items, ArrayList widgets) {
        // The lists are raw: items must hold LiveFolderInfo and widgets must hold int arrays, or
        // the casts throw.
        for (Object item : items)
            addFolderView((LiveFolderInfo) item);
        for (Object widget : widgets)
            workspace.addToScreen(((int[]) widget)[1], new FriendsWidget(this));
    }

    private void addFolderView(final LiveFolderInfo info) {
        // Inflated without attaching, because addToScreen does the adding.
        TextView view = (TextView) getLayoutInflater().inflate(R.layout.add_list_item, workspace, false);
        view.setText(info.title);
        view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bookmarks_button_normal, 0, 0, 0);
        // Each tap builds a new LiveFolder dialog, which queries the folder's content again.
        view.setOnClickListener(v -> new LiveFolder(this, info).show());
        workspace.addToScreen(info.screen, view);
    }

    private void saveEntry(String type, int kind, int screen, String title, Uri uri) {
        try {
            // Reads, appends and writes back, so the whole array is rewritten on each save,
            // starting from [] when nothing is stored.
            JSONArray entries = new JSONArray(prefs.getString(WORKSPACE_KEY, "[]"));
            entries.put(new JSONObject().put("type", type).put("kind", kind).put("screen", screen)
                    .put("title", title).put("uri", uri == null ? null : uri.toString()));
            prefs.edit().putString(WORKSPACE_KEY, entries.toString()).commit();
        } catch (JSONException e) {
            Log.e("LauncherPro", "Cannot save workspace entry: " + e.getMessage());
        }
    }

    private void addWidget(int kind) {
        // kind is the row picked in WidgetListAdapter, and only FRIENDS_WIDGET, 6, can be placed.
        if (kind != FRIENDS_WIDGET) {
            Toast.makeText(this, "This widget is not available in this version.", Toast.LENGTH_LONG).show();
            return;
        }
        int screen = workspace.getCurrentScreen();
        // Saved before the view is added, on the screen shown now.
        saveEntry("widget", kind, screen, null, null);
        workspace.addToScreen(screen, new FriendsWidget(this));
    }

    /** Saves the intent that a swipe on dock slot index starts. */
    final void setDockSwipeIntent(int index, Intent intent) {
        // Slot 2 is stored under key_dock_swipe_intent_2, in the intent's URI form.
        prefs.edit().putString("key_dock_swipe_intent_" + index, intent.toUri(0)).commit();
    }

    final void showProActionPicker() {
        showDialog(0xB);
    }

    final void showProFeatureDialog() {
        new AlertDialog.Builder(this).setTitle("LauncherPro Plus")
                .setMessage("This action is a LauncherPro Plus feature. Unlock LauncherPro Plus in the preferences to use it.")
                .setPositiveButton("OK", null).show();
    }

    /** Whether key is a signature of data under the LauncherPro Plus public key. */
    static boolean verifyLicense(String data, String key) {
        // Any failure, from bad Base64 to a rejected key spec, ends in the catch and counts as
        // unlicensed.
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(LICENSE_PUBLIC_KEY, Base64.DEFAULT))));
            // The data is checked as its UTF-8 bytes, so it must be exactly the string that was
            // signed.
            signature.update(data.getBytes("UTF-8"));
            return signature.verify(Base64.decode(key, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // 0xA is the dock-action list. The adapter's rows follow DOCK_ITEMS, so the row index a
        // tap gives the listener is the action.
        if (id == 0xA) {
            dialogShowing = true;
            LauncherMenuListener listener = new LauncherMenuListener(this);
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Dock swipe action")
                    .setAdapter(new LabelIconAdapter(this, DOCK_ITEMS), listener).create();
            // The same listener is also told when the dialog is cancelled or dismissed.
            dialog.setOnCancelListener(listener);
            dialog.setOnDismissListener(listener);
            return dialog;
        }
        if (id == 0xB)
            return new PopupMenuDialog(this).createDialog();
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Runs before every showing of a managed dialog, whatever its id, so the workspace takes
        // no input behind the dialog.
        workspace.setEnabled(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker, or one that returns no intent, changes nothing.
        if (resultCode != RESULT_OK || data == null)
            return;
        switch (requestCode) {
            case 4:
                // the picker gives the folder's activity first, then that activity the folder
                if (!data.hasExtra(LiveFolders.EXTRA_LIVE_FOLDER_NAME)) {
                    // The chosen activity's intent is started again under the same code, so its
                    // reply comes back into this case.
                    startActivityForResult(data, 4);
                    break;
                }
                // The folder goes on the screen shown now, is saved with kind 0 and appears at
                // once.
                LiveFolderInfo info = new LiveFolderInfo(data.getStringExtra(LiveFolders.EXTRA_LIVE_FOLDER_NAME), data.getData(), workspace.getCurrentScreen());
                saveEntry("folder", 0, info.screen, info.title, info.uri);
                addFolderView(info);
                break;
            case 14:
                // The returned intent is stored unchanged for the slot that was long-pressed last.
                setDockSwipeIntent(editingDockIndex, data);
                break;
            case 15:
                // likewise the shortcut's activity first, then the shortcut it creates
                Intent shortcut = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                if (shortcut == null)
                    startActivityForResult(data, 15);
                else
                    setDockSwipeIntent(editingDockIndex, shortcut);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1 to 3 are matched in onOptionsItemSelected.
        menu.add(0, 1, 0, "Add LauncherPro widget");
        menu.add(0, 2, 0, "Add live folder");
        menu.add(0, 3, 0, "Preferences");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                new AlertDialog.Builder(this).setTitle("Add LauncherPro widget")
                        .setAdapter(new WidgetListAdapter(this), (dialog, which) -> addWidget(which)).show();
                return true;
            case 2:
                // ACTION_PICK_ACTIVITY lists the activities that answer CREATE_LIVE_FOLDER.
                // Request code 4 leads to the live folder case in onActivityResult.
                startActivityForResult(new Intent(Intent.ACTION_PICK_ACTIVITY)
                        .putExtra(Intent.EXTRA_INTENT, new Intent(LiveFolders.ACTION_CREATE_LIVE_FOLDER))
                        .putExtra(Intent.EXTRA_TITLE, "Select live folder"), 4);
                return true;
            case 3:
                startActivity(new Intent(this, LauncherPreferencesActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
