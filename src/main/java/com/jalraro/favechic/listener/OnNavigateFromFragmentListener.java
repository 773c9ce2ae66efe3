/*
 * Asks the host to navigate to a fragment identified by an int.
 */
package com.jalraro.favechic.listener;

public interface OnNavigateFromFragmentListener {
    void onNavigate(int fragment);
}
