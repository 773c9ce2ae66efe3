package com.jalraro.favechic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jalraro.favechic.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(FaveTestRunner.class)
public class AccountTest {

	@Test
	public void launcherLoadsInitDataAndOpensLogin() {
		final GettingStartedActivity act = Robolectric.buildActivity(GettingStartedActivity.class).setup().get();
		Wait.until(() -> PrefUtils.getInitValue(act) != null);
		assertTrue(PrefUtils.getInitValue(act).contains("<currcode>"));
		act.findViewById(R.id.btnLogin).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginAcceptedLandsInMainNotTrial() {
		final LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
		PrefUtils.setIsFirstInstall(act, false);
		((EditText) act.findViewById(R.id.txtUsername)).setText("ana");
		((EditText) act.findViewById(R.id.txtPassword)).setText("ana123");
		act.findViewById(R.id.btnLogin).performClick();
		Wait.until(() -> act.isFinishing() && PrefUtils.getAccount(act) != null);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(next.getBooleanExtra("IntentExtraCons.TRIAL_ACT", true));
		assertEquals("ana", PrefUtils.getAccount(act).first);
		assertEquals("ana123", PrefUtils.getAccount(act).second);
	}

	@Test
	public void loginRefusedShowsTheServersError() {
		final LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) act.findViewById(R.id.txtUsername)).setText("ana");
		((EditText) act.findViewById(R.id.txtPassword)).setText("wrong");
		act.findViewById(R.id.btnLogin).performClick();
		Wait.until(() -> ShadowToast.getLatestToast() != null);
		assertFalse(act.isFinishing());
		assertNotNull(ShadowToast.getTextOfLatestToast());
	}
}
