package app.common.ui.fragment;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: a handler on the main thread and a hook for when the fragment is shown or hidden.
 */
public class BaseFragment extends Fragment {
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public Handler getUiHandler() {
        return uiHandler;
    }

    /**
     * Reached both from show/hide by the FragmentManager and from a pager's hint. It does nothing
     * unless overridden.
     */
    public void onVisibilityChanged(boolean isVisibleToUser) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Visible is the opposite of hidden.
        onVisibilityChanged(!hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // a pager sets the hint before the page's view is made; the page then tells itself when it resumes
        if (getView() != null) onVisibilityChanged(isVisibleToUser);
    }
}
