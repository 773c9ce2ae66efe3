/*
 * Fetches products for an id and turns the XML reply into a list of Product objects. loadRecent
 * posts the request. On HTTP success the reply is wrapped in a RecentItemParser and run on
 * mExecutorService, so parsing happens off the response callback. Transport failures and any
 * exception thrown while parsing both end in onLoadError, and a parsed list ends in onLoadSucces.
 */
package com.jalraro.favechic.loader;

import android.content.Context;
import android.os.Bundle;
import android.util.Xml;

import com.jalraro.favechic.dao.Product;
import com.jalraro.favechic.http.FaveClient;
import com.jalraro.favechic.http.ParamsBuilder;
import com.jalraro.favechic.http.engine.AsyncHttpResponseHandler;
import com.jalraro.favechic.util.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class RecentLoader extends BaseDataLoader<Product> {
	
	public RecentLoader(Context context) {
		super(context);
	}
	
	public void loadRecent(int id){
		String input = ParamsBuilder.buildIdOnlyParam(id);
		
		FaveClient.postWithXML(mContext, "http://www.shopapp.example/xbus/xmlloadview.php", input, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, String content) {
				RecentItemParser itemXMLParser = new RecentItemParser(content);
				mExecutorService.execute(itemXMLParser);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				onLoadError(String.valueOf(error));
			}
		});
	}

	
	private class RecentItemParser extends BaseXMLParser{

		public RecentItemParser(String response) {
			super(response);
		}

		@Override
		protected void onParse(InputStream in) {
			XmlPullParser parser = Xml.newPullParser();
			try{
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				parser.setInput(in, null);
				// Moves past the prolog to the root start tag, which readResponse then requires to
				// be ResponseXML, throwing otherwise.
				parser.nextTag();
				
				readResponse(parser);
			} catch (Exception e){
				onError(e);
			}
		}

		@Override
		protected void onError(Exception exception) {
			Logger.log(exception);
			
			onLoadError(exception.toString());
		}
		
		private void readResponse(XmlPullParser parser) throws Exception{
			List<Product> listData = new ArrayList<Product>();
			
			parser.require(XmlPullParser.START_TAG, null, "ResponseXML");
			
			// readProduct and skip each consume a child through its end tag, so the END_TAG that
			// stops this loop is the root's own. A root with no Product children still reports
			// success, with an empty list.
			while (parser.next() != XmlPullParser.END_TAG) {
	            if (parser.getEventType() != XmlPullParser.START_TAG) {
	                continue;
	            }
	            
	            String name = parser.getName();
	            
	            if (name.equals("Product")){
	            	listData.add(readProduct(parser));
	            } else {
	            	skip(parser);
	            }
			}
			
			Bundle bundle = new Bundle();
			
			onLoadSucces(listData, bundle);
		}

		private Product readProduct(XmlPullParser parser) throws Exception {
			Product product = new Product();
			
			parser.require(XmlPullParser.START_TAG, null, "Product");
			
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				
				String name = parser.getName();
				
				if (name.equalsIgnoreCase("ItemNo")){
					// ItemNo and Picture match in any letter case, unlike Product above. A
					// non-numeric ItemNo such as "12a" makes Long.valueOf throw, which aborts the
					// whole parse and reaches onError through onParse's catch.
					product.setItemNo(Long.valueOf(readText(parser)));
				} else if (name.equalsIgnoreCase("Picture")) {
					product.setPicture(readText(parser));
				} else {
					skip(parser);
				}
			}
			
			return product;
		}
	}
}
