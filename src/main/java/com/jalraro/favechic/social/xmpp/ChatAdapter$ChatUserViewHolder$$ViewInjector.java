/*
 * Binds a chat row's holder by finding R.id.txtTitle in the given source through the finder and
 * storing it in txtTitle.
 */
package com.jalraro.favechic.social.xmpp;

import android.widget.TextView;

import butterknife.Views;

import com.jalraro.favechic.R;

public class ChatAdapter$ChatUserViewHolder$$ViewInjector
{
  public static void inject(Views.Finder finder, final com.jalraro.favechic.social.xmpp.ChatAdapter.ChatUserViewHolder target, Object source)
  {
    target.txtTitle = ((TextView) finder.findById(source, R.id.txtTitle));
  }
}
