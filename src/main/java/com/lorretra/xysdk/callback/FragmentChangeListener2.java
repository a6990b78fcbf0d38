package com.lorretra.xysdk.callback;

public interface FragmentChangeListener2 {
    void onCancelAccount();
    void onRetrievePassword();
}
