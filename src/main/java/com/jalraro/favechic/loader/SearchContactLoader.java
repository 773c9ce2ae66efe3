/*
 * Looks up users matching a given number and email and parses the XML reply into FeedDao records.
 * loadContact posts the request. On HTTP success a SearchContactXMLParser runs on mExecutorService
 * and walks ResponseXML, then each MatchUsers element, then each User inside it. Results are
 * reported from loadUser rather than from readResponse, and transport and parse failures go to
 * onLoadError.
 */
package com.jalraro.favechic.loader;

import android.content.Context;
import android.util.Xml;

import com.jalraro.favechic.dao.FeedDao;
import com.jalraro.favechic.http.FaveClient;
import com.jalraro.favechic.http.ParamsBuilder;
import com.jalraro.favechic.http.engine.AsyncHttpResponseHandler;
import com.jalraro.favechic.util.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;

public class SearchContactLoader extends BaseDataLoader<FeedDao>{
	public static final String FOLLOWER_COUNT = "FollowerLoader.FollowerCount";
	
	public SearchContactLoader(Context context) {
		super(context);
	}
	
	public void loadContact(String mID, String paramNumber, String paramEmail ){
		//build the param
		String param = ParamsBuilder.buildSearchContact(mID, paramNumber, paramEmail);

		// Returns immediately; the results arrive later through onLoadSucces or onLoadError.
		FaveClient.postWithXML(mContext, "http://www.shopapp.example/xbus/xmlloadusers.php", param, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				SearchContactXMLParser parser = new SearchContactXMLParser(content);
				mExecutorService.execute(parser);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				onLoadError(String.valueOf(error));
			}
		});
		
	}
	
	private class SearchContactXMLParser extends BaseXMLParser{
		public SearchContactXMLParser(String response) {
			super(response);
		}

		@Override
		protected void onParse(InputStream response) {
			XmlPullParser parser = Xml.newPullParser();
			
			try {
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				parser.setInput(response, null);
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
		 * Each MatchUsers child is reported separately, through its own onLoadSucces call made
		 * from loadUser.
		 */
		private void readResponse(XmlPullParser parser) throws Exception{
			parser.require(XmlPullParser.START_TAG, null, "ResponseXML");
			
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				
				String name = parser.getName();
				
				if (name.equals("MatchUsers")) {
					loadUser(parser);
				} else {
					skip(parser);
				}
			}
		}
		
		/**
		 * Collects every User child into a new list. A MatchUsers element with no User children
		 * reports an empty list.
		 */
		private void loadUser(XmlPullParser parser) throws Exception{
			List<FeedDao> listData = new ArrayList<FeedDao>();
			parser.require(XmlPullParser.START_TAG, null, "MatchUsers");
			
			// skip and readUser consume each child through its end tag, so the loop ends on
			// MatchUsers' own end tag.
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				
				String name = parser.getName();
				
				if (name.equals("User")) {
					listData.add(readUser(parser));
				} else {
					skip(parser);
				}
			}
			onLoadSucces(listData, null);
		}
		
		/**
		 * Tag names are matched case-sensitively. Unknown fields are skipped whole, and a missing
		 * field keeps the new FeedDao's default.
		 */
		private FeedDao readUser(XmlPullParser parser) throws Exception{
			FeedDao feed = new FeedDao();
			parser.require(XmlPullParser.START_TAG, null, "User");
			
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				
				String name = parser.getName();
				
				if (name.equals("name")) {
					feed.setName(readText(parser));
				} else if (name.equals("email")) {
					feed.setEmail(readText(parser));
				} else if (name.equals("contact")) {
					// The contact element is stored as the status.
					feed.setStatus(readText(parser));
				} else if (name.equals("customerid")) {
					feed.setCustomerID(readText(parser));
				} else if (name.equals("id")) {
					feed.setId(readText(parser));
				} else if (name.equals("face")) {
					feed.setFace(readText(parser));
				}   else if (name.equals("followliked")) {
					// Boolean.valueOf yields true only for "true" in any letter case, so "1" or
					// "yes" become false.
					feed.setFollowLiked(Boolean.valueOf(readText(parser)));
				} else {
					skip(parser);
				}
			}
			
			return feed;
		}
	}
}
