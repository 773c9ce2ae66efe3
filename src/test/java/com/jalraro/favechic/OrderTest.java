/*
 * Covers checkout: a fresh user's cart is filled through DetailProductLoader, Order now opens
 * OrderNowActivity, the filled form places the order and opens OrderReceived, whose summary leads
 * to PayPal or web payment, and Personal's order history shows the status. The helpers chain in
 * that order, withCart, orderNow, fill, place, each building the next activity from the intent the
 * previous one started, since Robolectric only records it. Each test begins with withCart, so it
 * gets a new account with its own cart and history.
 */
package com.jalraro.favechic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jalraro.favechic.dao.ProductDetail;
import com.jalraro.favechic.fragment.FragmentPersonal;
import com.jalraro.favechic.http.ParamsBuilder;
import com.jalraro.favechic.listener.SimpleOnLoadListener;
import com.jalraro.favechic.order.OrderNowActivity;
import com.jalraro.favechic.order.OrderReceived;
import com.jalraro.favechic.order.PaymentAct;
import com.jalraro.favechic.shop.loader.DetailProductLoader;
import com.jalraro.favechic.util.AeSimpleSHA1;
import com.jalraro.favechic.util.PrefUtils;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(FaveTestRunner.class)
public class OrderTest {

	/** A fresh user with one product (USD 12.50, IDR 175000) in the cart, on the Personal tab. */
	private static MainActivity withCart() {
		// The nanosecond suffix keeps each test's account name distinct, so no cart or history
		// carries over between tests.
		final MainActivity main = Accounts.main(Accounts.register("buyer" + System.nanoTime()));
		// The cart call needs the stored user id, so this waits for login to save it.
		Wait.until(() -> PrefUtils.getUser(main) != null);
		addToCart(main, 1001, "Red/M");
		main.findViewById(R.id.tabPersonal).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Puts the product with the chosen options in the cart, as its detail screen does. */
	private static void addToCart(MainActivity main, long itemNo, String options) {
		// A one-element array lets the anonymous listener set a flag the lambda below can read; it
		// turns true only on a load without an ERROR key, so a refused add never ends the wait.
		final boolean[] added = { false };
		DetailProductLoader loader = new DetailProductLoader(main);
		loader.setListener(new SimpleOnLoadListener<ProductDetail>() {
			@Override
			public void onLoadSucces(List<ProductDetail> list, Bundle extra) {
				added[0] = !extra.containsKey(DetailProductLoader.ERROR);
			}
		});
		// The user id is kept as a string in preferences and parsed here; the account's first
		// value goes along with it.
		loader.addToCart(Integer.parseInt(PrefUtils.getIdValue(main)), PrefUtils.getAccount(main).first, itemNo, options);
		Wait.until(() -> added[0]);
	}

	/** The Personal pager's page (2 cart, 3 order histories). */
	private static View page(MainActivity main, int position) {
		FragmentPersonal personal = (FragmentPersonal) main.getSupportFragmentManager().findFragmentById(R.id.frameMenu);
		ViewPager pager = (ViewPager) personal.getView().findViewById(R.id.pager);
		// Asks the pager's adapter for the page fragment at that position rather than swiping to
		// it, and returns its view.
		return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
	}

	/** The cart's Order now, as the user taps it once the cart lists that many items. */
	private static OrderNowActivity orderNow(MainActivity main, int items) {
		View cart = page(main, 2);
		Wait.until(() -> ((ListView) cart.findViewById(R.id.listShopingCart)).getAdapter().getCount() == items + 1); // items and footer
		cart.findViewById(R.id.btnOrderNow).performClick();
		// Tapping Order now only records the intent; the form activity is built and set up from it
		// here.
		return Robolectric.buildActivity(OrderNowActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static void fill(Activity act, String note, String discountCode) {
		set(act, R.id.txtAddress1, "Jl. Mawar 1");
		set(act, R.id.txtAddress2, "RT 02");
		set(act, R.id.txtCity, "Jakarta");
		set(act, R.id.txtState, "DKI Jakarta");
		set(act, R.id.txtContactNumber, "081311112222");
		set(act, R.id.txtNote, note);
		set(act, R.id.inpDiscountCode, discountCode);
	}

	private static void set(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** Places the order from the filled form and opens the summary it leads to. */
	private static OrderReceived place(OrderNowActivity act) {
		// A valid order finishes the form, so waiting for isFinishing tells success from a refusal
		// before the summary intent is read.
		act.findViewById(R.id.btnOrder).performClick();
		Wait.until(() -> act.isFinishing());
		return Robolectric.buildActivity(OrderReceived.class, shadowOf(act).getNextStartedActivity()).setup().get();
	}

	/** Order now from the cart, the form filled with this note and no discount code, placed: its summary. */
	private static OrderReceived placed(MainActivity main, String note) {
		// One cart item is expected, matching withCart.
		OrderNowActivity act = orderNow(main, 1);
		fill(act, note, "");
		return place(act);
	}

	@Test
	public void orderFromTheCartShowsItsSummaryAndPaymentOptions() {
		OrderReceived summary = placed(withCart(), "Leave at the door");
		assertTrue(text(summary, R.id.tvOrderID).matches("\\d+"));
		// 175000 for the item plus 25000 shipping gives the 200000 total.
		assertEquals("IDR 175000", text(summary, R.id.tvItemPrice));
		assertEquals("IDR 25000", text(summary, R.id.tvShipping));
		assertEquals("IDR 200000", text(summary, R.id.tvTotal));
		assertEquals(View.GONE, summary.findViewById(R.id.lyContent).getVisibility()); // no discount
		ListView options = (ListView) summary.findViewById(R.id.lvContent);
		Wait.until(() -> options.getAdapter().getCount() == 2); // Transfer (IDR) and Card
	}

	@Test
	public void emptyFieldIsRefused() {
		OrderNowActivity act = orderNow(withCart(), 1);
		// Every other field is filled and an empty discount code is accepted elsewhere, so the
		// empty note alone is what is refused.
		fill(act, "", "");
		act.findViewById(R.id.btnOrder).performClick();
		assertEquals("Please Complete The Data!", ShadowToast.getTextOfLatestToast());
		// The form stays open after the refusal.
		assertFalse(act.isFinishing());
	}

	@Test
	public void validDiscountCodeDiscountsAnExpiredOneAsksToGoOn() {
		MainActivity main = withCart();
		OrderNowActivity act = orderNow(main, 1);
		fill(act, "Gift", "WELCOME10");
		OrderReceived summary = place(act);
		assertEquals("17000", text(summary, R.id.tvDiscount)); // 10% of 175000, in thousands
		// 200000 less the 17000 discount leaves 183000.
		assertEquals("IDR 183000", text(summary, R.id.tvTotal));

		addToCart(main, 1001, "Red/M"); // the order emptied the cart
		// The cart page reloads only on Personal's refresh, so the new item would not show without
		// it.
		shadowOf(main).clickMenuItem(R.id.menuSegarkan);
		act = orderNow(main, 1);
		fill(act, "Gift", "SPRING15");
		act.findViewById(R.id.btnOrder).performClick();
		Wait.until(() -> "Discount code is invalid or expired, do you want to proceed anyway?".equals(message()));
		// Proceeding drops the code, and the order goes through at full price.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		summary = place(act);
		assertEquals(View.GONE, summary.findViewById(R.id.lyContent).getVisibility());
		assertEquals("IDR 200000", text(summary, R.id.tvTotal));
	}

	@Test
	public void discountCodeIsVerifiedOnTheWholeOrder() {
		MainActivity main = withCart();
		addToCart(main, 1010, "Plum/M"); // USD 55.00: with the tee's 12.50 over BIGSPEND25's USD 60, neither alone
		shadowOf(main).clickMenuItem(R.id.menuSegarkan);
		OrderNowActivity act = orderNow(main, 2);
		fill(act, "Gift", "BIGSPEND25");
		OrderReceived summary = place(act);
		assertEquals("236000", text(summary, R.id.tvDiscount)); // 25% of 945000, in thousands
	}

	@Test
	public void payPalAnswersUnpaidAndAPaidAnswerIsRecorded() throws Exception {
		MainActivity main = withCart();
		OrderReceived summary = placed(main, "Pay by PayPal");
		String orderId = text(summary, R.id.tvOrderID);
		summary.findViewById(R.id.btnPaypal).performClick();
		Intent pay = shadowOf(summary).getNextStartedActivityForResult().intent;
		// The PayPalPayment is written to a parcel and read back in write order, amount, then
		// currency, then the short description.
		Parcel payment = Parcel.obtain();
		((PayPalPayment) pay.getParcelableExtra("com.paypal.android.sdk.payment")).writeToParcel(payment, 0);
		payment.setDataPosition(0);
		payment.readString(); // amount
		payment.readString(); // currency
		assertEquals("Pay by PayPal", payment.readString()); // the order's note, spaces kept
		// The SDK activity is built from the same intent, and its own result code and data are
		// handed back to the summary as PayPal's answer.
		PaymentActivity paypal = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
		shadowOf(summary).receiveResult(pay, shadowOf(paypal).getResultCode(), shadowOf(paypal).getResultIntent());
		assertEquals("Loading", message()); // still the order's progress: no payment status shown
		// An answer without a confirmation leaves the order unpaid.
		assertEquals("Awaiting payment", history(main, orderId));

		// test code only: PayPal answering paid
		Intent paid = new Intent().putExtra("com.paypal.android.sdk.paymentConfirmation",
				new PaymentConfirmation(new JSONObject("{\"response\":{\"id\":\"PAY-7\",\"create_time\":\"2014-07-01T10:00:00Z\"}}")));
		// RESULT_OK with a confirmation extra is the paid answer the summary records.
		shadowOf(summary).receiveResult(pay, Activity.RESULT_OK, paid);
		Wait.until(() -> "Payment succseeded".equals(message()));
		assertEquals("Paid (PayPal)", history(main, orderId));
	}

	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null both when no dialog has been shown and when the latest one has no message.
		return dialog == null || shadowOf(dialog).getMessage() == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/** The status of the order in the order history page, reloaded by Personal's refresh. */
	private static String history(MainActivity main, String orderId) {
		// The history page reloads only on Personal's refresh.
		shadowOf(main).clickMenuItem(R.id.menuSegarkan);
		TableLayout table = (TableLayout) page(main, 3).findViewById(R.id.lyContent);
		// Index 1 is the first order row; the wait also needs its title view, so a row still being
		// filled is not read.
		Wait.until(() -> table.getChildCount() > 1 && table.getChildAt(1).findViewById(R.id.txtTitle) != null);
		View row = table.getChildAt(1);
		// For a new account the first row must be the order just placed.
		assertEquals(orderId, ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
		return ((TextView) row.findViewById(R.id.txtContent)).getText().toString();
	}

	@Test
	public void webPaymentReportsTheOutcomeWhenThePageReachesTheResponse() throws Exception {
		MainActivity main = withCart();
		OrderReceived summary = placed(main, "Web");
		ListView options = (ListView) summary.findViewById(R.id.lvContent);
		Wait.until(() -> options.getAdapter().getCount() == 2);
		shadowOf(options).performItemClick(0); // Transfer
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // BCA
		PaymentAct payment = Robolectric.buildActivity(PaymentAct.class, shadowOf(summary).getNextStartedActivity()).setup().get();
		WebView web = (WebView) payment.findViewById(R.id.webContent);
		String page = shadowOf(web).getLastLoadedUrl();
		String orderId = text(summary, R.id.tvOrderID);
		// The payment page URL carries the order id, the chosen bank and the payment type.
		assertEquals("https://www.stylehub.example/xbus/mpayment.php?orderid=" + orderId + "&payment=BCA&type=Transfer", page);

		// Robolectric's WebView does not navigate: the page's Pay button is posted here and where it leads handed to the app's client.
		HttpURLConnection form = (HttpURLConnection) new URL("https://www.stylehub.example/xbus/mpayment.php").openConnection();
		// Redirects are not followed, so the Location header of the response to the Pay post can
		// be read.
		form.setInstanceFollowRedirects(false);
		form.setDoOutput(true);
		try (OutputStream out = form.getOutputStream()) {
			out.write(("orderid=" + orderId + "&payment=BCA&type=Transfer").getBytes(StandardCharsets.UTF_8));
		}
		// Handing that Location to the app's WebViewClient stands in for the WebView reaching it;
		// the order is still unpaid, so the outcome is a failure.
		shadowOf(web).getWebViewClient().onPageStarted(web, form.getHeaderField("Location"), null);
		Wait.until(() -> "Payment failed".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Awaiting payment", history(main, orderId));

		// test code only: the payment reported paid, then the page reaching the response again
		People.post("xmlpayment.php", ParamsBuilder.buildAfterPayment(orderId, AeSimpleSHA1.SHA1(PrefUtils.getUser(main).first), "TX-9", "",
				"200000", "IDR"));
		// The same Location, read again from the connection's response, now reports success since
		// the backend holds the payment.
		shadowOf(web).getWebViewClient().onPageStarted(web, form.getHeaderField("Location"), null);
		Wait.until(() -> "Payment succseeded".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void orderDetailOpensFromTheHistory() {
		MainActivity main = withCart();
		String orderId = text(placed(main, "Later"), R.id.tvOrderID);
		// Refreshing the history first makes sure the order row is present before it is tapped.
		history(main, orderId);
		((TableLayout) page(main, 3).findViewById(R.id.lyContent)).getChildAt(1).performClick();
		// peekNextStartedActivity leaves the intent queued, so the next line can still take it.
		Wait.until(() -> shadowOf(main).peekNextStartedActivity().getComponent().getClassName().equals(OrderReceived.class.getName()));
		OrderReceived detail = Robolectric.buildActivity(OrderReceived.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(orderId, text(detail, R.id.tvOrderID));
		// The detail screen shows the same 200000 total as the summary at placing time.
		assertEquals("IDR 200000", text(detail, R.id.tvTotal));
	}
}
