/*
 * Holds a row of vertical LinearLayout screens and shows exactly one of them by making the others
 * GONE. setScreens builds the screens and picks the current one, and addToScreen fills them.
 * setCurrentScreen is the single place the index is clamped and visibility applied, including
 * after a state restore. Every screen is measured and laid out to the workspace's full size at the
 * same origin, so switching screens is only a visibility change. Touches are intercepted whenever
 * the view is disabled.
 */
package com.nordavik.lpsense;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The home screens, one shown at a time. While a launcher dialog is over it, it takes no touches.
 */
public final class Workspace extends ViewGroup {
    /**
     * Index of the visible screen, kept within 0 to childCount-1, or 0 when there are no screens.
     */
    private int currentScreen;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    final void setScreens(int count, int current) {
        // Old screens and everything added to them are dropped, so views must be added again after
        // each call.
        removeAllViews();
        for (int i = 0; i < count; i++) {
            LinearLayout screen = new LinearLayout(getContext());
            screen.setOrientation(LinearLayout.VERTICAL);
            addView(screen);
        }
        // Applied after the screens exist so the clamp uses the new count: setScreens(3, 5) shows
        // screen 2.
        setCurrentScreen(current);
    }

    final int getCurrentScreen() {
        return currentScreen;
    }

    final void setCurrentScreen(int screen) {
        // Clamps into range: with 3 screens, -1 becomes 0 and 7 becomes 2. With no screens, min
        // gives -1 and max lifts it to 0.
        currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setVisibility(i == currentScreen ? VISIBLE : GONE);
    }

    /**
     * Uses the same clamp. It needs setScreens to have made at least one screen, because with none
     * getChildAt(0) is null.
     */
    final void addToScreen(int screen, View view) {
        ((ViewGroup) getChildAt(Math.max(0, Math.min(screen, getChildCount() - 1)))).addView(view);
    }

    final void onDialogClosed() {
        // Turns touch handling back on; while the view is disabled, onInterceptTouchEvent takes
        // every gesture away from the screens.
        setEnabled(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true while disabled claims the gesture for the workspace itself, so no child
        // screen sees it.
        return !isEnabled();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child gets the workspace's own measured size as an exact spec, so every screen
        // fills it whatever its content.
        measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // All screens are stacked at the same origin; only the VISIBLE one is drawn.
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).layout(0, 0, right - left, bottom - top);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        // Only the screen index goes into the saved state; the screens and their views are not
        // saved.
        state.currentScreen = currentScreen;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        // Goes through setCurrentScreen so that an index saved with more screens is clamped to the
        // count present now.
        setCurrentScreen(saved.currentScreen);
    }

    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator CREATOR = new SavedStateCreator();
        int currentScreen;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            currentScreen = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Written after the super state, matching the Parcel constructor, which reads the
            // super state first and then this int.
            out.writeInt(currentScreen);
        }
    }
}
