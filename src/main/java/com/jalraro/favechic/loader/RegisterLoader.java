/*
 * Sends a new account's details and reads the XML reply to decide whether registration worked.
 * doRegister posts the parameters. On HTTP success an ItemXMLParser runs on mExecutorService and
 * collects the Result and Error elements into a LoginDao. It then reports either success with no
 * data or the error text, and transport and parse failures also end in onLoadError.
 */
package com.jalraro.favechic.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.jalraro.favechic.dao.LoginDao;
import com.jalraro.favechic.http.FaveClient;
import com.jalraro.favechic.http.ParamsBuilder;
import com.jalraro.favechic.http.engine.AsyncHttpResponseHandler;
import com.jalraro.favechic.util.Logger;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class RegisterLoader extends BaseDataLoader<LoginDao>{

	public RegisterLoader(Context context) {
		super(context);
	}
	
	public void doRegister(int id, String username, String passowrd, String firstName, String lastName, String email, String gender, 
			String birthMonth, String birthYear, String currCode, String language, String contryCode, String state){
		String param = ParamsBuilder.buildRegisterParam(id, username, passowrd, firstName, lastName, email, gender, birthMonth, birthYear, 
				currCode, language, contryCode, state);
		// The call returns at once; the outcome comes later through the base loader's onLoadSucces
		// or onLoadError.
		FaveClient.postWithXML(mContext, "https://www.shopapp.example/xbus/xmlregister.php", param, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, String content) {
				ItemXMLParser itemXMLParser = new ItemXMLParser(content);
				mExecutorService.execute(itemXMLParser);
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				onLoadError(String.valueOf(error));
			}
		});
	}
	
	private class ItemXMLParser extends BaseXMLParser{
		/**
		 * Filled only by readResponse. A new parser, and so a new LoginDao, is made for each
		 * reply, so values never carry over between requests.
		 */
		LoginDao loginDao;
		
		public ItemXMLParser(String response){
			super(response);
			loginDao = new LoginDao();
		}
		
		@Override
		protected void onParse(InputStream in) {
			XmlPullParser parser = Xml.newPullParser();
			try{
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				parser.setInput(in, null);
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
			parser.require(XmlPullParser.START_TAG, null, "ResponseXML");
			
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				
				String name = parser.getName();
				
				if (name.equals("Result")) {
					loginDao.setResult(readText(parser));
				} else if (name.equals("Error")) {
					loginDao.setError(readText(parser));
				} else {
					skip(parser);
				}
			}
			
			// Success is judged only by the Error text: a reply whose Error is empty succeeds
			// whatever Result says, so Result "Failed" with no Error text still counts as success.
			if (TextUtils.isEmpty(loginDao.getError())){
				onLoadSucces(null, null);
			} else {
				onLoadError(loginDao.getError());
			}
		}
	}
}
