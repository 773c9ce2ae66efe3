/*
 * Binds lvContent of LanguageSettingAct to the ListView with id lvContent, found through finder in
 * source.
 */
package com.jalraro.favechic.profile;

import android.widget.ListView;

import butterknife.Views;

import com.jalraro.favechic.R;

public class LanguageSettingAct$$ViewInjector {
    public static void inject(Views.Finder finder, final com.jalraro.favechic.profile.LanguageSettingAct target, Object source) {
        target.lvContent = (ListView) finder.findById(source, R.id.lvContent);
    }
}
