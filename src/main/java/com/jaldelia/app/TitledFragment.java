package com.jaldelia.app;

import android.widget.ImageView;

/**
 * A page whose title goes to MainActivity's header and, with its icon, to the subheader views of
 * its content when it has them.
 */
public class TitledFragment extends ProgressBarFragment {

    public void setTitle(String title) {
        setTextView(R.id.subheaderTitleView, title);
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

    public void setIcon(int iconResId) {
        ImageView view = getContent() == null ? null : getContent().findViewById(R.id.subheaderIconView);
        if (view != null) {
            view.setImageResource(iconResId);
        }
    }
}
