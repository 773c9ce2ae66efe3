/*
 * Shows the cart products passed in the launching intent, collects delivery and contact details,
 * and submits the order through OrderNowLoader. onCreate reads the product list before initData
 * renders one row per product, with prices converted by the stored currency factor. Pressing the
 * order button either checks a typed discount code first or goes straight to doOrder. doOrder
 * validates the inputs, starts the request and opens a progress dialog. The loader reports back
 * through the OnLoadListener callbacks, where a non-empty result opens OrderReceived with the
 * first order and closes this screen.
 */
package com.jalraro.favechic.order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.Views;

import com.actionbarsherlock.app.ActionBar;
import com.jalraro.favechic.BaseActivity;
import com.jalraro.favechic.R;
import com.jalraro.favechic.dao.InitData;
import com.jalraro.favechic.dao.OrderDao;
import com.jalraro.favechic.dao.Product;
import com.jalraro.favechic.listener.OnLoadListener;
import com.jalraro.favechic.loader.InitParser;
import com.jalraro.favechic.loader.OrderNowLoader;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.util.OrderUtils;
import com.jalraro.favechic.util.PrefUtils;
import com.jalraro.favechic.util.PriceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OrderNowActivity extends BaseActivity implements OnLoadListener<OrderDao>, View.OnClickListener {
    /**
     * Intent extra keys shared by startThisActivity and the reads in onCreate and doOrder, so both
     * sides must use the same constant.
     */
    private static final String ITEM = "OrderNowActivity.Item";
    private static final String LIST_DATA = "OrderNowActivity.ListData";
    @InjectView(R.id.txtAddress1)
    EditText inpAddress1;
    @InjectView(R.id.txtAddress2)
    EditText inpAddress2;
    @InjectView(R.id.txtCity)
    EditText inpCity;
    @InjectView(R.id.txtContactNumber)
    EditText inpContactNumber;
    @InjectView(R.id.inpDiscountCode)
    EditText inpDiscountCode;
    @InjectView(R.id.txtNote)
    EditText inpNote;
    @InjectView(R.id.txtState)
    EditText inpState;

    String[] language;
    String[] language_code;

    @InjectView(R.id.linOrder)
    LinearLayout linOrder;
    /**
     * Created in onCreate with this activity as listener, so its results come back to
     * onLoadSucces, onLoadFailed and onLoadFinish.
     */
    private OrderNowLoader mOrderNowLoader;
    /**
     * Assigned only when doOrder starts a request, and dismissed in onLoadFinish.
     */
    private ProgressDialog pDialog;
    /**
     * Replaced in onCreate by the list from the intent extras; the initial empty list only covers
     * the time before that.
     */
    private ArrayList<Product> listData = new ArrayList<Product>();
    LayoutInflater inflater;
    @InjectView(R.id.spnCountry)
    Spinner spnCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordernow);
        // Injection fills the annotated fields and must follow setContentView so the ids resolve
        // in the inflated layout.
        Views.inject(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(R.string.order);
        inflater = getLayoutInflater();
        linOrder = (LinearLayout) findViewById(R.id.linOrder);
        spnCountry = (Spinner) findViewById(R.id.spnCountry);
        TextView tvName = (TextView) findViewById(R.id.tvName);

        language = getResources().getStringArray(R.array.language);
        language_code = getResources().getStringArray(R.array.language_code);

        // Only the first element of the stored user pair is shown as the name.
        Pair<String, String> mUserData = PrefUtils.getUser(this);
        tvName.setText(mUserData.first);

        mOrderNowLoader = new OrderNowLoader(this);
        mOrderNowLoader.setListener(this);

        // Must run before initData, which iterates this list; a launch without extras fails here
        // because getExtras returns null.
        listData = getIntent().getExtras().getParcelableArrayList(LIST_DATA);

        findViewById(R.id.btnOrder).setOnClickListener(this);
        initData();
        initLanguage();
    }

    /**
     * Fills the country spinner with exactly one entry, the country parsed by InitParser, and
     * turns off focus and clicks so the spinner acts as a read-only display.
     */
    public void initLanguage() {
        InitData data = new InitParser(this).parseInitData();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, new String[]{
                data.getCountry()
        });

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spnCountry.setAdapter(adapter);
        spnCountry.setFocusable(false);
        spnCountry.setClickable(false);
    }

    /**
     * Inflates one cart row per product into linOrder, hiding the delete icon and showing image,
     * title and converted price. Example: price "10.5" with factor 2.0 gives 21.0, shown as "MYR
     * 21" or "SGD 21" after truncation; for IDR it is passed as "21" to roundPrice; for any other
     * currency it is shown as "21.0".
     */
    public void initData() {
        String currency = PrefUtils.getCurrency(this);
        float currfactor = PrefUtils.getCurrFactor(this);
        for (int i = 0; i < listData.size(); i++) {
            // Rows are inflated without a parent and then attached explicitly by linOrder.addView
            // below.
            View view = inflater.inflate(R.layout.row_shoping_cart, null);
            ImageView imgFavorite = (ImageView) view.findViewById(R.id.imgProduct);
            ImageView imgDelete = (ImageView) view.findViewById(R.id.imgDelete);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            TextView tvPrice = (TextView) view.findViewById(R.id.tvPrice);

            imgDelete.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(listData.get(i).getPicture(), imgFavorite);
            tvTitle.setText(listData.get(i).getTitle());
            // Float.valueOf throws NumberFormatException if a product price is not numeric.
            float price = Float.valueOf(listData.get(i).getPrice()) * currfactor;
            String actualPrice = String.valueOf(price);
            if (currency.equalsIgnoreCase("IDR")) {
                actualPrice = PriceUtils.roundPrice(String.valueOf((int) price));
            } else if (currency.equalsIgnoreCase("MYR")) {
                actualPrice = String.valueOf((int) price);
            } else if (currency.equalsIgnoreCase("SGD")) {
                actualPrice = String.valueOf((int) price);
            }

            tvPrice.setText(currency + " " + actualPrice);
            linOrder.addView(view);
        }
    }

    /**
     * Callers pass the item string and product list; onCreate reads LIST_DATA back as a parcelable
     * list, and doOrder sends ITEM with the order.
     */
    public static void startThisActivity(Context context, String item, ArrayList<Product> listData) {
        Intent intent = new Intent(context, OrderNowActivity.class);
        intent.putExtra(ITEM, item);
        intent.putExtra(LIST_DATA, listData);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOrder:
                String discountCode = inpDiscountCode.getText().toString();
                // An empty discount code skips verification and orders at once.
                if (!TextUtils.isEmpty(discountCode)) {

                    final ProgressDialog dialog = new ProgressDialog(this);
                    dialog.setMessage("Verifying discount code..");
                    dialog.show();
                    // Sums the raw product prices before any currency conversion; getActualPrice
                    // then converts the total with the stored factor and currency. Example: prices
                    // "10" and "5.5" sum to 15.5 and are passed on as "15.5".
                    float itemsPrice = 0;
                    for (Product product : listData) {
                        itemsPrice += Float.valueOf(product.getPrice());
                    }
                    String strPrice = String.valueOf(itemsPrice);

                    mOrderNowLoader.verifyDiscountCode(discountCode, PriceUtils.getActualPrice(strPrice, PrefUtils.getCurrFactor(this), PrefUtils.getCurrency(this)), new OrderNowLoader.VerifyDiscountListener() {
                        @Override
                        public void onDiscountVerified(boolean status, String dicountID) {
                            // Any exception from dismiss is swallowed, so the verification result
                            // is still handled.
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                            }
                            // On a rejected code the user may still order; doOrder() passes a null
                            // discount id, but doOrder still reads and sends the typed code text.
                            if (!status) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(OrderNowActivity.this);
                                builder.setMessage("Discount code is invalid or expired, do you want to proceed anyway?");
                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        doOrder();
                                    }
                                });
                                builder.setNegativeButton("No", null);
                                try {
                                    builder.create().show();
                                } catch (Exception e) {
                                    Logger.log(e);
                                }

                            } else {
                                // A valid code forwards the discount id returned by verification
                                // along with the order.
                                doOrder(dicountID);
                            }
                        }
                    });
                } else {
                    doOrder();
                }

                break;

            default:
                break;
        }
    }

    private void doOrder() {
        doOrder(null);
    }

    /**
     * Gathers the item, stored ids, currency, order code and choice, and the field texts, and
     * sends only when none of the required values is empty.
     */
    private void doOrder(String discountId) {
        String item;
        String id;
        String address1;
        String address2;
        String currcode;
        String ordernote;
        String code;
        String city;
        String state;
        String choice;
        String contact;
        String discountCode;
        item = getIntent().getStringExtra(ITEM);
        id = PrefUtils.getIdValue(this);
        address1 = inpAddress1.getText().toString();
        address2 = inpAddress2.getText().toString();
        currcode = PrefUtils.getCurrency(this);
        ordernote = inpNote.getText().toString();
        code = OrderUtils.getOrderCode(this);
        city = inpCity.getText().toString();
        state = inpState.getText().toString();
        choice = OrderUtils.getOrderChoice(this);
        contact = inpContactNumber.getText().toString();
        discountCode = inpDiscountCode.getText().toString();
        if (address1.equals("") || currcode.equals("") || ordernote.equals("") || code.equals("")
                || city.equals("") || state.equals("") || choice.equals("") || address2.equals("") || contact.equals("")) {

            Toast.makeText(OrderNowActivity.this, "Please Complete The Data!", Toast.LENGTH_SHORT).show();

        } else {

            // Integer.parseInt throws NumberFormatException if the stored id is not numeric. The
            // dialog is cancelable, so Back can close it; otherwise onLoadFinish dismisses it.
            mOrderNowLoader.orderNow(Integer.parseInt(id), address1, address2, city, state, code, contact,
                    ordernote, choice, currcode, item, discountCode, discountId);
            pDialog = ProgressDialog.show(this, null, "Loading");
            pDialog.setCancelable(true);
        }
    }

    @Override
    public void onLoadFailed(Bundle bundle, Exception e) {
        // The error text is read from the bundle under the key String.valueOf(Log.ERROR), that is
        // "6".
        Toast.makeText(this, bundle.getString(String.valueOf(Log.ERROR)), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoadFinish(Bundle bundle) {
        // pDialog is assigned only in doOrder, so this callback relies on an order request having
        // been started there.
        pDialog.dismiss();
    }

    @Override
    public void onLoadSucces(List<OrderDao> listData, Bundle bundle) {
        // An empty result counts as failure. Otherwise the cart flag is set, only the first
        // OrderDao is passed on, and finish removes this screen so Back does not return to the
        // form.
        if (listData.isEmpty()) {
            Toast.makeText(this, "Oops! There's a problem on load data", Toast.LENGTH_SHORT).show();
        } else {
            PrefUtils.setCart(this, true);
            OrderReceived.startThisActivity(this, listData.get(0));
            finish();
        }
    }
}
