/*
 * Shows the user's past orders as rows of a TableLayout whose first child is kept as a header. An
 * OrderHistoryLoader fetches the list and reports to this fragment. onLoadSucces either shows
 * txtNoData or builds one row per order, and onLoadFinish fades the progress bar out and the table
 * in, undoing startLoad. Tapping a row asks an OrderNowLoader for that order's detail behind a
 * progress dialog, then opens the order received screen with the first result. Views are bound by
 * Views.inject, so the injected fields exist only after onCreateView.
 */
package com.jalraro.favechic.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.Views;

import com.jalraro.favechic.R;
import com.jalraro.favechic.dao.OrderDao;
import com.jalraro.favechic.dao.OrderHistory;
import com.jalraro.favechic.listener.OnLoadListener;
import com.jalraro.favechic.loader.OrderHistoryLoader;
import com.jalraro.favechic.loader.OrderNowLoader;
import com.jalraro.favechic.order.OrderReceived;
import com.jalraro.favechic.util.Logger;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.List;

@SuppressLint("InflateParams")
public class OrderHistoryFragment extends BaseFragment implements
		OnLoadListener<OrderHistory> {

	@InjectView(R.id.lyContent)
	TableLayout mContentLayout;

	@InjectView(R.id.txtNoData)
	TextView txtNoData;
	private OrderNowLoader mOrderLoader;
	private OrderHistoryLoader mHistoryLoader;
	@InjectView(R.id.pbLoad)
	ProgressBar mProgressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_history,
				container, false);
		Views.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mHistoryLoader = new OrderHistoryLoader(mContext);
		mHistoryLoader.setListener(this);
		mHistoryLoader.loadOrderHistories();

		// mOrderLoader gets no shared listener; each row click passes its own.
		mOrderLoader = new OrderNowLoader(mContext);

		startLoad();
	}

	/**
	 * The view reset happens only while attached, but the reload request is sent in either case.
	 */
	public void onRefresh() {
		if (isAdded() && !isDetached()) {
			startLoad();
			cleartContent();
		}

		mHistoryLoader.loadOrderHistories();

	}

	private void startLoad() {
		txtNoData.setVisibility(View.GONE);
		// Alpha animations only fade the views; both stay laid out while loading.
		ViewPropertyAnimator.animate(mProgressBar).alpha(1);
		ViewPropertyAnimator.animate(mContentLayout).alpha(0);

	}

	@Override
	public void onLoadSucces(List<OrderHistory> listData, Bundle bundle) {
		// An empty result does not call buildLayout, so no rows are cleared here.
		if (listData.size() == 0) {
			txtNoData.setVisibility(View.VISIBLE);
		} else {
			buildLayout(listData);
		}
	}

	private void buildLayout(List<OrderHistory> listData) {
		cleartContent();

		Logger.log(Log.INFO, "Build layout:" + listData.size());
		for (final OrderHistory orderHistory : listData) {
			View view = mInflater.inflate(R.layout.list_item_order_history,
					null);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new dialog is made for each tap and captured by the callback, so each
					// callback dismisses the dialog it showed.
					final ProgressDialog dialog = new ProgressDialog(mContext);
					dialog.setMessage("Plese wait..");
					dialog.show();
					mOrderLoader.loadOrderDetail(orderHistory.getOrderID(),
							new OnLoadListener<OrderDao>() {

								@Override
								public void onLoadSucces(
										List<OrderDao> listData, Bundle bundle) {
									dialog.dismiss();
									if (listData.size() == 0) {
										Toast.makeText(mContext, "",
												Toast.LENGTH_SHORT).show();
									} else {
										// Only the first detail entry is used.
										navigateToOrderReceived(listData.get(0));
									}
								}

								@Override
								public void onLoadFinish(Bundle bundle) {
								}

								@Override
								public void onLoadFailed(Bundle bundle,
										Exception ex) {
									dialog.dismiss();
									Toast.makeText(
											mContext,
											getString(R.string.error_cannot_load),
											Toast.LENGTH_SHORT).show();
								}
							});

				}
			});

			ItemHolder itemHolder = new ItemHolder(view);
			itemHolder.txtId.setText(orderHistory.getOrderID());
			itemHolder.txtAmount.setText(orderHistory.getAmount());
			itemHolder.txtStatus.setText(orderHistory.getOrderStatus());
			itemHolder.txtDate.setText(orderHistory.getOrderDate());
			mContentLayout.addView(view);
		}
	}

	// removes every row except the first (header) one
	private void cleartContent() {
		// Counting down from the last child keeps each remaining index valid; with 4 children it
		// removes 3, 2 and 1, leaving 0.
		for (int i = mContentLayout.getChildCount() - 1; i > 0; i--) {
			mContentLayout.removeViewAt(i);
		}

	}

	class ItemHolder {
		@InjectView(R.id.txtTitle)
		TextView txtId;
		@InjectView(R.id.txtCaption)
		TextView txtAmount;
		@InjectView(R.id.txtContent)
		TextView txtStatus;
		@InjectView(R.id.txtDate)
		TextView txtDate;

		public ItemHolder(View view) {
			Views.inject(this, view);
		}
	}

	@Override
	public void onLoadFailed(Bundle bundle, Exception ex) {

	}

	@Override
	public void onLoadFinish(Bundle bundle) {
		// Reverses the fades begun in startLoad.
		ViewPropertyAnimator.animate(mProgressBar).alpha(0);
		ViewPropertyAnimator.animate(mContentLayout).alpha(1);
	}

	private void navigateToOrderReceived(OrderDao orderDao) {
		OrderReceived.startThisActivity(mContext, orderDao);
	}
}
