/*
 * Binds product cells, each with an image, an HTML title and a price, in a list or grid whose cell
 * height is the cell width divided by the column count. pushData reloads the currency code and
 * conversion factor from preferences, replaces or extends the data by page number, and records
 * whether the data is a search result, which decides if prices are converted or shown as given.
 * The display mode hides the title, the price or the whole bottom bar, and the divider is hidden
 * and re-anchored to match.
 */
package com.jalraro.favechic.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.Views;

import com.jalraro.favechic.R;
import com.jalraro.favechic.dao.Product;
import com.jalraro.favechic.util.PrefUtils;
import com.jalraro.favechic.util.PriceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ProductListAdapter extends BaseListAdapter<Product> {
	/**
	 * Modes for changeMode: NO_DESCRIPTION hides the title, NO_PRICE removes the price, NOTHING
	 * hides the bottom bar and NORMAL hides nothing.
	 */
	public static final int MODE_NO_DESCRIPTION = 1;
	public static final int MODE_NO_PRICE = 2;
	public static final int MODE_NOTHING = 3;
	public static final int MODE_NORMAL = 4;
	/**
	 * Starts in MODE_NOTHING, so cells show only their image until changeMode is called.
	 */
	private int mMode = MODE_NOTHING;
	private ImageLoader mImageLoader;
	private String mCurrCode;
	/**
	 * Conversion factor for prices of non-search data; it is read from preferences only in
	 * pushData.
	 */
	private float mCurrFactor;
	private boolean isSearch;
	private int mCellWidth;
	private int mNumColumn;
	private int mCellHeight;
	public static final String IS_SEARCH = "ProductListAdapter.IsSearch";
	
	public ProductListAdapter(Context context, int cellWidth, int numColumn) {
		super(context);
		mImageLoader = ImageLoader.getInstance();
		mCellWidth = cellWidth;
		mNumColumn = numColumn;
		// For example, a cell width of 720 with 2 columns gives a cell height of 360; numColumn
		// must not be zero.
		mCellHeight = mCellWidth / mNumColumn;
		mCurrCode = PrefUtils.getCurrency(mContext);
	}

	/**
	 * Changes only the currency code shown, while the factor stays as pushData last loaded it.
	 */
	public void setCurrcode(String currcode) {
		mCurrCode = currcode;
		notifyDataSetChanged();
	}

	static class ProductViewHolder {
		@InjectView(R.id.lyBottom) View lyBottom;
		@InjectView(R.id.txtTitle) TextView txtTitle;
		@InjectView(R.id.txtCaption) TextView txtPrice;
		@InjectView(R.id.imgContent) ImageView imgContent;
		@InjectView(R.id.divider) View divider;

		public ProductViewHolder(View view) {
			Views.inject(this, view);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_list_product, null);
			holder = new ProductViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			// A recycled cell is made fully visible first, because the mode logic below only hides
			// views.
			holder = (ProductViewHolder) convertView.getTag();
			holder.txtTitle.setVisibility(View.VISIBLE);
			holder.txtPrice.setVisibility(View.VISIBLE);
			holder.lyBottom.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.VISIBLE);
		}
		// Every cell is forced to mCellHeight, which is recomputed whenever the column count
		// changes.
		convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mCellHeight));
		Product product = mListData.get(position);
		mImageLoader.displayImage(product.getPicture(), holder.imgContent);
		holder.txtTitle.setText(Html.fromHtml(product.getTitle()));
		
		// Search results show the raw price; any other data is converted with mCurrFactor and
		// labelled with mCurrCode.
		if (!isSearch) {
			String price = PriceUtils.getActualPrice(product.getPrice(), mCurrFactor, mCurrCode);
			holder.txtPrice.setText(mCurrCode + " " + price);
		} else{
			holder.txtPrice.setText(mCurrCode + " " + product.getPrice());
		}
		if (mMode == MODE_NO_DESCRIPTION) {
			holder.txtTitle.setVisibility(View.INVISIBLE);
		} else if (mMode == MODE_NO_PRICE) {
			holder.txtPrice.setVisibility(View.GONE);
		} else if (mMode == MODE_NOTHING) {
			holder.lyBottom.setVisibility(View.INVISIBLE);
		}
		// ////// DIVIDER ////////
		if (holder.txtPrice.getVisibility() == View.GONE || holder.txtTitle.getVisibility() == View.INVISIBLE) {
			// The divider is hidden whenever the price is gone or the title is invisible, which is
			// the case in the NO_PRICE and NO_DESCRIPTION modes.
			holder.divider.setVisibility(View.INVISIBLE);
		}
		// With the price GONE the divider is pinned to the bottom. Otherwise the bottom rule is
		// cleared and the divider sits above the price, so a recycled cell does not keep a stale
		// rule.
		if (holder.txtPrice.getVisibility() == View.GONE) {
			((RelativeLayout.LayoutParams) holder.divider.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		} else {
			((RelativeLayout.LayoutParams) holder.divider.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			((RelativeLayout.LayoutParams) holder.divider.getLayoutParams()).addRule(RelativeLayout.ABOVE,
					holder.txtPrice.getId());
		}
		return convertView;
	}

	@Override
	public void pushData(List<Product> data, Bundle bundle) {
		mCurrCode = PrefUtils.getCurrency(mContext);
		mCurrFactor = PrefUtils.getCurrFactor(mContext);
		int page = bundle.getInt("PageNumber");
		if (page == 1) {
			mListData.clear();
		}
		isSearch = bundle.containsKey(IS_SEARCH);
		mListData.addAll(data);
		// Passing the current column count recomputes the cell height before the refresh.
		notifyDataSetChanged(mNumColumn);
	}

	/**
	 * Stores the new column count, recomputes the cell height as width / numColumn and refreshes
	 * the list.
	 */
	public void notifyDataSetChanged(int numColumn) {
		mNumColumn = numColumn;
		mCellHeight = mCellWidth / mNumColumn;
		super.notifyDataSetChanged();
	}

	/**
	 * Switches the display mode and refreshes, so visible cells rebind with it.
	 */
	public void changeMode(int mode) {
		this.mMode = mode;
		notifyDataSetChanged(); 
	}
	public int getMode() {
		return mMode;
	}
}
