/*
 * Builds and handles dialog 0xB, which lists popup types for a dock swipe. createDialog sets
 * dialogShowing, fills an AlertDialog from a LabelIconAdapter over Launcher.POPUP_ITEMS, and
 * registers this object as its click, cancel and dismiss listener. A click stores the matching
 * popup action for Launcher.editingDockIndex, clears the flag and closes the menu. A cancel does
 * the same but sets no intent.
 */
package com.nordavik.lpsense;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

final class PopupMenuDialog implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
   private LabelIconAdapter adapter;
   private Launcher launcher;

   PopupMenuDialog(Launcher launcher) {
      this.launcher = launcher;
   }

   private void dismissMenu() {
      this.launcher.workspace.onDialogClosed();
      this.launcher.dismissDialog(0xB);
   }

   /**
    * dialogShowing turns true here, before the dialog exists, and stays true until a click or a
    * cancel clears it.
    */
   final Dialog createDialog() {
      this.launcher.dialogShowing = true;
      this.adapter = new LabelIconAdapter(this.launcher, Launcher.POPUP_ITEMS);
      AlertDialog.Builder builder = new AlertDialog.Builder(this.launcher);
      builder.setTitle(this.launcher.getString(R.string.menu_item_popups));
      builder.setAdapter(this.adapter, this);
      builder.setInverseBackgroundForced(true);
      Dialog dialog = builder.create();
      dialog.setOnCancelListener(this);
      dialog.setOnDismissListener(this);
      return dialog;
   }

   public final void onCancel(DialogInterface dialog) {
      this.launcher.dialogShowing = false;
      this.dismissMenu();
   }

   public final void onClick(DialogInterface dialog, int which) {
      // One intent is built for every index. Only its action changes with the choice.
      Intent intent = new Intent();
      switch(which) {
      case 0:
         intent.setAction("com.nordavik.lpsense.intent.action.POPUP_MISSED_CALLS");
         this.launcher.setDockSwipeIntent(Launcher.editingDockIndex, intent);
         break;
      case 1:
         intent.setAction("com.nordavik.lpsense.intent.action.POPUP_UNREAD_SMS");
         this.launcher.setDockSwipeIntent(Launcher.editingDockIndex, intent);
         break;
      case 2:
         intent.setAction("com.nordavik.lpsense.intent.action.POPUP_BOOKMARKS");
         this.launcher.setDockSwipeIntent(Launcher.editingDockIndex, intent);
         break;
      // Case 3 falls into default, which only breaks, so it ends the same way as the other cases.
      case 3:
         intent.setAction("com.nordavik.lpsense.intent.action.POPUP_RECENT_APPS");
         this.launcher.setDockSwipeIntent(Launcher.editingDockIndex, intent);
      default:
         break;
      }
      // Reached for every index, including ones outside 0 to 3. Those close the menu without
      // changing the swipe.
      this.launcher.dialogShowing = false;
      this.dismissMenu();
   }

   public final void onDismiss(DialogInterface dialog) {
      this.launcher.workspace.onDialogClosed();
   }
}
