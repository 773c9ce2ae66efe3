/*
 * A callback for connection attempts whose methods are empty by default, so callers override only
 * the outcome they need.
 */
package com.jalraro.favechic.social.xmpp;

import android.os.Bundle;

import org.jivesoftware.smack.XMPPConnection;

public abstract class OnConnectListener {
    public void onConnected(XMPPConnection connection,Bundle bundle)
    {

    };
    public  void onFailedConnect(){

    }
}
