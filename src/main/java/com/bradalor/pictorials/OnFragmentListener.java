/*
 * Callbacks a host gives fragments: attach and detach notices, plus the current pull scale.
 */
package com.bradalor.pictorials;

import android.support.v4.app.Fragment;

public interface OnFragmentListener {
    void onFragmentAttached(Fragment fragment);

    void onFragmentDetached(Fragment fragment);

    float getCurrentScale();
}
