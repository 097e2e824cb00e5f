/*
 * Adds lifecycle checks to Fragment for callbacks that may arrive after the screen has gone.
 */
package android.support.v4.app;

/**
 * The app's own base fragment, kept in the support package beside Fragment.
 */
public class BaseFragment extends Fragment {

    /**
     * True between onResume and onPause, so that late network callbacks can tell whether the
     * fragment still shows.
     */
    public boolean isInResumedState() {
        // Reads Fragment's package-private mState and RESUMED, which is why the class sits in this
        // package.
        return mState >= RESUMED;
    }

    /**
     * True while the fragment has its view (from onCreateView to onDestroyView), so that late
     * callbacks can tell whether the views they fill still exist.
     */
    public boolean isViewCreated() {
        return getView() != null;
    }
}
