/*
 * Base fragment that gets the STParser and STSender instances from the attached activity in
 * onAttach, so subclasses can use mSTParser and mSTSender from attachment onward.
 */
package com.jalraro.favechic.fragment;

import android.app.Activity;

import com.jalraro.favechic.social.xmpp.utils.STParser;
import com.jalraro.favechic.social.xmpp.utils.STSender;

public class BaseSTFragment extends BaseFragment {

	protected STParser mSTParser;
	protected STSender mSTSender;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mSTParser = STParser.getInstance(activity);
		mSTSender = STSender.getInstance(activity);
	}

}
