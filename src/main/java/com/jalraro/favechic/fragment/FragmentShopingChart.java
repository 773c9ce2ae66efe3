/*
 * Shows the logged-in user's cart as a list with a footer that holds the item count, the converted
 * total and an order button. A CartLoader fills listCart through onLoadSucces. The inner
 * CartAdapter draws its rows from that same list and deletes items through a RemoveCartLoader,
 * tracking the row being deleted in the single pos field and a shared progress dialog. Prices are
 * multiplied by a stored currency factor and formatted by currency code, both in the rows and in
 * the footer total. Tapping a row or its image opens the product detail, and the order button
 * passes every cart item on to the order screen.
 */
package com.jalraro.favechic.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalraro.favechic.R;
import com.jalraro.favechic.dao.LoginDao;
import com.jalraro.favechic.dao.Product;
import com.jalraro.favechic.listener.OnLoadListener;
import com.jalraro.favechic.loader.CartLoader;
import com.jalraro.favechic.loader.RemoveCartLoader;
import com.jalraro.favechic.order.OrderNowActivity;
import com.jalraro.favechic.shop.DetailProductAct;
import com.jalraro.favechic.util.PrefUtils;
import com.jalraro.favechic.util.PriceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FragmentShopingChart extends BaseFragment implements
		OnLoadListener<Product>, AdapterView.OnItemClickListener, View.OnClickListener {

	ListView listShopingcart;
	LayoutInflater inflater;
	/**
	 * Backing list shared by the adapter, the footer total and the order payload; onLoadSucces
	 * replaces its contents in place rather than swapping in a new list.
	 */
	ArrayList<Product> listCart = new ArrayList<Product>();
	String id;
	ProgressDialog pDialog;
	CartLoader cartLoader;
	CartAdapter adapter;
	// position of the item currently being removed from the cart
	int pos;
	private TextView txtNoData;
	private ProgressBar mProgressBar;

	private TextView tvAllPrice, tvAmount;

	/**
	 * Sum of the unconverted item prices, recomputed from zero on each setFooter call.
	 */
	float totalPrice = 0;

	private View viewFooter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_shoping_cart, null);

		this.inflater = inflater;
		listShopingcart = (ListView) v.findViewById(R.id.listShopingCart);
		txtNoData = (TextView) v.findViewById(R.id.txtNoData);
		mProgressBar = (ProgressBar) v.findViewById(R.id.pbLoad);
		viewFooter = getActivity().getLayoutInflater().inflate(
				R.layout.row_footer_cart, null);
		tvAmount = (TextView) viewFooter.findViewById(R.id.tvAmount);
		tvAllPrice = (TextView) viewFooter.findViewById(R.id.tvAllPrice);
		viewFooter.findViewById(R.id.btnOrderNow).setOnClickListener(this);
		// The footer must be added before setAdapter below, because older ListView versions reject
		// addFooterView once an adapter is set. It is not selectable, so a tap on it opens no item.
		listShopingcart.addFooterView(viewFooter, null, false);

		// The user id is kept as stored text; onRefresh parses it with Integer.parseInt, which
		// throws NumberFormatException if it is not a whole number.
		id = PrefUtils.getIdValue(mContext);

		cartLoader = new CartLoader(mContext);
		cartLoader.setListener(this);

		onRefresh();

		adapter = new CartAdapter(mContext);
		listShopingcart.setAdapter(adapter);
		listShopingcart.setOnItemClickListener(this);

		return v;
	}

	/**
	 * Requests the cart for the stored user; the result comes back through this fragment's
	 * onLoadSucces, onLoadFailed and onLoadFinish.
	 */
	public void onRefresh() {

		cartLoader.loadCart(Integer.parseInt(id));

	}

	@Override
	public void onLoadSucces(List<Product> listData, Bundle bundle) {

		// A load can finish after the fragment has left its activity, so views and mContext are
		// not touched then.
		if (!isAdded() || isDetached()) {
			return;
		}

		listCart.clear();
		listCart.addAll(listData);
		adapter.notifyDataSetChanged();
		// An empty result hides the footer and shows txtNoData; a later non-empty load turns both back.
		if (listCart.size() != 0) {
			txtNoData.setVisibility(View.GONE);
			viewFooter.setVisibility(View.VISIBLE);
			setFooter();
		} else {
			txtNoData.setText(R.string.no_data);
			txtNoData.setVisibility(View.VISIBLE);
			viewFooter.setVisibility(View.GONE);
		}

	}

	/**
	 * Rebuilds the footer from listCart: sums the raw prices, converts the sum with the stored
	 * factor and formats it by currency. Example: prices "10.5" and "20" with factor 2 give 30.5 *
	 * 2 = 61.0, shown as "MYR 61", while a currency code not listed below keeps the float text
	 * "61.0".
	 */
	public void setFooter() {
		totalPrice = 0;
		for (int i = 0; i < listCart.size(); i++) {
			// Float.valueOf throws NumberFormatException for a price that is not numeric, which
			// stops the footer update.
			totalPrice = totalPrice + Float.valueOf(listCart.get(i).getPrice());
		}

		tvAmount.setText(listCart.size() + " items");

		String currency = PrefUtils.getCurrency(mContext);
		float currFactor = PrefUtils.getCurrFactor(mContext);

		float tempPrice = totalPrice * currFactor;
		String actualPrice = String.valueOf(tempPrice);

		// With no stored currency the total label keeps its previous text.
		if (currency != null) {
			if (currency.equalsIgnoreCase("IDR")) {
				actualPrice = PriceUtils
						.roundPrice(String.valueOf((int) tempPrice));
			} else if (currency.equalsIgnoreCase("MYR")) {
				// The (int) cast cuts the fraction toward zero, so 61.9 is shown as 61, not 62.
				actualPrice = String.valueOf((int) tempPrice);
			} else if (currency.equalsIgnoreCase("SGD")) {
				actualPrice = String.valueOf((int) tempPrice);
			}

			tvAllPrice.setText(currency + " " + actualPrice);

		}

	}

	/**
	 * A failed cart load changes no view, so the list and footer keep whatever they last showed.
	 */
	@Override
	public void onLoadFailed(Bundle bundle, Exception ex) {
	}

	@Override
	public void onLoadFinish(Bundle bundle) {
		mProgressBar.setVisibility(View.GONE);
	}

	/**
	 * Adapter over the fragment's listCart that is also the removal listener, so deletion results
	 * arrive in its own onLoadSucces and onLoadFailed.
	 */
	public class CartAdapter extends BaseAdapter implements
			OnLoadListener<LoginDao> {
		RemoveCartLoader removeCartLoader;
		String currency;
		float currFactor;

		public CartAdapter(Context context) {
			removeCartLoader = new RemoveCartLoader(context);
			removeCartLoader.setListener(this);
		}

		@Override
		public int getCount() {
			return listCart.size();
		}

		@Override
		public Object getItem(int position) {
			return listCart.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			// Recycled rows are reused as they are, so every listener and text below is set again
			// on each call to match the current position.
			if (view == null) {
				view = inflater.inflate(R.layout.row_shoping_cart, null);
			}

			ImageView imgFavorite = (ImageView) view
					.findViewById(R.id.imgProduct);
			ImageView imgDelete = (ImageView) view.findViewById(R.id.imgDelete);
			TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			TextView tvPrice = (TextView) view.findViewById(R.id.tvPrice);
			// Keeping the image unfocusable lets taps elsewhere on the row still reach the
			// ListView's item click listener.
			imgFavorite.setFocusable(false);
			imgFavorite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					navigateToDetailProduct(listCart.get(position).getItemNo());

				}
			});

			ImageLoader.getInstance().displayImage(
					listCart.get(position).getPicture(), imgFavorite);

			tvTitle.setText(listCart.get(position).getTitle());
			float tempPrice = Float.valueOf(listCart.get(position).getPrice())
					* currFactor;
			String actualPrice = String.valueOf(tempPrice);

			if (currency.equalsIgnoreCase("IDR")) {
				actualPrice = PriceUtils
						.roundPrice(String.valueOf((int) tempPrice));
			} else if (currency.equalsIgnoreCase("MYR")) {
				actualPrice = String.valueOf((int) tempPrice);
			} else if (currency.equalsIgnoreCase("SGD")) {
				actualPrice = String.valueOf((int) tempPrice);
			}
			tvPrice.setText(currency + " " + actualPrice);

			imgDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String id = PrefUtils.getIdValue(mContext);
					// Remembered so that onLoadSucces knows which entry to drop once the removal
					// succeeds.
					pos = position;
					removeCartLoader.removeCart(id, listCart.get(position)
							.getItemNo());
					// The dialog is stored in the fragment field so that either removal callback
					// can close it.
					pDialog = ProgressDialog.show(mContext, null, "Deleting...",
							true);
				}
			});

			return view;
		}

		@Override
		public void onLoadSucces(List<LoginDao> listData, Bundle bundle) {
			// Removes by index, so listCart must not change between the tap and this callback, or
			// a different item is dropped.
			listCart.remove(pos);
			adapter.notifyDataSetChanged();
			setFooter();
			pDialog.cancel();

		}

		@Override
		public void onLoadFailed(Bundle bundle, Exception ex) {
			pDialog.cancel();
			// The error text is read from the bundle under the key String.valueOf(Log.ERROR), that
			// is "6".
			Toast.makeText(mContext,
					bundle.getString(String.valueOf(Log.ERROR)),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onLoadFinish(Bundle bundle) {
			// After the last item is removed the footer is hidden; txtNoData is not shown from
			// here.
			if (listCart.size() == 0) {
				viewFooter.setVisibility(View.GONE);
			}
		}

		/**
		 * Currency and factor are read from preferences just before each redraw. getView depends
		 * on this, because rows exist only after onLoadSucces has filled listCart and called this
		 * method.
		 */
		@Override
		public void notifyDataSetChanged() {
			currency = PrefUtils.getCurrency(mContext);
			currFactor = PrefUtils.getCurrFactor(mContext);
			super.notifyDataSetChanged();
		}
	}

	private void navigateToDetailProduct(long itemNo) {
		Intent intent = new Intent(mContext, DetailProductAct.class);
		// The item number is passed as a long extra under the key "ItemNo".
		intent.putExtra("ItemNo", itemNo);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		// The footer was added as not selectable, so position here indexes into listCart.
		navigateToDetailProduct(listCart.get(position).getItemNo());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOrderNow:
			// With items 5 and 9 this becomes
			// <item><itemno>5</itemno><qty>1</qty></item><item><itemno>9</itemno><qty>1</qty></item>;
			// every quantity is fixed at 1.
			String passorder = "";

			// build the order payload, one item entry per product
			for (int i = 0; i < listCart.size(); i++) {
				passorder = passorder + "<item><itemno>"
						+ listCart.get(i).getItemNo() + "</itemno>"
						+ "<qty>1</qty>" + "</item>";
				// The order screen starts once, after the last item is appended, and an empty cart
				// starts nothing.
				if (i == listCart.size() - 1) {
					OrderNowActivity.startThisActivity(mContext, passorder,
							listCart);
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onResume() {

		super.onResume();

		// A stored cart flag, when set, forces a reload on return to this screen and is then
		// cleared so that the next resume does not reload again.
		if (PrefUtils.getCart(getActivity())) {
			onRefresh();
			PrefUtils.setCart(getActivity(), false);
		}

	}

}
