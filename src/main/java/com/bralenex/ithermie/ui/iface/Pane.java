/*
 * Wraps a view and toggles its visibility, with subclass hooks around show and hide.
 */
package com.bralenex.ithermie.ui.iface;

import android.view.View;

public abstract class Pane {
    protected View mView;

    public View getView() {
        return mView;
    }
    
    public void setTitle(String title) {
        // subclass can override
    }

    public boolean isVisible() {
        // mView must be set first; INVISIBLE and GONE both read as hidden.
        return mView.getVisibility() == View.VISIBLE;
    }

    public void show() {
        // onShow runs before the view becomes visible; onHide runs after it is hidden.
        onShow();
        mView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mView.setVisibility(View.INVISIBLE);
        onHide();
    }

    protected void onShow() {
        // subclass can implement
    }

    protected void onHide() {
        // subclass can implement
    }

}
