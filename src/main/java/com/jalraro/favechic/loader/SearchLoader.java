/*
 * Searches for users by a query and delivers the matches as FeedDao entries. searchUser posts the
 * request. On success it hands the XML body to a FollowerXMLParser on mExecutorService, and on a
 * failed request it calls onLoadError directly. The parser reads the ResponseXML root and builds
 * one FeedDao per Follow element, including its nested Product entries. It then reports the list
 * together with a Bundle that holds the follower count. Any exception thrown while parsing is
 * caught in onParse and passed through onError to onLoadError.
 */
package com.jalraro.favechic.loader;

import android.content.Context;
import android.os.Bundle;
import android.util.Xml;

import com.jalraro.favechic.dao.FeedDao;
import com.jalraro.favechic.dao.Product;
import com.jalraro.favechic.http.FaveClient;
import com.jalraro.favechic.http.ParamsBuilder;
import com.jalraro.favechic.http.engine.AsyncHttpResponseHandler;
import com.jalraro.favechic.util.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;

public class SearchLoader extends BaseDataLoader<FeedDao>{
	
	/**
	 * Bundle key for the follower count sent with the results. SuggestedFriendLoader uses the same
	 * string value, so consumers of either loader read the count under one key.
	 */
	public static final String FOLLOWER_COUNT = "FollowerLoader.FollowerCount";
	
	public SearchLoader(Context context) {
		super(context);
	}
	
	public void searchUser(String id, String query) {
		String param = ParamsBuilder.buildSearchUser(id, query);

		FaveClient.postWithXML(mContext,
				"http://www.shop.example/xbus/xmlsearchfollow.php", param,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String content) {
						FollowerXMLParser readerXMLParser = new FollowerXMLParser(
								content);
						// The response text is parsed on the executor rather than inside the
						// response callback.
						mExecutorService.execute(readerXMLParser);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						onLoadError(String.valueOf(error));
					}
				});
	}
	
	private class FollowerXMLParser extends BaseXMLParser {

		/**
		 * Stays 0 when the reply has no Followers element. If several appear, the last one wins.
		 */
		private int mFollowerCount = 0;

		public FollowerXMLParser(String response) {
			super(response);
		}

		@Override
		protected void onParse(InputStream inputStream) {
			XmlPullParser xmlPullParser = Xml.newPullParser();
			try {
				xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				xmlPullParser.setInput(inputStream, null);
				xmlPullParser.nextTag();
				readResponse(xmlPullParser);
			} catch (Exception e) {
				onError(e);
			}
		}

		@Override
		protected void onError(Exception exception) {
			Logger.log(exception);
			onLoadError(exception.toString());
		}

		private void readResponse(XmlPullParser parser) throws Exception {
			List<FeedDao> listData = new ArrayList<FeedDao>();

			parser.require(XmlPullParser.START_TAG, null, "ResponseXML");
			// The loop stops at the first END_TAG it meets, so each branch must consume its child
			// element through that child's end tag. That way, the tag that ends the loop is
			// ResponseXML's own end tag.
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();

				if (name.equalsIgnoreCase("Followers")) {
					// Unlike the other tags, this one is matched case-insensitively, so
					// "followers" also counts. Integer.valueOf throws on text such as "12a", and
					// the catch in onParse sends that to onError, so one bad count fails the whole
					// load.
					mFollowerCount = Integer.valueOf(readText(parser));
				} else if (name.equals("Follow")) {
					listData.add(readFollow(parser));
				} else {
					skip(parser);
				}
			}
			Bundle extras = new Bundle();
			extras.putInt(FOLLOWER_COUNT, mFollowerCount);

			onLoadSucces(listData, extras);
		}

		private FeedDao readFollow(XmlPullParser parser) throws Exception {
			FeedDao feedDao = new FeedDao();
			List<Product> listProduct = new ArrayList<Product>();

			parser.require(XmlPullParser.START_TAG, null, "Follow");
			// Same stop rule as the root loop: each child must be consumed up to its end tag, so
			// that only Follow's own end tag ends this loop.
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();

				if (name.equals("fid")) {
					// Long.valueOf throws on empty or non-numeric text, which aborts the whole
					// response, not just this entry.
					feedDao.setFid(Long.valueOf(readText(parser)));
				} else if (name.equals("customerid")) {
					feedDao.setCustomerID(readText(parser));
				} else if (name.equals("name")) {
					feedDao.setName(readText(parser));
				} else if (name.equals("face")) {
					feedDao.setFace(readText(parser));
				} else if (name.equals("email")) {
					feedDao.setEmail(readText(parser));
				} else if (name.equals("status")) {
					feedDao.setStatus(readText(parser));
				} else if (name.equals("Product")) {
					listProduct.add(readProduct(parser));
				} else if (name.equals("followliked")) {
					// Boolean.valueOf yields true only for "true" in any letter case. Text such as
					// "1" or "yes" becomes false.
					feedDao.setFollowLiked(Boolean.valueOf(readText(parser)));
				} else if (name.equals("followingliked")) {
					feedDao.setFollowingLiked(Boolean.valueOf(readText(parser)));
				} else {
					skip(parser);
				}
			}

			// A Follow element with no Product children yields a zero-length array, not null.
			Product[] products = new Product[listProduct.size()];
			for (int i = 0; i < products.length; i++) {
				products[i] = listProduct.get(i);
			}
			feedDao.setProducts(products);

			return feedDao;
		}

		private Product readProduct(XmlPullParser parser) throws Exception {
			Product product = new Product();

			parser.require(XmlPullParser.START_TAG, null, "Product");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();

				if (name.equals("itemno")) {
					// A non-numeric itemno throws here and fails the entire load.
					product.setItemNo(Long.valueOf(readText(parser)));
				} else if (name.equals("picture")) {
					product.setPicture(readText(parser));
				} else {
					skip(parser);
				}
			}

			return product;
		}
	}
}
