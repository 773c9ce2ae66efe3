/*
 * Posts an id, email and password to the shop's login endpoint over HTTPS and parses the XML reply
 * on mExecutorService. When Result is exactly Success, it calls onLoadSucces with no data and then
 * saves the returned id and the credentials to preferences. Any other result reports the server's
 * Error text, and network or parse failures also end in onLoadError.
 */
package com.jalraro.favechic.loader;

import android.content.Context;
import android.util.Xml;

import com.jalraro.favechic.dao.LoginDao;
import com.jalraro.favechic.http.FaveClient;
import com.jalraro.favechic.http.ParamsBuilder;
import com.jalraro.favechic.http.engine.AsyncHttpResponseHandler;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.util.PrefUtils;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class LoginLoader extends BaseDataLoader<LoginDao> {

	public LoginLoader(Context context) {
		super(context);
	}

	public void loadLogin(int id, String email, String password) {

		String sendParam = ParamsBuilder.buildParamLogin(id, email,
				password);

		FaveClient.postWithXML(mContext, "https://www.shop.example/xbus/xmllogin.php",
				sendParam, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String response) {

						// The credentials travel with the parser so that they are saved only after
						// the server accepts them.
						ItemXMLParser myParser = new ItemXMLParser(response,
								email, password);
						mExecutorService.execute(myParser);
					}

					@Override
					public void onFailure(Throwable error, String errString) {
						onLoadError(String.valueOf(error));
					}
				});
	}

	private class ItemXMLParser extends BaseXMLParser {

		LoginDao loginDao = new LoginDao();

		/**
		 * Holds the email passed to loadLogin.
		 */
		String username;
		String password;

		public ItemXMLParser(String response, String email, String password) {
			super(response);
			this.username = email;
			this.password = password;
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

			parser.require(XmlPullParser.START_TAG, null, "ResponseXML");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}

				if (parser.getName().equals("Result")) {
					loginDao.setResult(readText(parser));
				} else if (parser.getName().equals("Error")) {
					loginDao.setError(readText(parser));
				} else if (parser.getName().equals("id")) {
					loginDao.setId(readText(parser));
				} else {
					skip(parser);
				}
			}

			// Case-sensitive match; any exception thrown here is caught in onParse and reported
			// through onError.
			if (loginDao.getResult().equals("Success")) {
				// Listeners are notified before the id and account are written, so the saved
				// values change only after onLoadSucces returns.
				onLoadSucces(null,null);
				// The id is the last id element in the reply, or whatever LoginDao holds if the
				// reply had none.
				PrefUtils.setIdValue(mContext, loginDao.getId());
				PrefUtils.setAccount(mContext, username, password);
			} else {
				onLoadError(loginDao.getError());
			}

		}

	}

}
