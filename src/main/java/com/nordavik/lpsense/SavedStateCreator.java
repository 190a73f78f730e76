/*
 * A Parcelable creator that rebuilds Workspace.SavedState from a parcel and creates arrays of that
 * type.
 */
package com.nordavik.lpsense;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new Workspace.SavedState(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Workspace.SavedState[size];
    }
}
