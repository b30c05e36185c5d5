package com.jaldelia.app;

/**
 * A page whose title goes to MainActivity's header.
 */
public class TitledFragment extends ProgressBarFragment {

    public void setTitle(String title) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setHeaderTitle(title);
        }
    }

    public void setTitle(String title, int type) {
        setTitle(title);
    }

    public void setTitle(int titleResId, int type) {
        setTitle(getString(titleResId));
    }

    // MainActivity's header shows no icon.
    public void setIcon(int iconResId) {
    }
}
