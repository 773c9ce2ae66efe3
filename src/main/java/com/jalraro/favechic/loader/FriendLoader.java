/*
 * Loads a user's friend list from the shop's XML endpoint and reports FeedDao entries, each with
 * its Product array, through the BaseDataLoader callbacks. For the logged-in user, the response
 * saved in preferences is parsed first and flagged as local, and each fresh response replaces that
 * saved copy. Parsing runs on mExecutorService in FollowerXMLParser. A response with no Follow
 * elements yields an empty success followed by an error callback, and network or parse failures go
 * to onLoadError.
 */
package com.jalraro.favechic.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.jalraro.favechic.dao.FeedDao;
import com.jalraro.favechic.dao.Product;
import com.jalraro.favechic.http.FaveClient;
import com.jalraro.favechic.http.ParamsBuilder;
import com.jalraro.favechic.http.engine.AsyncHttpResponseHandler;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.util.PrefUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;

public class FriendLoader extends BaseDataLoader<FeedDao> {

	public FriendLoader(Context context) {
		super(context);
	}

	public void loadFriend(int id) {
		String mIdValue = PrefUtils.getIdValue(mContext);
		// Only the stored login id's own list is cached; for any other id the saved value is
		// neither read nor written.
		boolean isShouldSave = String.valueOf(id).equals(mIdValue);
		// The key is the prefix plus the id digits, so id 42 gives PrefUtils.KeyFriends42.
		final String key = "PrefUtils.KeyFriends" + String.valueOf(id);

		Logger.log(Log.INFO, "Key:" + key);
		if (isShouldSave) {
			String value = PrefUtils.getFriendsItems(mContext, key);
			if (!TextUtils.isEmpty(value)) {
				// The true flag marks these results as coming from storage, through
				// ParamCons.LoadFromLocal in the Bundle.
				FollowerXMLParser myParser = new FollowerXMLParser(value, true);
				mExecutorService.execute(myParser);
			}
		}
		String sendParam = ParamsBuilder.buildIdOnlyParam(id);
		

		FaveClient.postWithXML(mContext,
				"http://www.shop.example/xbus/xmlloadfriends.php", sendParam,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {

						// The raw XML is saved before it is parsed, so a reply that later fails to
						// parse still replaces the cached copy.
						if (isShouldSave)
							PrefUtils.setFriendItems(mContext, key, response);

						// The one-argument constructor leaves mLoadFromLocal false, so fresh
						// results carry no local flag.
						FollowerXMLParser myParser = new FollowerXMLParser(
								response);
						mExecutorService.execute(myParser);

					}

					@Override
					public void onFailure(Throwable error, String errString) {
						onLoadError(String.valueOf(error));
					}
				});
	}

	private class FollowerXMLParser extends BaseXMLParser {

		/**
		 * Defaults to false and is set only through the two-argument constructor.
		 */
		private boolean mLoadFromLocal;

		public FollowerXMLParser(String response) {
			super(response);
		}

		public FollowerXMLParser(String response, boolean LoadFromLocal) {
			super(response);
			this.mLoadFromLocal = LoadFromLocal;
		}

		@Override
		protected void onParse(InputStream in) {
			XmlPullParser parser = Xml.newPullParser();
			try {

				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,
						false);
				parser.setInput(in, null);
				parser.nextTag();

				readResponse(parser);
			} catch (Exception e) {
				onError(e);
			}
		}

		@Override
		protected void onError(Exception e) {
			Logger.log(e);
			onLoadError(e.toString());
		}

		private void readResponse(XmlPullParser parser) throws Exception {

			List<FeedDao> listData = new ArrayList<FeedDao>();
			parser.require(XmlPullParser.START_TAG, null, "ResponseXML");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}

				// Only Follow children are read; every other top-level element is passed to skip.
				if (parser.getName().equals("Follow")) {
					listData.add(readFollow(parser));
				} else {
					skip(parser);
				}

			}
			// A non-empty list gets a Bundle, which holds the local flag only for cached data.
			if (listData.size() > 0) {
				Bundle bundle = new Bundle();
				if (mLoadFromLocal) {
					bundle.putBoolean("ParamCons.LoadFromLocal", true);
				}
				onLoadSucces(listData, bundle);
			} else {
				// With zero entries, listeners receive the empty list with a null Bundle and then
				// onLoadError(null), in that order.
				onLoadSucces(listData, null);
				onLoadError(null);
			}
		}

		private FeedDao readFollow(XmlPullParser parser) throws Exception {

			FeedDao myData = new FeedDao();
			List<Product> listProduct = new ArrayList<Product>();
			
			parser.require(XmlPullParser.START_TAG, null, "Follow");

			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}

				String mNode = parser.getName();
				if (mNode.equals("fid")) {
					// A non-numeric fid throws, and the whole response then fails through onError.
					myData.setFid(Long.valueOf(readText(parser)));
				} else if (mNode.equals("customerid")) {
					myData.setCustomerID(readText(parser));
				} else if (mNode.equals("name")) {
					myData.setName(readText(parser));
				} else if (mNode.equals("face")) {
					myData.setFace(readText(parser));
				} else if (mNode.equals("email")) {
					myData.setEmail(readText(parser));
				} else if (mNode.equals("status")) {
					myData.setStatus(readText(parser));
				}
				else if (mNode.equals("Product")) {
					listProduct.add(readProduct(parser));
				}
				else if (mNode.equals("followliked")) {
					// Boolean.valueOf gives true only for the text true in any case; any other
					// text gives false.
					myData.setFollowLiked(Boolean.valueOf(readText(parser)));
				}
				else if (mNode.equals("followingliked")) {
					myData.setFollowingLiked(Boolean.valueOf(readText(parser)));
				} 
				else {
					skip(parser);
				}
			}
			
			// Copies in document order; a Follow with no Product children gets an empty array
			// rather than null.
			Product[] mArray = new Product[listProduct.size()];
			for(int i=0;i<mArray.length;i++){
				mArray[i]= listProduct.get(i) ;
			}
			
			myData.setProducts(mArray);
			
			return myData;
		}

		private Product readProduct(XmlPullParser parser) throws Exception {

			Product myData = new Product();
			
			parser.require(XmlPullParser.START_TAG, null, "Product");

			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}

				String mNode = parser.getName();
				if (mNode.equals("itemno")) {
					// itemno must parse as a long, or the entire parse fails.
					myData.setItemNo(Long.valueOf(readText(parser)));
				} else if (mNode.equals("picture")) {
					myData.setPicture(readText(parser));
				}
				else {
					skip(parser);
				}
			}
			
			return myData;
		}

	}

}
