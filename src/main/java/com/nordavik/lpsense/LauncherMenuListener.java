/*
 * Handles the menu that picks what a dock swipe does for the slot in Launcher.editingDockIndex.
 * Most choices store a fixed internal action intent at once through setDockSwipeIntent. Two
 * choices start an activity for a result, with request code 14 or 15. Choice 3 opens a further
 * dialog. Every click or cancel closes dialog 0xA and tells the workspace that the dialog has
 * closed.
 */
package com.nordavik.lpsense;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

final class LauncherMenuListener
implements DialogInterface.OnCancelListener,
DialogInterface.OnClickListener,
DialogInterface.OnDismissListener {
   final Launcher launcher;

   LauncherMenuListener(Launcher launcher) {
      this.launcher = launcher;
   }

   /**
    * onDismiss also calls onDialogClosed, so one close can notify the workspace twice.
    * onDialogClosed must handle repeated calls.
    */
   private void dismissMenu() {
      this.launcher.workspace.onDialogClosed();
      this.launcher.dismissDialog(0xA);
   }

   public final void onCancel(DialogInterface dialog) {
      // Only the cancel path clears dialogShowing. The click path closes the menu without touching
      // that flag.
      this.launcher.dialogShowing = false;
      this.dismissMenu();
   }

   public final void onClick(DialogInterface dialog, int which) {
      // The menu closes before the choice is handled, for every value of which, including ones
      // that match no case.
      this.dismissMenu();
      Intent intent;
      switch(which) {
      // Index 0 stores a do-nothing action, which replaces whatever this swipe did before.
      case 0:
         intent = new Intent();
         intent.setAction("com.nordavik.lpsense.intent.action.DO_NOTHING");
         this.launcher.setDockSwipeIntent(Launcher.editingDockIndex, intent);
         return;
      // The chosen app is not stored here. It comes back through the launcher's activity result
      // under request code 14.
      case 1:
         Intent appListIntent = new Intent(this.launcher, AppList.class);
         this.launcher.startActivityForResult(appListIntent, 14);
         return;
      // Starts the system activity picker over shortcut creators. The NAME and ICON_RESOURCE lists
      // add one extra entry, this app's own shortcut group with its icon. The pick returns under
      // request code 15.
      case 2:
         Bundle extras = new Bundle();
         ArrayList names = new ArrayList();
         names.add(this.launcher.getString(R.string.group_lpshortcuts));
         extras.putStringArrayList("android.intent.extra.shortcut.NAME", names);
         ArrayList icons = new ArrayList();
         icons.add(Intent.ShortcutIconResource.fromContext(this.launcher, R.drawable.icon));
         extras.putParcelableArrayList("android.intent.extra.shortcut.ICON_RESOURCE", icons);
         intent = new Intent("android.intent.action.PICK_ACTIVITY");
         intent.putExtra("android.intent.extra.INTENT", new Intent("android.intent.action.CREATE_SHORTCUT"));
         intent.putExtra("android.intent.extra.TITLE", this.launcher.getString(R.string.title_select_shortcut));
         intent.putExtras(extras);
         this.launcher.startActivityForResult(intent, 15);
         return;
      // Without a licence, the pro-feature dialog is shown in place of the action picker.
      case 3:
         if(Launcher.licensed) {
            this.launcher.showProActionPicker();
            return;
         }

         this.launcher.showProFeatureDialog();
         return;
      // Indices 4 to 7 each store their own fixed internal action in the same way as index 0.
      case 4:
         intent = new Intent();
         intent.setAction("com.nordavik.lpsense.intent.action.SHOW_PREVIEWS");
         this.launcher.setDockSwipeIntent(Launcher.editingDockIndex, intent);
         return;
      case 5:
         intent = new Intent();
         intent.setAction("com.nordavik.lpsense.intent.action.APP_DRAWER");
         this.launcher.setDockSwipeIntent(Launcher.editingDockIndex, intent);
         return;
      case 6:
         intent = new Intent();
         intent.setAction("com.nordavik.lpsense.intent.action.NOTIFICATIONS");
         this.launcher.setDockSwipeIntent(Launcher.editingDockIndex, intent);
         return;
      case 7:
         intent = new Intent();
         intent.setAction("com.nordavik.lpsense.intent.action.STATUS_BAR");
         this.launcher.setDockSwipeIntent(Launcher.editingDockIndex, intent);
         return;
      // Any other index does nothing beyond the dismissal already done above.
      default:
      }
   }

   public final void onDismiss(DialogInterface dialog) {
      this.launcher.workspace.onDialogClosed();
   }
}
