/*
 * Parcelable saved state for a scroll view that carries one extra int, the scroll position, after
 * the superclass's state. writeToParcel appends it and the Parcel constructor reads it back in the
 * same order. The Parcelable constructor wraps the parent's state and leaves scrollPosition at 0
 * until the caller sets it.
 */
package widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class ScrollViewSavedState extends View.BaseSavedState {
    /**
     * Android uses CREATOR to rebuild instances from a Parcel, so it has to stay public and
     * static.
     */
    public static final Parcelable.Creator<ScrollViewSavedState> CREATOR = new Parcelable.Creator<ScrollViewSavedState>() {
        @Override public ScrollViewSavedState createFromParcel(Parcel in) { return new ScrollViewSavedState(in); }
        @Override public ScrollViewSavedState[] newArray(int size) { return new ScrollViewSavedState[size]; }
    };
    public int scrollPosition;

    public ScrollViewSavedState(Parcel parcel) {
        super(parcel);
        this.scrollPosition = parcel.readInt();
    }

    @Override
    public final String toString() {
        return "HorizontalScrollView.SavedState{" + Integer.toHexString(System.identityHashCode(this))
                + " scrollPosition=" + this.scrollPosition + "}";
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.scrollPosition);
    }

    public ScrollViewSavedState(Parcelable parcelable) {
        super(parcelable);
    }
}
