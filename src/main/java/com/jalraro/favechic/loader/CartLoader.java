/*
 * Fetches a cart for an id and the stored currency code with an XML POST, then parses the reply on
 * the loader's executor thread. A successful reply feeds CartItemParser, which reads each Product
 * element directly under the ResponseXML root into a Product and hands the list, with an empty
 * Bundle, to onLoadSucces. A network failure or any exception while parsing goes through
 * onLoadError instead, and either way the listener ends with onLoadFinish.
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
import com.jalraro.favechic.util.PrefUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class CartLoader extends BaseDataLoader<Product> {
    public CartLoader(Context context) {
        super(context);
    }

    public void loadCart(int id) {
        // The currency code is read from preferences on every call, so a change takes effect on
        // the next load.
        String currCode = PrefUtils.getCurrency(mContext);
        String param = ParamsBuilder.buildIdWithSettingParam(id, currCode);

        // Only a successful response starts parsing; a failure goes to the listener as an error.
        FaveClient.postWithXML(mContext, "http://www.store.example/xbus/xmlloadcart.php", param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                CartItemParser itemXMLParser = new CartItemParser(content);
                // Parsing runs on the single-thread executor rather than in the HTTP callback;
                // results reach the listener through the main-thread handler.
                mExecutorService.execute(itemXMLParser);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Only the throwable's string form is reported; the response content is not used.
                onLoadError(String.valueOf(error));
            }
        });
    }

    private class CartItemParser extends BaseXMLParser {
        public CartItemParser(String response) {
            super(response);
        }

        /**
         * Any parse exception is handed to onError, so a malformed response produces onLoadFailed.
         */
        @Override
        protected void onParse(InputStream in) {
            XmlPullParser parser = Xml.newPullParser();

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
            // The exception is logged here in full, and onLoadError then logs its string form
            // under Log.ERROR before notifying the listener.
            Logger.log(exception);
            CartLoader.this.onLoadError(exception.toString());
        }

        private void readResponse(XmlPullParser parser) throws Exception {
            List<Product> listData = new ArrayList<Product>();

            // The root element must be ResponseXML; otherwise require throws and the catch in
            // onParse hands it to onError.
            parser.require(XmlPullParser.START_TAG, null, "ResponseXML");
            // Walks the root's children until its END_TAG; text events are ignored, and each
            // branch must leave the parser on that child's end tag so the loop stays at root
            // depth.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();
                if (name.equals("Product")) {
                    listData.add(readProduct(parser));
                } else {
                    skip(parser);
                }
            }

            // An empty, non-null bundle, so onLoadFinish receives a Bundle rather than null.
            Bundle bundle = new Bundle();
            CartLoader.this.onLoadSucces(listData, bundle);
        }

        private Product readProduct(XmlPullParser parser) throws Exception {
            Product product = new Product();

            parser.require(XmlPullParser.START_TAG, null, "Product");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();
                if (name.equalsIgnoreCase("ItemNo")) {
                    // Long.valueOf throws NumberFormatException on non-numeric text, which fails
                    // the whole cart rather than just this product.
                    product.setItemNo(Long.valueOf(readText(parser)));
                } else if (name.equalsIgnoreCase("Picture")) {
                    product.setPicture(readText(parser));
                } else if (name.equalsIgnoreCase("Title")) {
                    product.setTitle(readText(parser));
                } else if (name.equalsIgnoreCase("Price")) {
                    product.setPrice(readText(parser));
                } else {
                    // Unknown child elements are skipped, so extra fields in the reply do not
                    // break parsing.
                    skip(parser);
                }
            }

            return product;
        }
    }
}
