/*
 * Callback the game implements; a logout also passes a type string beside its code.
 */
package com.lorretra.xysdk;

/** The game's login listener: the result of a login (200 success, 201 backed out) and of a logout. */
public interface LoginCallbackListener {
    void onLoginFinished(int code);

    void onLogoutFinished(int code, String type);
}
