// Stand-in for the Android support library's LinearLayoutManager: one item per row in the
// RecyclerView stand-in, with a scroll state plain enough for Gson. Written from this app's callers.
package android.support.v7.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }

    /** Saves the first visible position. */
    @Override
    public Parcelable c() {
        SavedState state = new SavedState();
        // No offset is saved, unlike the library, so a restore puts this position's row at the
        // top.
        state.anchorPosition = firstVisiblePosition();
        return state;
    }

    /** Scrolls back to the saved first visible position. */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof SavedState) e(((SavedState) state).anchorPosition);
    }

    public static class SavedState implements Parcelable {
        public int anchorPosition;

        public SavedState() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(anchorPosition);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                SavedState state = new SavedState();
                state.anchorPosition = in.readInt();
                return state;
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
