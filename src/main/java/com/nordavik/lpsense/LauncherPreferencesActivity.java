/*
 * Builds and drives the launcher's settings screen: it inflates the preference tree, fills the
 * list choices from installed skin and icon-pack activities, and keeps dependent entries enabled
 * or disabled as their controlling values change. Value changes arrive in onPreferenceChange and
 * taps in onPreferenceTreeClick; most of these end in a restart dialog, and some start other
 * activities whose answers come back through onActivityResult, keyed by request code. A result of
 * 0 turns a picked photo into portrait and landscape dock images, 1 and 2 store a chosen app
 * intent, 10 and 11 store highlight colours, and 21 is handed to the Facebook client. Twitter
 * sign-in finishes in onNewIntent, which swaps the verifier for an access token on a worker
 * thread.
 */
package com.nordavik.lpsense;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.nordavik.lpsense.bookmarkswidget.ThumbnailMaker;
import com.nordavik.lpsense.friendswidget.FriendsUpdateService;
import com.nordavik.lpsense.twitterwidget.TwitterProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class LauncherPreferencesActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	/**
	 * Created on each Facebook login tap; it stays null until then, and onActivityResult only
	 * forwards code 21 to it when it is set.
	 */
	private Facebook facebook;
	/**
	 * Default shared preferences. They are assigned in onCreate, so handlers that read them must
	 * not run before that.
	 */
	private SharedPreferences prefs;
	/**
	 * Each preference field below is looked up by key in onCreate. The change and click handlers
	 * pick their branch by comparing the incoming preference to these fields by identity.
	 */
	private Preference buyPreference;
	private Preference unlockPreference;
	private Preference launcherVersionPreference;
	private Preference hideDrawerAppsPreference;
	private ListPreference screenNumberPreference;
	private ListPreference defaultScreenPreference;
	private ListPreference gridColumnsPreference;
	private ListPreference gridRowsPreference;
	private Preference gridAutofitPreference;
	private Preference restartLauncherPreference;
	private Preference backupPreference;
	private Preference restoreBackupPreference;
	private Preference restorePreference;
	private ListPreference dockBackgroundPreference;
	private Preference hideLabelsPreference;
	private CheckBoxPreference gridRowsCheckPreference;
	private Preference drawer3dPreference;
	private Preference hqScrollingPreference;
	private Preference scrollingWidgetsPreference;
	private Preference keepInMemoryPreference;
	private ListPreference dockNumberPreference;
	private Preference dockLoopingPreference;
	private ListPreference memoryPresetPreference;
	private CheckBoxPreference enableScrollingCachePreference;
	private ListPreference scrollingCacheTypePreference;
	private CheckBoxPreference cacheAsNeededPreference;
	private CheckBoxPreference clearCachesOnStopPreference;
	private CheckBoxPreference preventFcsPreference;
	
	private Preference focusedColorPreference;
	private Preference pressedColorPreference;
	
	private Preference calendarWeekMondayPreference;
	private Preference bookmarkGetThumbnailsPreference;
	private Preference bookmarkUpdateThumbnailsPreference;
	private Preference twitterLoginPreference;
	private Preference twitterAppPreference;
	private Preference twitterClearPreference;
	private Preference stretch4WidgetsPreference;
	private Preference friendsAppPreference;
	private Preference facebookLoginPreference;
	private Preference facebookClearPreference;
	
	/**
	 * The restart and restore-defaults button listeners are built once, when the activity is
	 * constructed, and every dialog reuses them.
	 */
	private DialogInterface.OnClickListener restartYesListener = new RestartClickListener(this);
    private DialogInterface.OnClickListener restartNoListener = new NoOpClickListener(this);    
    
    private DialogInterface.OnClickListener restoreDefaultsYesListener = new RestoreDefaultsYesListener(this);
    private DialogInterface.OnClickListener restoreDefaultsNoListener = new CancelClickListener(this);
    
    /**
     * Shared by many change and click branches and by resetPreferences. The Yes button goes to the
     * restart listener and the No button to a no-op listener.
     */
    void showRestartDialog(String title, String message)
    {
    	 AlertDialog.Builder dialog = new AlertDialog.Builder(this);
         dialog.setTitle(title)
         				.setMessage(message)
			            .setPositiveButton("Yes", restartYesListener)
	                    .setNegativeButton("No", restartNoListener)
	                    .show();
    }
    
    /**
     * Returns the strings "1" to n, used as both labels and values of the default-screen list. For
     * "4" the result is {"1","2","3","4"}. "0" gives an empty array, a non-number throws
     * NumberFormatException, and a negative count throws NegativeArraySizeException.
     */
    private static CharSequence[] buildNumberEntries(String n)
	{
		int num = Integer.parseInt(n);
		CharSequence[] entries = new CharSequence[num];
		for (int i = 1; i <= num; i++)
			entries[i-1] = i+"";
		return entries;
	}
    
    
    /**
     * Index i of skinKeys pairs with index i of skinCategories, so both arrays must keep the same
     * order and length. Each list starts with a "default" entry, followed by every activity that
     * answers ACTION_MAIN with that category, stored by package name.
     */
    private void populateSkinPreferences()
    {
		String none = getString(R.string.widget_skin_default);
		PackageManager pm = getPackageManager();
		
		final String[] skinKeys = new String[]{getString(R.string.key_people_skin),
				getString(R.string.key_bookmark_skin),
				getString(R.string.key_calendar_skin),
				getString(R.string.key_sms_skin),
				getString(R.string.key_twitter_skin),
				getString(R.string.key_facebook_skin),
				getString(R.string.key_friends_skin),
				getString(R.string.key_gmail_skin)};
		final String[] skinCategories = {"com.nordavik.lpsense.SKIN_WIDGET_PEOPLE",
				"com.nordavik.lpsense.SKIN_WIDGET_BOOKMARKS",
				"com.nordavik.lpsense.SKIN_WIDGET_CALENDAR",
				"com.nordavik.lpsense.SKIN_WIDGET_MESSAGING",
				"com.nordavik.lpsense.SKIN_WIDGET_TWITTER",
				"com.nordavik.lpsense.SKIN_WIDGET_FACEBOOK",
				"com.nordavik.lpsense.SKIN_WIDGET_FRIENDS",
				"com.nordavik.lpsense.SKIN_WIDGET_GMAIL"};
		
		// One listener instance is shared by all eight skin lists.
		final PrefChangeRestartListener restartListener = new PrefChangeRestartListener(this);
		
		for (int i = 0; i < skinKeys.length; i++)
		{
			// The cast assumes every key names a ListPreference in the inflated XML; a missing key
			// would give null here.
			ListPreference skinPref = (ListPreference) findPreference(skinKeys[i]);
			skinPref.setOnPreferenceChangeListener(restartListener);
			
		    Intent skinIntent = new Intent(Intent.ACTION_MAIN);
		    skinIntent.addCategory(skinCategories[i]);
		    List<ResolveInfo> skinActivities = pm.queryIntentActivities(skinIntent, 0);
		    
		    int size = skinActivities.size();
		    // Both arrays get one extra slot so the "default" choice can sit at index 0. With two
		    // skins installed, entries has length 3.
		    String[] entries = new String[size+1];
		    String[] entryValues = new String[size+1];
		    entries[0] = none;
		    entryValues[0] = "default";
		    for (int j = 0; j < size; j++)
		    {
		    	ResolveInfo ri = skinActivities.get(j);
		    	entries[j+1] = ri.loadLabel(pm).toString();
		    	entryValues[j+1] = ri.activityInfo.packageName;
		    }
		    skinPref.setEntries(entries);
		    skinPref.setEntryValues(entryValues);
		}
	}
    
    /**
     * Builds one list from two sources: activities with the launcher's own icon-pack category,
     * then activities answering the ADW theme action. "none" comes first, and each installed pack
     * is stored by package name.
     */
    private void populateIconPackPreferences()
    {
		String none = getString(R.string.theme_iconpack_none);
		PackageManager pm = getPackageManager();
		
		ArrayList<String> entries = new ArrayList<String>();
		ArrayList<String> entryValues = new ArrayList<String>();
		
		PrefChangeRestartListener changeListener = new PrefChangeRestartListener(this);
		ListPreference iconpackPref = (ListPreference) findPreference(getString(R.string.key_theme_iconpack));
		iconpackPref.setOnPreferenceChangeListener(changeListener);
		
	    Intent launcherTheme = new Intent(Intent.ACTION_MAIN);
	    launcherTheme.addCategory("com.nordavik.lpsense.THEME_ICONPACK");
	    List<ResolveInfo> iconPacks = pm.queryIntentActivities(launcherTheme, 0);
	    
	    //also include ADW launcher theme packs
	    Intent icsLauncherTheme = new Intent("org.adw.launcher.THEMES");
	    List<ResolveInfo> icsIconPacks = pm.queryIntentActivities(icsLauncherTheme, 0);
	    // The second query's results are appended after the first, so the launcher's own packs are
	    // listed before the ADW ones.
	    iconPacks.addAll(icsIconPacks);
	    
	    entries.add(none);
	    entryValues.add("none");
	    
	    int size = iconPacks.size();
	    for (int i = 0; i < size; i++)
	    {
	    	ResolveInfo ri = iconPacks.get(i);
	    	entries.add(ri.loadLabel(pm).toString());
	    	entryValues.add(ri.activityInfo.packageName);
	    }
		
	    iconpackPref.setEntries(entries.toArray(new String[entries.size()]));
	    iconpackPref.setEntryValues(entryValues.toArray(new String[entryValues.size()]));
	}
    
    /**
     * Wipes every key in the default preferences, not only the ones shown here. commit writes
     * synchronously, so the values are already cleared by the time the restart dialog is offered.
     */
    protected final void resetPreferences()
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor se = settings.edit();
		se.clear();
		se.commit();
		
		showRestartDialog("Restart required", "Your changes won't take effect until you restart LauncherPro. Would you like to restart now?");
	}

	/**
	 * Children are deleted before their directory, because File.delete does not remove a non-empty
	 * directory. Failed deletes are not reported.
	 */
	public final void deleteRecursively(File f)
	{
		if (f.isDirectory()) {
			String[] children = f.list();
            for (int i = 0; i < children.length; i++)
            	deleteRecursively(new File(f, children[i]));
        
            f.delete();
	    }
	    else
	    	f.delete();
	}
	    
	/**
	 * Mirrors a file or directory tree. dst's parent must already exist, since mkdir creates only
	 * one level. Existing files at the destination are overwritten.
	 */
	public final void copyRecursively(File src, File dst) throws IOException
	{
		if (src.isDirectory()) 
		{
	        // Recursion creates each level before it descends, so nested directories get a parent
	        // in top-down order.
	        if (!dst.exists())
	        	dst.mkdir();
	        
	        String[] children = src.list();
		    for (int i = 0; i < children.length; i++)
		        copyRecursively(new File(src, children[i]), new File(dst, children[i]));
		} 
		else
		{
	        // try-with-resources closes both streams even when a read or write throws, and the
	        // IOException still reaches the caller.
	        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst))
	        {
	        	byte[] buf = new byte[1024];
	        	int len;
	        	// read returns -1 at end of stream, so the loop stops there. The 1 KB buffer is
	        	// written only up to len bytes.
	        	while ((len = in.read(buf)) > 0) 
	        		out.write(buf, 0, len);
	        }
	    }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results are dropped for every request code, including the Facebook
		// callback under code 21.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
				// Dock background picked from the gallery. The content URI is resolved to a file
				// path through the DATA column before decoding.
				case 0:
					Uri imageUri = data.getData();
					
					if (imageUri == null)
					{
						Toast.makeText(this, "An error was encountered while trying to open the selected image", Toast.LENGTH_LONG).show();
						return;
					}
					
					String[] filePathColumn = {MediaStore.Images.Media.DATA};
					
					Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
					// A missing cursor, row or column leaves the path null, which reports the error
					// below.
					String imgDecodableString = null;
					if (cursor != null)
					{
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						if (cursor.moveToFirst() && columnIndex >= 0)
							imgDecodableString = cursor.getString(columnIndex);
						cursor.close();
					}
					
					Bitmap originalBitmap = null;
					// An empty or missing path skips decoding. decodeFile returns null on an
					// unreadable file, so that case and any thrown error both reach the null check
					// below.
					if (imgDecodableString != null && !imgDecodableString.equals(""))
					{
						try
						{
							originalBitmap = BitmapFactory.decodeFile(imgDecodableString);
						}
						catch (Exception e)
						{
							//nothing, originalBitmap will be null
						}
					}
					
					if (originalBitmap == null)
					{
						Toast.makeText(this, "An error was encountered while trying to open the selected image", Toast.LENGTH_LONG).show();
						return;
					}
					
					//get display size
					DisplayMetrics metrics = new DisplayMetrics();
				    getWindowManager().getDefaultDisplay().getMetrics(metrics);

					//use the shorter side of the display as the dock width
				    int displayHeight, displayWidth;
				    // Portrait width is the display's shorter side. Height keeps the image's
				    // aspect ratio but is capped at 56dp. Example: a 1080x1920 display, an 800x100
				    // image and density 3 give 100*1080/800 = 135, against a cap of 168, so the
				    // result is 1080x135.
				    if (metrics.heightPixels > metrics.widthPixels)
				    {
				    	displayWidth = metrics.widthPixels;
				    	//cap height to 56dp
				    	displayHeight = (int)Math.min(originalBitmap.getHeight() * displayWidth / originalBitmap.getWidth(), 56.0F * getResources().getDisplayMetrics().density);
				    }
				    else
				    {
				    	// With a landscape or square display the height is the shorter side, so
				    	// the dock is always sized to the short edge.
				    	displayWidth = metrics.heightPixels;
				    	displayHeight = (int)Math.min(originalBitmap.getHeight() * displayWidth / originalBitmap.getWidth(), 56.0F * getResources().getDisplayMetrics().density);
				    }
				    
					Bitmap portraitScaledBitmap = Bitmap.createScaledBitmap(originalBitmap, displayWidth, displayHeight, true);
					
					//prepare rotation for landscape orientation (-90 degrees)
					Matrix matrix = new Matrix();
					// A -90 degree rotation makes the landscape copy displayHeight wide and
					// displayWidth tall.
					matrix.postRotate(-90);
					
					//now perform the rotation
					Bitmap landscapeScaledBitmap = Bitmap.createBitmap(portraitScaledBitmap, 0, 0, displayWidth, displayHeight, matrix, true);
					// Scaling returns the source itself when it already has the dock's size, so the
					// source is freed here only when it is not the portrait image.
					if (originalBitmap != portraitScaledBitmap)
						originalBitmap.recycle();
					
					// Each file is overwritten on every pick.
					try (FileOutputStream portraitOut = openFileOutput("dock_custom_background_portrait.png", MODE_PRIVATE);
						FileOutputStream landscapeOut = openFileOutput("dock_custom_background_landscape.png", MODE_PRIVATE))
					{
						// Quality 100 is ignored for PNG, which is lossless.
						portraitScaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, portraitOut);
						landscapeScaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, landscapeOut);
					}														
					catch (Exception e)
					{
						Toast.makeText(this, "An error was encountered while trying to save the dock image", Toast.LENGTH_LONG).show();
						return;
					}			

					portraitScaledBitmap.recycle();
					landscapeScaledBitmap.recycle();
					
					// setValue persists "custom" without calling the change listener, so the
					// picker is not opened again. This is the only place the value becomes
					// "custom".
					dockBackgroundPreference.setValue("custom");
					break;
				// Request 1 comes from the app list opened by the Twitter app entry; the returned
				// intent is what gets launched.
				case 1:
					SharedPreferences.Editor twitterEditor = this.prefs.edit();
					// The chosen app's intent is stored as an "intent:" URI string.
					twitterEditor.putString(getString(R.string.key_twitter_intent), data.toUri(Intent.URI_INTENT_SCHEME));
					twitterEditor.commit();
					break;
				case 2:
					SharedPreferences.Editor friendsEditor = this.prefs.edit();
					// The Friends app choice is stored the same way as the Twitter one, but under
					// a literal key instead of a string resource.
					friendsEditor.putString("key_friends_intent", data.toUri(Intent.URI_INTENT_SCHEME));
					friendsEditor.commit();
					break;
				// Request 10 is the focused highlight colour and 11 the pressed one. The same code
				// picks both the preference key and the static Launcher field to update.
				case 10:
				case 11:
					// The picker's hex string is saved with its spaces removed.
					String toSave = data.getStringExtra("color").replace(" ", "");
					if (toSave != null)
					{
						SharedPreferences.Editor edit = this.prefs.edit();
						edit.putString(getString(requestCode == 10 ? R.string.key_highlight_color_focused : R.string.key_highlight_color_pressed), toSave);
						edit.commit();
					}
					
					try
					{
						// Parsed as hex, "ED6E00" becomes 0xED6E00. Color.rgb keeps only the RGB
						// parts and makes the colour opaque. Eight hex digits above 7FFFFFFF
						// overflow int and throw; the catch leaves the saved string in place but
						// the live colour unchanged.
						int myColor = Integer.parseInt(toSave, 16);
						if (requestCode == 10)
							Launcher.highlightColor = Color.rgb(Color.red(myColor), Color.green(myColor), Color.blue(myColor));
						else
							Launcher.pressedHighlightColor = Color.rgb(Color.red(myColor), Color.green(myColor), Color.blue(myColor));
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
					break;
				// Request 21 is the Facebook login; its result goes back to the client created by
				// the login tap.
				case 21:
					Log.v("robin", "worksy");
					if (facebook!=null) facebook.authorizeCallback(requestCode, resultCode, data);
					break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preference tree must be inflated first, because every findPreference call below
		// depends on it.
		addPreferencesFromResource(R.xml.preferences);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Runs the license check only while the shared static flag is false, so a positive result
		// is cached for later visits. All three stored fields must be non-empty; the email and
		// transaction id are joined with a fixed separator and checked against the stored key.
		if (!Launcher.licensed)
		{
			String licEmail = prefs.getString(getString(R.string.key_lpp_email), "");
			String licTxn = prefs.getString(getString(R.string.key_lpp_txn_id), "");
			String licKey = prefs.getString(getString(R.string.key_lpp_verify), "");
			
			if (licEmail.equals("") || licTxn.equals("") || licKey.equals(""))
				Launcher.licensed = false;
			else
				Launcher.licensed = Launcher.verifyLicense(licEmail + "MEETS" + licTxn, licKey);
		}
		
		buyPreference = findPreference(getString(R.string.key_lpp_buy));
		unlockPreference = findPreference(getString(R.string.key_lpp_unlock));
		
		// Licensed users do not see the buy and unlock entries.
		if (Launcher.licensed)
		{
			PreferenceCategory aboutCategory = (PreferenceCategory) findPreference(getString(R.string.key_about));
			aboutCategory.removePreference(unlockPreference);
			aboutCategory.removePreference(buyPreference);
		}
		
		launcherVersionPreference = findPreference(getString(R.string.key_launcher_version));
		// The title depends on the license state: licensed builds show a "based on" title, the
		// others show the plain name with the version string.
		launcherVersionPreference.setTitle(Launcher.licensed ? "Based on LauncherPro 0.8.6" + getString(R.string.version_number) : "LauncherPro " + getString(R.string.version_number));
		
		hideDrawerAppsPreference = findPreference(getString(R.string.key_hide_drawer_apps));
		screenNumberPreference = (ListPreference) findPreference(getString(R.string.key_screen_number));
		screenNumberPreference.setOnPreferenceChangeListener(this);
		// Both the summary and the default-screen choices come from the stored screen count, which
		// is "4" when unset. A count of 5 offers defaults 1 to 5.
		String prefKeyScreenNumber = prefs.getString(getString(R.string.key_screen_number), "4");
		screenNumberPreference.setSummary("Current: " + prefKeyScreenNumber);

		CharSequence[] screens = buildNumberEntries(prefKeyScreenNumber);
		defaultScreenPreference = (ListPreference) findPreference(getString(R.string.key_default_screen));
		defaultScreenPreference.setOnPreferenceChangeListener(this);
		defaultScreenPreference.setEntries(screens);
		defaultScreenPreference.setEntryValues(screens);
		defaultScreenPreference.setSummary("Current: " + defaultScreenPreference.getValue());

		gridColumnsPreference = (ListPreference) findPreference(getString(R.string.key_homescreen_grid_columns));
		gridColumnsPreference.setOnPreferenceChangeListener(this);
		gridRowsPreference = (ListPreference) findPreference(getString(R.string.key_homescreen_grid_rows));
		gridRowsPreference.setOnPreferenceChangeListener(this);
		gridAutofitPreference = findPreference(getString(R.string.key_homescreen_grid_autofit));
		
		restartLauncherPreference = findPreference(getString(R.string.key_launcher_restart));
		backupPreference = findPreference(getString(R.string.key_launcher_backup));
		restoreBackupPreference = findPreference(getString(R.string.key_launcher_restore_backup));
		restorePreference = findPreference(getString(R.string.key_launcher_restore));
		dockBackgroundPreference = (ListPreference) findPreference(getString(R.string.key_dock_background));
		dockBackgroundPreference.setOnPreferenceChangeListener(this);
		hideLabelsPreference = findPreference(getString(R.string.key_hide_labels));
		gridRowsCheckPreference = (CheckBoxPreference) findPreference(getString(R.string.key_grid_rows));
		gridRowsCheckPreference.setOnPreferenceChangeListener(this);
		stretch4WidgetsPreference = findPreference(getString(R.string.key_stretch_4_widgets));
		// Stretching 4-column widgets is offered only while the grid-rows checkbox is on;
		// onPreferenceChange keeps the same rule.
		if (gridRowsCheckPreference.isChecked())
			stretch4WidgetsPreference.setEnabled(true);
		else
			stretch4WidgetsPreference.setEnabled(false);
		drawer3dPreference = findPreference(getString(R.string.key_drawer_3d_enabled));
		hqScrollingPreference = findPreference(getString(R.string.key_hq_scrolling));
		scrollingWidgetsPreference = findPreference(getString(R.string.key_scrolling_widgets));
		keepInMemoryPreference = findPreference(getString(R.string.key_keep_in_memory));
		
		dockNumberPreference = (ListPreference) findPreference(getString(R.string.key_dock_number));
		dockNumberPreference.setOnPreferenceChangeListener(this);
		dockLoopingPreference = findPreference(getString(R.string.key_dock_looping));
		// Looping needs more than one dock. This only disables the entry; onPreferenceChange turns
		// it back on when the count changes.
		if (dockNumberPreference.getValue().equals("1"))
			dockLoopingPreference.setEnabled(false);
		
		memoryPresetPreference = (ListPreference) findPreference(getString(R.string.key_memory_preset));
		memoryPresetPreference.setOnPreferenceChangeListener(this);
		enableScrollingCachePreference = (CheckBoxPreference) findPreference(getString(R.string.key_enable_scrolling_cache));
		enableScrollingCachePreference.setOnPreferenceChangeListener(this);
		scrollingCacheTypePreference = (ListPreference) findPreference(getString(R.string.key_scrolling_cache_type));
		scrollingCacheTypePreference.setOnPreferenceChangeListener(this);
		cacheAsNeededPreference = (CheckBoxPreference) findPreference(getString(R.string.key_cache_as_needed));
		clearCachesOnStopPreference = (CheckBoxPreference) findPreference(getString(R.string.key_clear_caches_on_stop));
		preventFcsPreference = (CheckBoxPreference) findPreference(getString(R.string.key_prevent_fcs));
		
		// All cache options depend on the scrolling cache being on. "Cache as needed" is off for
		// the "light" type as well. The same rules are repeated in onPreferenceChange, so both
		// places must stay in step.
		if (enableScrollingCachePreference.isChecked())
		{
			scrollingCacheTypePreference.setEnabled(true);
			if (scrollingCacheTypePreference.getValue().equals("light"))
				cacheAsNeededPreference.setEnabled(false);
			else
				cacheAsNeededPreference.setEnabled(true);
			clearCachesOnStopPreference.setEnabled(true);
			preventFcsPreference.setEnabled(true);
		}
		else
		{
			scrollingCacheTypePreference.setEnabled(false);
			cacheAsNeededPreference.setEnabled(false);
			clearCachesOnStopPreference.setEnabled(false);
			preventFcsPreference.setEnabled(false);
		}
		
		focusedColorPreference = findPreference(getString(R.string.key_highlight_color_focused));
		pressedColorPreference = findPreference(getString(R.string.key_highlight_color_pressed));
		
		// Without a license the whole widget settings entry is taken off the root screen.
		if (!Launcher.licensed)
		{
			PreferenceScreen rootPref = (PreferenceScreen) findPreference("pref_root");
			Preference lpWidgetPreference = findPreference(getString(R.string.key_lpwidget_settings));
			rootPref.removePreference(lpWidgetPreference);
		}
		
		bookmarkGetThumbnailsPreference = findPreference(getString(R.string.key_bookmark_get_thumbnails));
		bookmarkUpdateThumbnailsPreference = findPreference(getString(R.string.key_bookmark_update_thumbnails));
		calendarWeekMondayPreference = findPreference(getString(R.string.key_calendar_week_monday));
		twitterLoginPreference = findPreference(getString(R.string.key_twitter_login));
		twitterAppPreference = findPreference(getString(R.string.key_twitter_app));
		twitterClearPreference = findPreference(getString(R.string.key_twitter_clear));
		facebookLoginPreference = findPreference(getString(R.string.key_facebook_login));
		facebookClearPreference = findPreference(getString(R.string.key_facebook_clear));
		friendsAppPreference = findPreference(getString(R.string.key_friends_app));
		
		// Skin lists are filled only for licensed users, but the icon-pack list is filled for
		// everyone.
		if (Launcher.licensed)
			populateSkinPreferences();
		populateIconPackPreferences();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		
		Uri uri = intent.getData();
		// Handles the callback URI the Twitter sign-in flow returns to. Any other new intent is
		// ignored.
		if (uri != null && uri.toString().startsWith("launcherpro://twitauth"))
		{
			String verifier = uri.getQueryParameter("oauth_verifier");
			// The token exchange is a network call, so it runs on its own thread. Toasts go back
			// to the main thread.
			new Thread(() -> {
			try {
				
				RequestToken requestToken;
				Twitter twitter = new TwitterFactory().getInstance();
		        twitter.setOAuthConsumer(TwitterProvider.CONSUMER_KEY, TwitterProvider.CONSUMER_SECRET);
		        
		        SharedPreferences twitterPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		        // Rebuilds the request token from the token and secret saved in default
		        // preferences under these keys. The verifier from the callback is then exchanged
		        // for a long-lived access token.
		        requestToken = new RequestToken(twitterPrefs.getString("twitter_requestToken", ""), twitterPrefs.getString("twitter_requestTokenSecret", ""));
		        AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);

		        if (accessToken != null)
		        {
		        	// The access token and secret are kept under fixed keys in the default
		        	// preferences.
		        	SharedPreferences.Editor e = twitterPrefs.edit();
		        	e.putString("twitter_accessToken", accessToken.getToken());
		        	e.putString("twitter_accessTokenSecret", accessToken.getTokenSecret());
		        	e.commit();
		        	
		        	runOnUiThread(() -> Toast.makeText(this, "Twitter authentication was completed successfully.", Toast.LENGTH_LONG).show());

		        	//clear tweets, reload tweets, and restart the update service
		        	ContentResolver res = getContentResolver();
		        	// The "1=1" selection matches every row, so all cached tweets are deleted.
		        	// Observers of both tweet and friend data are then told to reload, and the
		        	// update service is started with its flag set to true.
		        	res.delete(com.nordavik.lpsense.twitterwidget.Tweets.CONTENT_URI, "1=1", null);
		        	res.notifyChange(com.nordavik.lpsense.twitterwidget.Tweets.CONTENT_URI, null);
		        	res.notifyChange(FriendsUpdateService.FRIENDS_URI, null);
		        	startService(FriendsUpdateService.createIntent(this, true));
		        }
		        else
		        	runOnUiThread(() -> Toast.makeText(this, "An unknown error occured while trying to verify your Twitter account.", Toast.LENGTH_LONG).show()); 
		    }
		    catch (Exception e) {
		    	e.printStackTrace();
		    	// The thrown exception's message is shown as it is, which may be null for some
		    	// exceptions.
		    	runOnUiThread(() -> Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show()); 
		    }
			}).start();
		}
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
		// Changing the screen count pulls the default screen down if it would fall outside the new
		// range, then rebuilds its choices. Example: a count going from 5 to 3 with default 4
		// gives default 3 and choices 1 to 3.
		if (preference == screenNumberPreference)
		{
			preference.setSummary("Current: " + newValue);

			try 
			{
				String newVal = (String)newValue;
				int newValInt = Integer.parseInt(newVal);
				int defaultVal = Integer.parseInt(defaultScreenPreference.getValue());
				if (newValInt < defaultVal)
				{
					defaultScreenPreference.setValue(newVal);
					defaultScreenPreference.setSummary("Current: " + newVal);
				}
				
				CharSequence[] screens = buildNumberEntries(newVal);
				defaultScreenPreference.setEntries(screens);
				defaultScreenPreference.setEntryValues(screens);
			} 
			catch (Exception e) {}
			
			showRestartDialog("Restart required", "Your changes won't take effect until you restart LauncherPro. Would you like to restart now?");
		}
		else if (preference == defaultScreenPreference)
		{
			preference.setSummary("Current: " + newValue);
			showRestartDialog("Restart required", "Your changes won't take effect until you restart LauncherPro. Would you like to restart now?");
		}
		else if (preference == dockNumberPreference)
		{
			// Mirrors the onCreate rule, but here looping is also enabled again for any count
			// other than "1".
			if (newValue.equals("1"))
				dockLoopingPreference.setEnabled(false);
			else
				dockLoopingPreference.setEnabled(true);
			showRestartDialog("Restart required", "Your changes won't take effect until you restart LauncherPro. Would you like to restart now?");
		}
		else if (preference == memoryPresetPreference)
		{
			String preset = (String)newValue;
			if (preset.equals("high"))
			{
				enableScrollingCachePreference.setChecked(true);
				scrollingCacheTypePreference.setEnabled(true);
				scrollingCacheTypePreference.setValue("normal");
				cacheAsNeededPreference.setEnabled(true);
				cacheAsNeededPreference.setChecked(false);
				clearCachesOnStopPreference.setEnabled(true);
				clearCachesOnStopPreference.setChecked(false);
				preventFcsPreference.setEnabled(true);
				preventFcsPreference.setChecked(false);
			}
			else if (preset.equals("medium"))
			{
				enableScrollingCachePreference.setChecked(true);
				scrollingCacheTypePreference.setEnabled(true);
				scrollingCacheTypePreference.setValue("normal");
				cacheAsNeededPreference.setEnabled(true);
				cacheAsNeededPreference.setChecked(true);
				clearCachesOnStopPreference.setEnabled(true);
				clearCachesOnStopPreference.setChecked(false);
				preventFcsPreference.setEnabled(true);
				preventFcsPreference.setChecked(true);
			}
			else if (preset.equals("moderate"))
			{
				enableScrollingCachePreference.setChecked(true);
				scrollingCacheTypePreference.setEnabled(true);
				scrollingCacheTypePreference.setValue("normal");
				cacheAsNeededPreference.setEnabled(true);
				cacheAsNeededPreference.setChecked(true);
				clearCachesOnStopPreference.setEnabled(true);
				clearCachesOnStopPreference.setChecked(true);
				preventFcsPreference.setEnabled(true);
				preventFcsPreference.setChecked(true);
			}
			else if (preset.equals("light"))
			{
				enableScrollingCachePreference.setChecked(true);
				scrollingCacheTypePreference.setEnabled(true);
				scrollingCacheTypePreference.setValue("compressed");
				cacheAsNeededPreference.setEnabled(true);
				cacheAsNeededPreference.setChecked(true);
				clearCachesOnStopPreference.setEnabled(true);
				clearCachesOnStopPreference.setChecked(false);
				preventFcsPreference.setEnabled(true);
				preventFcsPreference.setChecked(true);
			}
			else if (preset.equals("low"))
			{
				// "low" selects the light cache type and disables "cache as needed", which keeps
				// the rule that light never allows it.
				enableScrollingCachePreference.setChecked(true);
				scrollingCacheTypePreference.setEnabled(true);
				scrollingCacheTypePreference.setValue("light");
				cacheAsNeededPreference.setEnabled(false);
				clearCachesOnStopPreference.setEnabled(true);
				clearCachesOnStopPreference.setChecked(false);
				preventFcsPreference.setEnabled(true);
				preventFcsPreference.setChecked(false);
			}
			else if (preset.equals("very_low"))
			{
				// "very_low" turns the cache off and disables the dependent options, leaving their
				// checked values as they were.
				enableScrollingCachePreference.setChecked(false);
				scrollingCacheTypePreference.setEnabled(false);
				cacheAsNeededPreference.setEnabled(false);
				clearCachesOnStopPreference.setEnabled(false);
				preventFcsPreference.setEnabled(false);
			}
		}
		else if (preference == enableScrollingCachePreference)
		{
			// The same enable rules as in onCreate, applied to the incoming value because the
			// stored value has not changed yet.
			if (((Boolean)newValue).booleanValue() == true)
			{
				scrollingCacheTypePreference.setEnabled(true);
				if (scrollingCacheTypePreference.getValue().equals("light"))
					cacheAsNeededPreference.setEnabled(false);
				else
					cacheAsNeededPreference.setEnabled(true);
				clearCachesOnStopPreference.setEnabled(true);
				preventFcsPreference.setEnabled(true);
			}
			else
			{
				scrollingCacheTypePreference.setEnabled(false);
				cacheAsNeededPreference.setEnabled(false);
				clearCachesOnStopPreference.setEnabled(false);
				preventFcsPreference.setEnabled(false);
			}
		}
		else if (preference == scrollingCacheTypePreference)
		{
			String type = (String)newValue;
			if (type.equals("light"))
				cacheAsNeededPreference.setEnabled(false);
			else
				cacheAsNeededPreference.setEnabled(true);
		}
		else if (preference == dockBackgroundPreference)
		{
			// Choosing "custom" opens the gallery instead of saving. Any other dock background
			// value falls through and is saved straight away.
			if (newValue.equals("custom"))
			{
				Intent photoPicker = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				
				try
				{
					startActivityForResult(photoPicker, 0);
				}
				catch (ActivityNotFoundException e)
				{
					Toast.makeText(this, R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
				}
				// onActivityResult stores "custom" once the image is saved.
				return false;
			}
		}
		else if (preference == gridRowsCheckPreference)
		{
			// newValue is a Boolean here, so equals(true) compares against the autoboxed TRUE.
			if (newValue.equals(true))
				stretch4WidgetsPreference.setEnabled(true);
			else
				stretch4WidgetsPreference.setEnabled(false);
		}
		else if (preference == gridColumnsPreference)
		{
			showRestartDialog("Restart required", "Your changes won't take effect until you restart LauncherPro. Would you like to restart now?");
		}
		else if (preference == gridRowsPreference)
		{
			showRestartDialog("Restart required", "Your changes won't take effect until you restart LauncherPro. Would you like to restart now?");
		}
		
		// True for all but a custom dock background, so the value is persisted even when a dialog
		// follows.
		return true;
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
				
		// Every branch falls through to super, so checkbox and nested-screen entries still get
		// their default tap handling.
		if (preference == restartLauncherPreference)
		{
			showRestartDialog("Confirm", "LauncherPro will now exit. To restart it, please press the home button on your phone. Would you like to proceed?");
		}
		else if (preference == restorePreference)
		{
			// Uses the shared restore-defaults listeners. The message warns that docked shortcuts
			// are reset as well.
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	        dialog.setTitle("Confirm")
	                        .setMessage("Restoring the default preferences will also reset all docked shortcuts back to default. Would you like to proceed?")
				            .setPositiveButton("Yes", restoreDefaultsYesListener)
		                    .setNegativeButton("No", restoreDefaultsNoListener)
		                    .show();
		} 
		else if (preference == launcherVersionPreference) 
		{
			//open the project website in the browser
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.homescreen.example/")));
		} 
		else if (preference == hideLabelsPreference) 
		{
			showRestartDialog("Restart required", "Your changes won't take effect until you restart LauncherPro. Would you like to restart now?");
		} 
		else if (preference == gridRowsCheckPreference) 
		{
			showRestartDialog("Restart required", "Your changes won't take effect until you restart LauncherPro. Would you like to restart now?");
		} 
		else if (preference == stretch4WidgetsPreference) 
		{
			showRestartDialog("Restart required", "Your changes won't take effect until you restart LauncherPro. Would you like to restart now?");
		} 
		else if (preference == drawer3dPreference) 
		{
			showRestartDialog("Restart required", "Your changes won't take effect until you restart LauncherPro. Would you like to restart now?");
		} 
		else if (preference == hqScrollingPreference) 
		{
			showRestartDialog("Restart required", "Your changes won't take effect until you restart LauncherPro. Would you like to restart now?");
		} 
		else if (preference == scrollingWidgetsPreference) 
		{
			showRestartDialog("Restart required", "Your changes won't take effect until you restart LauncherPro. Would you like to restart now?");
		} 
		else if (preference == keepInMemoryPreference) 
		{
			showRestartDialog("Restart required", "Your changes won't take effect until you restart LauncherPro. Would you like to restart now?");
		} 
		else if (preference == backupPreference)
		{
			// Backup and restore dialogs cannot be dismissed by tapping outside or pressing back;
			// a button has to be chosen. Each gets a fresh listener that is given this activity
			// twice.
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	        dialog.setTitle("WARNING")
	                        .setMessage("Due to limitations in the Android system, homescreen widgets cannot be backed up. When restored," + 
	                            "widgets will need to be manually re-added to your homescreens.\n\nWould you like to continue?")
	                        .setCancelable(false)
				            .setPositiveButton("Yes", new BackupClickListener(this, this))
		                    .setNegativeButton("No", new CancelClickListener(this));
	        dialog.create().show();
		}
		else if (preference == restoreBackupPreference)
		{
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	        dialog.setTitle("WARNING")
	                        .setMessage("Your settings and everything on your homescreens will be replaced with those from the backup.\n\nAre you sure you want to continue?")
	                        .setCancelable(false)
				            .setPositiveButton("Yes", new RestoreClickListener(this, this))
		                    .setNegativeButton("No", new CancelClickListener(this));
	        dialog.create().show();
		}
		else if (preference == unlockPreference)
		{
			Intent intent = new Intent(this, UnlockPlusActivity.class);
			startActivity(intent);
		}
		else if (preference == buyPreference)
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.unlocker")));
		}
		else if (preference == focusedColorPreference)
		{
			Intent intent = new Intent(this, ColorPickerActivity.class);
			// The picker is seeded with the stored colour, or a fixed hex default. Its answer
			// comes back as request 10; the pressed colour below uses 11.
			intent.putExtra("color", prefs.getString(getString(R.string.key_highlight_color_focused), "ED6E00"));
			startActivityForResult(intent, 10);
		}
		else if (preference == pressedColorPreference)
		{
			Intent intent = new Intent(this, ColorPickerActivity.class);
			intent.putExtra("color", prefs.getString(getString(R.string.key_highlight_color_pressed), "EAA300"));
			startActivityForResult(intent, 11);
		}
		else if (preference == hideDrawerAppsPreference)
		{
			Intent intent = new Intent(this, ExcludeActivity.class);
			startActivity(intent);
		}
		else if (preference == bookmarkGetThumbnailsPreference)
		{
			// The same thumbnail activity serves both entries; the boolean "update" extra tells a
			// first fetch apart from a refresh.
			startActivity(new Intent(this, ThumbnailMaker.class).putExtra("update", false));
		}
		else if (preference == bookmarkUpdateThumbnailsPreference)
		{
			startActivity(new Intent(this, ThumbnailMaker.class).putExtra("update", true));
		}
		
		else if (preference == calendarWeekMondayPreference) 
		{
			showRestartDialog("Restart required", "Your changes won't take effect until you restart LauncherPro. Would you like to restart now?");
		} 
		else if (preference == twitterLoginPreference) 
		{
			Toast.makeText(this, "Starting Twitter authentication...", Toast.LENGTH_SHORT).show();
			// The toast is shown on the main thread first, then the sign-in runnable starts on its
			// own thread. The flow finishes later in onNewIntent.
			new Thread(new TwitterAuthRunnable(this)).start();
		} 
		else if (preference == twitterAppPreference) 
		{
			// Request codes 1 and 2 route the chosen app to the Twitter or Friends key in
			// onActivityResult.
			startActivityForResult(new Intent(this, AppList.class), 1);
		} 
		else if (preference == twitterClearPreference) 
		{
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	        dialog.setTitle("Warning")
	                        .setMessage("This will permanently remove all the cached Twitter data from LauncherPro. Would you like to continue?")
	                        .setCancelable(false)
				            .setPositiveButton("Yes", new TwitterClearYesListener(this))
		                    .setNegativeButton("No", new CancelClickListener(this));
	        dialog.create().show();
		}
		else if (preference == friendsAppPreference)
		{
			startActivityForResult(new Intent(this, AppList.class), 2);
		}
		else if (preference == facebookLoginPreference)
		{	
			// A new client is built on every tap, and any earlier session is logged out first.
			// Logout errors are only logged, so authorization still goes ahead.
			facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
			
			try
			{
				facebook.logout(this);
			}
			catch (Exception e)
			{ 
				Log.v("robin", "error:" + e.getMessage());
			}
			
			// The client is kept in the field so that the request-code-21 result can be passed
			// back to it through authorizeCallback.
			facebook.authorize(this, new String[]{"publish_stream", "read_stream", "offline_access"}, new FacebookLoginListener(this, facebook));
		}
		else if (preference == facebookClearPreference)
		{
			// Works like the Twitter clear dialog: it cannot be dismissed without a choice, and
			// the data is removed only through the Yes listener.
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	        dialog.setTitle("Warning")
	                        .setMessage("This will permanently remove all the cached Facebook data from LauncherPro. Would you like to continue?")
	                        .setCancelable(false)
				            .setPositiveButton("Yes", new FacebookClearYesListener(this))
		                    .setNegativeButton("No", new CancelClickListener(this));
	        dialog.create().show();
		}
		else if (preference == gridAutofitPreference)
		{
			showRestartDialog("Restart required", "Your changes won't take effect until you restart LauncherPro. Would you like to restart now?");
		} 
		
		// super's result is returned for every entry, including the ones handled above.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
}
