/*
 * Lists payment options as rows whose only view is a button showing the option's type, with
 * "ipay88" in any letter case shown as "Internet Banking".
 */
package com.jalraro.favechic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.InjectView;
import butterknife.Views;

import com.jalraro.favechic.R;
import com.jalraro.favechic.dao.PaymentOption;

public class PaymentOptionAdapter extends BaseListAdapter<PaymentOption> {

	public PaymentOptionAdapter(Context context) {
		super(context);
	}
	
	static class PaymentOptionViewHolder {
		@InjectView(R.id.txtTitle) Button btnTitle;
		public PaymentOptionViewHolder(View view) {
			Views.inject(this, view);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	  PaymentOptionViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_payment_option, parent, false);
			holder = new PaymentOptionViewHolder(convertView);
			// The button is made non-focusable here and non-clickable on every bind, so taps reach
			// the list row instead of being taken by the button.
			holder.btnTitle.setFocusable(false);
			convertView.setTag(holder);
		} else {
		  holder = (PaymentOptionViewHolder) convertView.getTag();
		}
		holder.btnTitle.setClickable(false);
		PaymentOption option = mListData.get(position);
		// getType must not be null, since equalsIgnoreCase is called on it.
		String name = option.getType();
		if (name.equalsIgnoreCase("ipay88")) {
	    name = "Internet Banking";
	  } 
		holder.btnTitle.setText(name);
		return convertView;
	}
}
