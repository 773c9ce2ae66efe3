/*
 * Binds the fragment's btnRecorder and imgContent fields to views looked up by id in the given
 * source, which the fragment supplies through Views.inject with its inflated layout.
 */
package com.jalraro.favechic.social.xmpp.utils;

import android.widget.Button;
import android.widget.ImageView;

import butterknife.Views;

import com.jalraro.favechic.R;

public class VoiceRecoderDialogFragment$$ViewInjector {
  public static void inject(Views.Finder finder, final VoiceRecoderDialogFragment target, Object source) {
    target.btnRecorder = (Button) finder.findById(source, R.id.btnRecorder);
    target.imgContent = (ImageView) finder.findById(source, R.id.imgContent);
  }
}
