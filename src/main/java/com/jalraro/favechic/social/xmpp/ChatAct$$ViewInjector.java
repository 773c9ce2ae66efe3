/*
 * Binds the chat screen's three views by looking each id up through the finder on the given source
 * and storing it in the target's fields, the send button coming from R.id.btnSubmit.
 */
package com.jalraro.favechic.social.xmpp;

import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.Views;

import com.jalraro.favechic.R;

public class ChatAct$$ViewInjector
{
  public static void inject(Views.Finder finder, final com.jalraro.favechic.social.xmpp.ChatAct target, Object source)
  {
    target.inpContent = ((EditText) finder.findById(source, R.id.inpContent));
    target.lvContent = ((ListView) finder.findById(source, R.id.lvContent));
    target.btnSend = ((ImageButton) finder.findById(source, R.id.btnSubmit));
  }
}
