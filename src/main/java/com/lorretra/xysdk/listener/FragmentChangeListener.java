/*
 * Receives requests to show or hide an SDK fragment, each passing the fragment itself.
 */
package com.lorretra.xysdk.listener;

import com.lorretra.xysdk.fragment.BaseFragment;

public interface FragmentChangeListener {
    void onFragmentShow(BaseFragment fragment);
    void onFragmentHide(BaseFragment fragment);
}
