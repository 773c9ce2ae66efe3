/*
 * Loads product pages for a menu filter or a search query and delivers each page as a list of
 * Product plus a Bundle describing it. loadItem keeps paging state in mCurrentPage and mTotalPage,
 * which ItemXMLParser overwrites from each reply's PageNumber and TotalPages tags, so paging
 * advances only as replies arrive. For a filter, the first-page reply is cached in preferences
 * under the menu's group and store. That cached copy is parsed at once on the next load from page
 * 0, before the network reply arrives. Parsing runs on mExecutorService, and failures reach
 * onLoadError.
 */
package com.jalraro.favechic.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;

import com.jalraro.favechic.dao.MenuDao;
import com.jalraro.favechic.dao.Product;
import com.jalraro.favechic.http.FaveClient;
import com.jalraro.favechic.http.ParamsBuilder;
import com.jalraro.favechic.http.engine.AsyncHttpResponseHandler;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.util.PrefUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ProductLoader extends BaseDataLoader<Product> {

	/**
	 * Both are 0 until a reply sets them; a total of 0 means unknown and lets the next load go
	 * ahead.
	 */
	private int mCurrentPage = 0;
	private int mTotalPage = 0;

	public ProductLoader(Context context) {
		super(context);
	}

	public void loadItem() {
		loadItem(null, false);
	}

	/**
	 * Load more item for grid
	 * 
	 * @param menuDao
	 *            The filter menu
	 * @param reload
	 *            Reset paging
	 */
	public void loadItem(final MenuDao menuDao, boolean reload) {
		if (reload) {
			mCurrentPage = 0;
			mTotalPage = 0;
		}
		// For example, after a reply with PageNumber 2 and TotalPages 5, the next call asks for
		// page 3; once PageNumber reaches 5, further calls send nothing until reload is passed.
		if (mTotalPage <= 0 || mCurrentPage < mTotalPage) {
			final int page = mCurrentPage + 1; // read before the cached page's parser moves mCurrentPage on
			String key = null;
			if (menuDao != null)
				key = String.valueOf(menuDao.getGroup()) + menuDao.getStore();

			if (menuDao != null) {
				String prefs = PrefUtils.getShopItems(mContext, key);
				// The cache is used only when starting from the first page, and the network
				// request below is still sent, so the listener can get this page twice: cached
				// first, then fresh.
				if (!TextUtils.isEmpty(prefs) && mCurrentPage == 0) {
					ItemXMLParser parser = new ItemXMLParser(prefs, menuDao);
					mExecutorService.execute(parser);
				}
			}

			String userId = PrefUtils.getIdValue(mContext);
			String mLanguage = PrefUtils.getLanguage(mContext);
			String mCurrency = PrefUtils.getCurrency(mContext);
			String params = ParamsBuilder.buildParamOfPage(menuDao, userId, page, mLanguage, mCurrency);
			final String prefsKey = key;
			FaveClient.postWithXML(mContext, "https://www.shop.example/xbus/xmlindexnew.php", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, String content) {
					// Only a first page for a filter is written to the cache.
					if (page == 1 && menuDao != null)
						PrefUtils.setShopItems(mContext, content, prefsKey);

					ItemXMLParser itemXMLParser = new ItemXMLParser(content, menuDao);
					mExecutorService.execute(itemXMLParser);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					// No message is passed for a network failure.
					onLoadError(null);
					Logger.log(error);
				}
			});
		}
	}

	public void search(String query) {
		String userId = PrefUtils.getIdValue(mContext);
		String mCurrency = PrefUtils.getCurrency(mContext);
		String params = ParamsBuilder.buildSearhProduct(userId, query, mCurrency);
		FaveClient.postWithXML(mContext, "https://www.shop.example/xbus/xmlsearch.php", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				// Search results carry no MenuDao and are marked with the search flag in the
				// result Bundle.
				ItemXMLParser itemXMLParser = new ItemXMLParser(content, true);
				mExecutorService.execute(itemXMLParser);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				onLoadError(null);
				Logger.log(error);
			}
		});
	}

	// ///////////////////////////////////////////////////////////////////////
	// Private Class
	// ///////////////////////////////////////////////////////////////////////
	private class ItemXMLParser extends BaseXMLParser {
		private MenuDao mMenuDao;
		public boolean isSearch;

		public ItemXMLParser(String response, MenuDao menuDao) {
			super(response);
			mMenuDao = menuDao;
		}

		public ItemXMLParser(String response, boolean isSearch) {
			super(response);
			this.isSearch = isSearch;
		}

		@Override
		protected void onParse(InputStream in) {
			final XmlPullParser parser = Xml.newPullParser();
			try {
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				parser.setInput(in, null);
				parser.nextTag();
				readResponse(parser);
			} catch (Exception e) {
				onError(e);
			}
		}

		@Override
		protected void onError(Exception exception) {
			Logger.log(exception);
			onLoadError(exception.toString());
		}

		/**
		 * Read response xml data
		 * 
		 * @param parser
		 * @throws Exception
		 */
		private void readResponse(XmlPullParser parser) throws Exception {
			List<Product> listData = new ArrayList<Product>();

			parser.require(XmlPullParser.START_TAG, null, "ResponseXML");
			while (parser.next() != XmlPullParser.END_TAG) {
				int event = parser.getEventType();
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					// Every start tag inside ProductArray is read as a product; readProduct
					// requires the name Product, so any other child aborts the whole reply through
					// onError.
					if (name.equals("ProductArray")) {
						parser.require(XmlPullParser.START_TAG, null, "ProductArray");
						while (parser.next() != XmlPullParser.END_TAG) {
							event = parser.getEventType();
							if (event == XmlPullParser.START_TAG) {
								listData.add(readProduct(parser));
							}
						}
					} else if (name.equals("TotalPages")) {
						// These writes move the loader's paging state, including when the reply
						// came from the cache.
						mTotalPage = Integer.valueOf(readText(parser));
					} else if (name.equals("PageNumber")) {
						mCurrentPage = Integer.valueOf(readText(parser));
					} else {
						skip(parser);
					}
				}
			}
			// The Bundle carries the page number, the filter MenuDao under its simple class name,
			// and the search flag when it is set.
			Bundle bundle = new Bundle();
			bundle.putInt("PageNumber", mCurrentPage);
			if (mMenuDao != null)
				bundle.putParcelable(MenuDao.class.getSimpleName(), mMenuDao);
			if (isSearch)
				bundle.putBoolean("ProductListAdapter.IsSearch", true);
			onLoadSucces(listData, bundle);
		}

		/**
		 * Read product data
		 * 
		 * @param parser
		 * @return
		 * @throws Exception
		 */
		private Product readProduct(XmlPullParser parser) throws Exception {
			Product data = new Product();
			parser.require(XmlPullParser.START_TAG, null, "Product");
			while (parser.next() != XmlPullParser.END_TAG) {
				int event = parser.getEventType();
				if (event == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equals("ItemNo")) {
						// A missing or non-numeric ItemNo throws and fails the whole page.
						data.setItemNo(Long.valueOf(readText(parser)));
					} else if (name.equals("Title")) {
						data.setTitle(readText(parser));
					} else if (name.equals("Picture")) {
						data.setPicture(readText(parser));
					} else if (name.equals("Price")) {
						data.setPrice(readText(parser));
					} else {
						skip(parser);
					}
				}
			}
			return data;
		}
	}
}
