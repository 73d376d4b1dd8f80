/*
 * Callbacks a paged screen receives: page selection, return home, back presses, activity results.
 */
package com.bralenex.ithermie.ui.iface;

import android.content.Intent;

public interface Frag {
    void onPageSelected();
    void backToHome();
    boolean onBackButton();
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
