/*
 * Posts a new fave moment, made of an image file name and a description, to the media endpoint and
 * reports the outcome through the loader callbacks. A successful HTTP reply is handed to
 * ItemParser on mExecutorService instead of being parsed inside the response callback. The parser
 * reads Result, Error and id from the ResponseXML root into a LoginDao. An HTTP failure, a parse
 * exception or a non-empty Error element each ends in onLoadError; otherwise onLoadSucces is
 * called with no list.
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

public class AddFaveMomentLoader extends BaseDataLoader<LoginDao> {

    public AddFaveMomentLoader(Context context) {
        super(context);
    }

    public void addFaveMoment(int agentID, String fileName, String description) {
        String param = ParamsBuilder.buildAddFaveMomentParam(agentID, fileName, description);
        FaveClient.postWithXML(mContext, "http://media.shop.example/media/xmlimagesstore.php", param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                ItemParser parser = new ItemParser(content);
                mExecutorService.execute(parser);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                onLoadError(String.valueOf(error));
            }
        });
    }

    private class ItemParser extends BaseXMLParser {

        /**
         * Collects the reply fields; only its error text decides between success and failure.
         */
        LoginDao loginDao;

        public ItemParser(String response) {
            super(response);
            loginDao = new LoginDao();
        }

        @Override
        protected void onParse(InputStream inputStream) {
            final XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(inputStream, null);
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
            // require throws unless the root is ResponseXML, and onParse turns that exception into
            // onLoadError.
            parser.require(XmlPullParser.START_TAG, null, "ResponseXML");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if (!parser.getName().equals("ProductArray")) {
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
            }
            // A missing or empty Error element counts as success, and no list or extras are
            // passed.
            if (TextUtils.isEmpty(loginDao.getError())) onLoadSucces(null, null);
            else onLoadError(loginDao.getError());
        }
    }
}
