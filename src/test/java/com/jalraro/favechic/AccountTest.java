/*
 * Robolectric tests of the account screens: launcher, login, registration, Facebook sign-in, trial
 * mode, password reset and the tutorial. Each test builds activities, clicks their views, waits
 * with Wait.until for replies that arrive off the main thread, and then checks the next started
 * intent, the latest toast or dialog, or the account kept by PrefUtils. Whether a login lands in
 * the tutorial or in MainActivity depends on the first-install flag, which some tests clear before
 * clicking.
 */
package com.jalraro.favechic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jalraro.favechic.fragment.FragmentPersonal;
import com.jalraro.favechic.fragment.ShopFragment;
import com.jalraro.favechic.friend.SyncFacebookAct;
import com.jalraro.favechic.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(FaveTestRunner.class)
public class AccountTest {

	@Test
	public void launcherLoadsInitDataAndOpensLogin() {
		final GettingStartedActivity act = Robolectric.buildActivity(GettingStartedActivity.class).setup().get();
		// The init data loads in the background, so the test polls until PrefUtils holds it before
		// reading it; the check only asks that the stored reply carries a currcode element.
		Wait.until(() -> PrefUtils.getInitValue(act) != null);
		assertTrue(PrefUtils.getInitValue(act).contains("<currcode>"));
		act.findViewById(R.id.btnLogin).performClick();
		// getNextStartedActivity takes the intent the click started from the shadow, so a second
		// call would not see it again.
		assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginAcceptedLandsInMainNotTrial() {
		final LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Clearing the first-install flag sends a successful login straight to MainActivity;
		// without it the login opens TutorialAct, as the first-login test shows.
		PrefUtils.setIsFirstInstall(act, false);
		((EditText) act.findViewById(R.id.txtUsername)).setText("ana");
		((EditText) act.findViewById(R.id.txtPassword)).setText("ana123");
		act.findViewById(R.id.btnLogin).performClick();
		// Both conditions are awaited because the activity may finish before the account pair is
		// written, or the reverse.
		Wait.until(() -> act.isFinishing() && PrefUtils.getAccount(act) != null);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The default of true makes a missing trial extra fail the check, not pass it.
		assertFalse(next.getBooleanExtra("IntentExtraCons.TRIAL_ACT", true));
		// The stored account is a pair: first holds the username, second the password as typed.
		assertEquals("ana", PrefUtils.getAccount(act).first);
		assertEquals("ana123", PrefUtils.getAccount(act).second);
	}

	@Test
	public void loginRefusedShowsTheServersError() {
		final LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) act.findViewById(R.id.txtUsername)).setText("ana");
		((EditText) act.findViewById(R.id.txtPassword)).setText("wrong");
		act.findViewById(R.id.btnLogin).performClick();
		// A refused login only shows a toast once the reply comes back, so the test waits for one;
		// the activity must stay open.
		Wait.until(() -> ShadowToast.getLatestToast() != null);
		assertFalse(act.isFinishing());
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFieldsAreRefused() {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.txtUsername)).setText("ana");
		// No wait here: the empty password is refused on the click itself, before any request.
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("Please Complete The Data!", ShadowToast.getTextOfLatestToast());
		// Resetting the toasts keeps the next assertion from passing on the login screen's
		// message.
		ShadowToast.reset();
		final RegisterAct register = Robolectric.buildActivity(RegisterAct.class).setup().get();
		// The nanoTime suffix gives each run its own username; only the e-mail is then blanked, so
		// that one empty field alone must trigger the refusal.
		Accounts.fillRegisterForm(register, "someone" + System.nanoTime());
		((EditText) register.findViewById(R.id.txtEmail)).setText("");
		register.findViewById(R.id.btnRegister).performClick();
		assertEquals("Please Complete The Data!", ShadowToast.getTextOfLatestToast());
		// Neither screen may finish on incomplete data.
		assertFalse(login.isFinishing() || register.isFinishing());
	}

	@Test
	public void registerFromTheLauncherThenLoggedIn() {
		String cid = "reg" + System.nanoTime();
		Intent main = Accounts.register(cid);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertFalse(main.getBooleanExtra("IntentExtraCons.TRIAL_ACT", true));
		assertEquals(cid, PrefUtils.getAccount(RuntimeEnvironment.getApplication()).first);
		MainActivity act = Accounts.main(main);
		act.findViewById(R.id.tabPersonal).performClick();
		// The tab click posts the fragment change to the main looper; idling runs it before the
		// frame is inspected.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.frameMenu) instanceof FragmentPersonal);
	}

	@Test
	public void facebookLoginOfNewIdentityRegistersAndLogsIn() throws Exception {
		// Builds a 15-digit id that changes per run: the remainder is below 10^14, so the sum
		// stays between 200000000000000 and 299999999999999; a nanoTime of 123456789012345678
		// gives 256789012345678.
		String fbId = String.valueOf(200000000000000L + System.nanoTime() % 100000000000000L);
		// The e-mail embeds that id, so this identity is new to the backend and registration goes
		// through.
		Accounts.asFacebookIdentity("id=" + fbId + "\nfirst_name=Rina\nlast_name=Sari\nemail=rina" + fbId + "@mail.example\n"
				+ "gender=female\nbirthday=11/02/1990\n", () -> {
			final GettingStartedActivity start = Robolectric.buildActivity(GettingStartedActivity.class).setup().get();
			// The launcher runs first so the init data is stored before the Facebook login starts.
			Wait.until(() -> PrefUtils.getInitValue(start) != null);
			final LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
			act.findViewById(R.id.btn_fb_login).performClick();
			Wait.until(() -> act.isFinishing());
			Intent next = shadowOf(act).getNextStartedActivity();
			// A new identity goes to SyncFacebookAct with the facebook extra set rather than
			// straight to MainActivity.
			assertEquals(SyncFacebookAct.class.getName(), next.getComponent().getClassName());
			assertTrue(next.getBooleanExtra("facebook", false));
			Wait.until(() -> PrefUtils.getAccount(act) != null);
			// The account is stored under the Facebook id as its username.
			assertEquals(fbId, PrefUtils.getAccount(act).first);
		});
	}

	@Test
	public void facebookLoginWhoseRegistrationIsRefusedShowsWhy() throws Exception {
		String fbId = String.valueOf(200000000000000L + System.nanoTime() % 100000000000000L);
		// Only the id changes per run; the fixed e-mail is what the backend refuses, and the toast
		// must name it.
		Accounts.asFacebookIdentity("id=" + fbId + "\nfirst_name=Ana\nlast_name=Putri\nemail=ana@mail.example\n"
				+ "gender=female\nbirthday=11/02/1990\n", () -> {
			final GettingStartedActivity start = Robolectric.buildActivity(GettingStartedActivity.class).setup().get();
			Wait.until(() -> PrefUtils.getInitValue(start) != null);
			final LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
			act.findViewById(R.id.btn_fb_login).performClick();
			Wait.until(() -> ShadowToast.getLatestToast() != null);
			assertEquals("E-mail ana@mail.example is already registered", ShadowToast.getTextOfLatestToast());
			assertFalse(act.isFinishing());
		});
	}

	@Test
	public void trialGetsTheShopTabAndAPromptElsewhere() {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		PrefUtils.setIsFirstInstall(login, false);
		// With first install cleared, the trial button starts MainActivity directly, flagged as a
		// trial.
		login.findViewById(R.id.btnTrial).performClick();
		Intent trial = shadowOf(login).getNextStartedActivity();
		assertTrue(trial.getBooleanExtra("IntentExtraCons.TRIAL_ACT", false));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, trial).setup().get();
		main.findViewById(R.id.tabPersonal).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// In trial mode the personal tab leaves the shop in the frame and asks the user to
		// register instead.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameMenu) instanceof ShopFragment);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You must logged in to access this feature, register now?",
				shadowOf(prompt).getMessage().toString());
		// Accepting the prompt starts RegisterAct from the main screen.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RegisterAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resetPasswordShowsTheSuccessDialog() {
		final LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
		act.findViewById(R.id.tvReset).performClick();
		final AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ask.findViewById(R.id.inpUsername)).setText("citra");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The latest dialog changes once the server answers; String.valueOf turns a missing
		// message into "null" rather than throwing, so polling goes on.
		Wait.until(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
				.startsWith("Your password has been successfully reset"));
	}

	@Test
	public void firstLoginShowsTheTutorialWhichPagesToMain() {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.txtUsername)).setText("budi");
		((EditText) login.findViewById(R.id.txtPassword)).setText("budi123");
		login.findViewById(R.id.btnLogin).performClick();
		Wait.until(() -> login.isFinishing());
		Intent tutorial = shadowOf(login).getNextStartedActivity();
		assertEquals(TutorialAct.class.getName(), tutorial.getComponent().getClassName());
		TutorialAct act = Robolectric.buildActivity(TutorialAct.class, tutorial).setup().get();
		// Opening the tutorial clears the first-install flag, so later logins skip it.
		assertFalse(PrefUtils.isFirstInstall(act));
		// Five clicks page through the tutorial without closing it; only the sixth finishes it and
		// opens MainActivity.
		for (int page = 0; page < 5; page++) act.findViewById(R.id.btnSubmit).performClick();
		assertFalse(act.isFinishing());
		act.findViewById(R.id.btnSubmit).performClick();
		assertTrue(act.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backOnTheTutorialGoesOnToMain() {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnTrial).performClick(); // the first start: the tutorial
		Intent tutorial = shadowOf(login).getNextStartedActivity();
		assertEquals(TutorialAct.class.getName(), tutorial.getComponent().getClassName());
		TutorialAct act = Robolectric.buildActivity(TutorialAct.class, tutorial).setup().get();
		// Back ends the tutorial the same way as its last page: it finishes and still starts
		// MainActivity.
		act.onBackPressed();
		assertTrue(act.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}
}
