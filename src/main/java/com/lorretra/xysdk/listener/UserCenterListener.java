/*
 * A single callback with no arguments and no result, received through onRefreshTag.
 */
package com.lorretra.xysdk.listener;

public interface UserCenterListener {
    void onRefreshTag();
}
