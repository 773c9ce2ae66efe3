/*
 * Shows the totals of a placed order and offers two ways to pay: an in-app PayPal payment, or one
 * of the payment options fetched by OrderReceivedLoader. onCreate injects views, starts the option
 * load, reads the OrderDao from the intent, fills the totals and starts PayPalService with the
 * shared configuration. A PayPal result comes back through onActivityResult, where a confirmed
 * payment is reported with PaymentLoader. That report's outcome arrives in
 * onPaymentConfirmCompleted. Choosing a listed option opens a chooser of its methods and then
 * PaymentAct with the order attached.
 */
package com.jalraro.favechic.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.Views;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.jalraro.favechic.BaseActivity;
import com.jalraro.favechic.R;
import com.jalraro.favechic.adapter.PaymentOptionAdapter;
import com.jalraro.favechic.dao.OrderDao;
import com.jalraro.favechic.dao.PaymentOption;
import com.jalraro.favechic.listener.OnLoadListener;
import com.jalraro.favechic.listener.OnPaymentListener;
import com.jalraro.favechic.loader.OrderReceivedLoader;
import com.jalraro.favechic.loader.PaymentLoader;
import com.jalraro.favechic.util.AeSimpleSHA1;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.util.OrderUtils;
import com.jalraro.favechic.util.PrefUtils;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.paypal.android.sdk.payments.PayPalAuthorization;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderReceived extends BaseActivity implements View.OnClickListener, OnLoadListener<PaymentOption>,
        AdapterView.OnItemClickListener, OnPaymentListener {

    public static final String ORDER = "OrderReceived.ORDER";
    public static final String LIST_DATA = "OrderReceived.LIST_DATA";

    /**
     * Environment and client id feed the static PayPalConfiguration below, which initPayPal hands
     * to PayPalService.
     */
    private static final String CONFIG_ENVIRONMENT = "live";
    private static final String CONFIG_CLIENT_ID = "YOUR_PAYPAL_CLIENT_ID";

    /**
     * Request codes tell results apart in onActivityResult; doPaypalPayment launches with
     * REQUEST_CODE_PAYMENT.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;
    private static final int REQUEST_CODE_FUTURE_PAYMENT = 2;

    /**
     * Built once for the class and shared by every instance.
     */
    private static PayPalConfiguration config = new PayPalConfiguration()
            .environment(CONFIG_ENVIRONMENT)
            .clientId(CONFIG_CLIENT_ID);

    @InjectView(R.id.pbLoad)
    ProgressBar mProgressBar;

    @InjectView(R.id.tvItemPrice)
    TextView tvItemPrice;

    @InjectView(R.id.btnPaypal)
    Button btnPayPal;

    @InjectView(R.id.tvShipping)
    TextView tvShipping;

    @InjectView(R.id.lvContent)
    ListView lvContent;

    @InjectView(R.id.tvTotal)
    TextView tvTotal;

    /**
     * Discount row container, hidden in initData when the order carries no discount.
     */
    @InjectView(R.id.lyContent)
    View lyDiscount;

    @InjectView(R.id.tvDiscount)
    TextView txtDiscount;

    /**
     * Read from the ORDER extra in onCreate; initData, doPaypalPayment and doPaymentReport all
     * dereference it.
     */
    private OrderDao mOrder;

    private OrderReceivedLoader mLoader;

    private PaymentOptionAdapter mPaymentOptionAdapter;
    private PaymentLoader mPaymentLoader;

    @InjectView(R.id.tvOrderID)
    TextView tvOrderID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_recived);
        Views.inject(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(R.string.order_received);

        btnPayPal.setOnClickListener(this);

        mPaymentOptionAdapter = new PaymentOptionAdapter(this);
        lvContent.setAdapter(mPaymentOptionAdapter);
        lvContent.setOnItemClickListener(this);

        // Options load asynchronously: results go to onLoadSucces, and onLoadFinish fades the
        // progress bar.
        mLoader = new OrderReceivedLoader(this);
        mLoader.setListener(this);
        mLoader.loadPaymentOption();

        // Its result arrives in onPaymentConfirmCompleted after doPaymentReport calls
        // loadAfterPayment.
        mPaymentLoader = new PaymentLoader(this);
        mPaymentLoader.setPaymentListener(this);

        // Must come before initData, which reads every total from mOrder.
        mOrder = getIntent().getExtras().getParcelable(ORDER);

        initData();
        initPayPal();
    }

    private void initPayPal() {
        Intent intent = new Intent(this, PayPalService.class);

        intent.putExtra("com.paypal.android.sdk.paypalConfiguration", config);

        startService(intent);
    }

    /**
     * Shows the order id, shipping, item price and payable amount as the order gives them, each
     * prefixed by the stored currency code with no conversion. TextUtils.isEmpty treats null and
     * "" alike, so either one hides the discount row.
     */
    private void initData() {
        String currency = PrefUtils.getCurrency(this);
        tvOrderID.setText(mOrder.getOrderid());
        tvShipping.setText(currency + " " + mOrder.getShipfee());


        tvItemPrice.setText(currency + " " + mOrder.getItemsprice());

        tvTotal.setText(currency + " " + mOrder.getPayable());

        if (!TextUtils.isEmpty(mOrder.getDiscount())) {
            txtDiscount.setText(mOrder.getDiscount());
        } else {
            lyDiscount.setVisibility(View.GONE);
        }


    }

    @Override
    public void onClick(View v) {
        // Only the PayPal button is registered with this listener.
        if (v == btnPayPal) {
            doPaypalPayment();
        }
    }

    /**
     * Pays with PayPal in the currency from OrderUtils; for "USD", in any case, the amount is the
     * order's USD price, otherwise its payable value.
     */
    private void doPaypalPayment() {
        String currency = OrderUtils.getPaypalCurrency(this);
        String payable = mOrder.getPayable();
        if (currency.equalsIgnoreCase("USD")) {
            payable = mOrder.getPriceUSD();
        }
        // new BigDecimal throws NumberFormatException for a non-numeric amount, and get(0) needs
        // at least one cart item. The first item's note, stripped of HTML, becomes the payment
        // description.
        PayPalPayment thingToBuy = new PayPalPayment(new BigDecimal(payable),
                currency,
                Html.fromHtml(mOrder.getCartItems().get(0).getOrderNote()).toString(), "sale");

        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra("com.paypal.android.sdk.payment", thingToBuy);
        startActivityForResult(intent, REQUEST_CODE_PAYMENT);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up navigation closes this screen, and the event still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The OrderDao is stored under ORDER and read back as a Parcelable in onCreate and
     * navigateToPayment.
     */
    public static void startThisActivity(Context context, OrderDao nowDao) {
        Intent intent = new Intent(context, OrderReceived.class);

        intent.putExtra(ORDER, nowDao);

        context.startActivity(intent);
    }

    @Override
    public void onLoadSucces(List<PaymentOption> listData, Bundle bundle) {
        mPaymentOptionAdapter.pushData(listData, bundle);
    }

    @Override
    public void onLoadFailed(Bundle bundle, Exception e) {

    }

    @Override
    public void onLoadFinish(Bundle bundle) {
        // Only fades the bar to full transparency; it still occupies its layout space.
        ViewPropertyAnimator.animate(mProgressBar).alpha(0);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        PaymentOption paymentOption = mPaymentOptionAdapter.getItem(position);
        showPaymentItem(paymentOption);
    }

    /**
     * Turns the option's payment list into dialog items; the index the dialog returns selects from
     * that same array, and the option's type is passed along with it.
     */
    private void showPaymentItem(final PaymentOption paymentOption) {

        final String[] items = paymentOption.getPaymentList().toArray(new String[paymentOption.getPaymentList().size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Payment method");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                navigateToPayment(items[which], paymentOption.getType());
            }
        });
        // A failure to show the dialog is ignored.
        try {
            builder.create().show();
        } catch (Exception e) {
        }
    }

    /**
     * Forwards the ORDER parcelable from this activity's own intent rather than mOrder, plus the
     * chosen method and type under PaymentAct's extra keys.
     */
    private void navigateToPayment(String payment, String type) {
        Intent intent = new Intent(this, PaymentAct.class);
        intent.putExtra(ORDER, (Parcelable) getIntent().getExtras().getParcelable(ORDER));
        intent.putExtra("PaymentAct.PayentMethod", payment);
        intent.putExtra("PaymentAct.PaymentType", type);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with a non-null PaymentConfirmation leads to a server report; cancel and
        // result code 2 are only logged.
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                PaymentConfirmation confirm =
                        data.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
                if (confirm != null) {
                    // Exceptions from JSON handling or the report are logged, and the toast is
                    // then skipped.
                    try {
                        Logger.log(Log.INFO, "Paypal Confirm:" + confirm.toJSONObject().toString(4));
                        doPaymentReport(confirm.toJSONObject());
                        Toast.makeText(getApplicationContext(), "PaymentConfirmation info received from PayPal", Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Logger.log(e);
                    }
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.i("paymentExample", "The user canceled.");
            } else if (resultCode == 2) {
                Log.i(
                        "paymentExample",
                        "An invalid Payment was submitted. Please see the docs.");
            }
        } else if (requestCode == REQUEST_CODE_FUTURE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // On success the authorization is logged, its code is logged, and it is passed to
                // sendAuthorizationToServer.
                PayPalAuthorization auth =
                        data.getParcelableExtra("com.paypal.android.sdk.authorization");
                if (auth != null) {
                    try {
                        Log.i("FuturePaymentExample", auth.toJSONObject().toString(4));

                        String authorization_code = auth.getAuthorizationCode();
                        Log.i("FuturePaymentExample", authorization_code);

                        sendAuthorizationToServer(auth);
                        Toast.makeText(getApplicationContext(),
                                "Future Payment code received from PayPal",
                                Toast.LENGTH_LONG).show();

                    } catch (JSONException e) {
                        Log.e("FuturePaymentExample", "an extremely unlikely failure occurred: ", e);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.i("FuturePaymentExample", "The user canceled.");
            } else if (resultCode == 2) {
                Log.i(
                        "FuturePaymentExample",
                        "Probably the attempt to previously start the PayPalService had an invalid PayPalConfiguration. Please see the docs.");
            }
        }
    }

    /**
     * Takes response.id as the transaction token, and response.create_time with every 'T' and 'Z'
     * turned into a space. The check value is the SHA-1 of customer id followed by order id, e.g.
     * "12" and "345" hash "12345". The USD price is sent whatever currency was charged, and a
     * missing key throws JSONException to the caller.
     */
    private void doPaymentReport(JSONObject jsonObject) throws Exception {
        JSONObject jobj = jsonObject.getJSONObject("response");
        String txToken = jobj.getString("id");
        String createdTime = jobj.getString("create_time").replace("T", " ").replace("Z", " ");
        mPaymentLoader.loadAfterPayment(mOrder.getOrderid(), AeSimpleSHA1.SHA1(PrefUtils.getCustomerIdValue(this) + mOrder.getOrderid()), txToken, createdTime, mOrder.getPriceUSD());
    }

    private void sendAuthorizationToServer(PayPalAuthorization authorization) {

    }

    @Override
    public void onPaymentConfirmCompleted(boolean isSucces) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Payment Status");
        builder.setMessage("Payment " + (isSucces ? "succseeded" : "failed"));
        builder.setPositiveButton("OK", null);
        try {
            builder.create().show();
        } catch (Exception e) {
        }
    }
}
