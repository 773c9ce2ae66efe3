/*
 * Runs an order's payment inside an embedded web page and reports the result once the page flow
 * reaches its response pages. onCreate sets up the WebView with JavaScript and a custom client,
 * registers this activity as the payment loader's listener, and loads the payment address built
 * from the intent extras. The client checks each page start: a response page triggers
 * doReportPayment, which shows a progress dialog and asks the loader to confirm the payment. The
 * loader's callback closes that dialog and shows the outcome.
 */
package com.jalraro.favechic.order;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.Views;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jalraro.favechic.BaseActivity;
import com.jalraro.favechic.R;
import com.jalraro.favechic.dao.OrderDao;
import com.jalraro.favechic.http.ParamsBuilder;
import com.jalraro.favechic.listener.OnPaymentListener;
import com.jalraro.favechic.loader.PaymentLoader;
import com.jalraro.favechic.util.AeSimpleSHA1;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.util.PrefUtils;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class PaymentAct extends BaseActivity implements OnPaymentListener {
	/**
	 * Intent extra keys read by loadPage; the order itself is read under a separate literal key in
	 * both loadPage and doReportPayment.
	 */
	public static final String PAYMENT_TYPE = "PaymentAct.PaymentType";
	public static final String PAYMENT_METHOD = "PaymentAct.PayentMethod";
	@InjectView(R.id.webContent)
	WebView mWebView;
	@InjectView(R.id.pbLoad)
	ProgressBar mProgressBar;
	/**
	 * Created in onCreate with this activity as its listener, so loadAfterPayment results arrive
	 * in onPaymentConfirmCompleted.
	 */
	private PaymentLoader mLoader;
	/**
	 * Created by doReportPayment; onPaymentConfirmCompleted dismisses it, so that callback is
	 * expected only after a report has started.
	 */
	private ProgressDialog mProgressDialog;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_activity);
		Views.inject(this);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(R.string.payment);
		// JavaScript is enabled for the payment page; overview mode together with a wide viewport
		// fits the page's width to the screen.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		// The client is set before loadPage runs, so even the first page start goes through the
		// response check.
		mWebView.setWebViewClient(new PaymentWebClient());
		mLoader = new PaymentLoader(this);
		mLoader.setPaymentListener(this);
		loadPage();
	}

	/**
	 * Reads the payment type, method and parcelled order from the launching intent and appends the
	 * query string from ParamsBuilder directly to the base address.
	 */
	private void loadPage() {
		Bundle extras = getIntent().getExtras();
		String paymentType = extras.getString(PAYMENT_TYPE);
		String paymentMethod = extras.getString(PAYMENT_METHOD);
		OrderDao order = extras.getParcelable("OrderReceived.ORDER");
		String params = ParamsBuilder.buildPaymentParam(order.getOrderid(),
				paymentMethod, paymentType);
		String url = "https://www.stylehub.example/xbus/mpayment.php" + params;
		Logger.log(Log.INFO, "Load URL:" + url);
		mWebView.loadUrl(url);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_payment, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private class PaymentWebClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// A substring match on either response page name catches the redirect whatever its
			// query; for these pages neither the superclass call nor the progress fade runs, and
			// the native report starts instead.
			if (url.contains("ipaybackendresponse.php")
					|| url.contains("ipayresponse.php")) {
				doReportPayment();
			} else {
				super.onPageStarted(view, url, favicon);
				// Fades the bar in; onPageFinished fades it out again, so alpha rather than
				// visibility tracks loading.
				ViewPropertyAnimator.animate(mProgressBar).alpha(1);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			ViewPropertyAnimator.animate(mProgressBar).alpha(0);
		}
	}

	/**
	 * Hashes the first value of the stored user pair with SHA-1 and sends it with the order id and
	 * payable amount; the dialog shown here stays up until onPaymentConfirmCompleted.
	 */
	private void doReportPayment() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Completing payment...");
		mProgressDialog.show();
		Bundle extras = getIntent().getExtras();
		OrderDao order = extras.getParcelable("OrderReceived.ORDER");
		Pair<String, String> user = PrefUtils.getUser(this);
		// Any exception from hashing or starting the request is logged and not rethrown.
		try {
			mLoader.loadAfterPayment(order.getOrderid(),
					AeSimpleSHA1.SHA1(user.first), "0", "", order.getPayable());
		} catch (Exception e) {
			Logger.log(e);
		}
	}

	@Override
	public void onPaymentConfirmCompleted(boolean isSucces) {
		// Dismisses the dialog opened in doReportPayment and shows success or failure in a short
		// toast through the application context.
		mProgressDialog.dismiss();
		Toast.makeText(getApplication(),
				"Payment " + (isSucces ? "succseeded" : "failed"),
				Toast.LENGTH_SHORT).show();
	}
}
