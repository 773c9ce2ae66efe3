/*
 * Base screen for the app's activities. It paints the action bar white and opens and closes a
 * Flurry analytics session as the activity starts and stops, recording whether it is stopped. It
 * reads a trial flag from the launching intent, which a later intent carrying false clears. It
 * also builds dialogs for shop-together invitations, control requests and login or registration.
 */
package com.jalraro.favechic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jalraro.favechic.social.xmpp.utils.STParser;
import com.jalraro.favechic.social.xmpp.utils.STSender;
import com.jalraro.favechic.util.ChatUtils;
import com.flurry.android.FlurryAgent;

public class BaseActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 0xffffffff is opaque white, since the top byte is the alpha.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(0xffffffff));
	}
	
	private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	/**
	 * True from onStop until the next onStart; false before the first start.
	 */
	private boolean isStopped;

	@Override
	protected void onStart() {
		super.onStart();
		// Set false again on every start, so a restarted activity reads false.
		isStopped = false;
		FlurryAgent.onStartSession(this, FLURRY_API_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		isStopped = true;
		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Subclasses can check this before touching the UI from callbacks that arrive after onStop.
	 */
	protected boolean isInstanceStopped() {
		return isStopped;
	}
	
	/**
	 * Trial mode while the extra holds true; an extra holding false is a logged-in user.
	 */
	protected boolean isInTrialMode() {
		// getExtras is null when the intent has no extras, and getBoolean gives false for a
		// missing key, so either case means not trial.
		final Bundle args = getIntent().getExtras();
		return args != null && args.getBoolean("IntentExtraCons.TRIAL_ACT");
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// getIntent() is not replaced here, so the extra is removed from the first intent. For
		// example, a launch with true followed by a new intent with false removes the extra, and
		// isInTrialMode then returns false. A new intent holding true, or lacking the key, leaves
		// things as they were.
		final Bundle args = intent.getExtras();
		if (args != null && args.containsKey("IntentExtraCons.TRIAL_ACT")
				&& !args.getBoolean("IntentExtraCons.TRIAL_ACT"))
			getIntent().removeExtra("IntentExtraCons.TRIAL_ACT");
	}
	
	protected void showInviteShopTogetherDialog(final Bundle bundle) {
		 final STSender sender = STSender.getInstance(this);

	        String msg = bundle.getString("extra_destination");
	        // The customer ID is only for the message text; Accept still uses the raw destination.
	        msg = ChatUtils.getCustomerID(msg);
	        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage(msg + " invite you to shop together");
	        builder.setNegativeButton("Later", null);
	        builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {

	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                // Acceptance goes out with the whole bundle before the parser connects to the
	                // destination.
	                sender.sendAcceptInvite(bundle);
	                STParser parser = STParser.getInstance(BaseActivity.this);
	                parser.connect(bundle.getString("extra_destination"));
	            }
	        });
	        // Any exception from showing is caught, so the caller goes on without a dialog.
	        try {
	            builder.create().show();
	        } catch (final Exception e) {

	        }
	}
	
	protected void showRequestControlSTDialog(final Bundle bundle) {
		final STSender sender = STSender.getInstance(this);
		String msg = bundle.getString("extra_destination");
        msg = ChatUtils.getCustomerID(msg);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg + " request control on shop together");
        builder.setNegativeButton("Later", null);
        builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The switch-control message is sent before the sender connects to the
                // destination.
                sender.sendSwitchControl();
                sender.connect(bundle.getString("extra_destination"));

            }
        });
        try {
            builder.show();
        } catch (final Exception e) {

        }
	}
	
	protected void promptToRegister() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("You must logged in to access this feature, register now?");
		builder.setNegativeButton("Later", null);
		// Login and Register each start a new activity over this one; Later only dismisses the
		// dialog.
		builder.setNeutralButton("Login", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});
		
		builder.setPositiveButton("Register", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(BaseActivity.this, RegisterAct.class);
				startActivity(intent);				
			}
		});
		builder.show();
	}
}
