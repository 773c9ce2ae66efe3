/*
 * Fetches a user's favourite products for an id and username with an XML POST and parses the reply
 * on the loader's executor thread. FavoriteItemParser reads each Product element directly under
 * ResponseXML, keeping only ItemNo and Picture, and passes the list with an empty Bundle to
 * onLoadSucces; a parse exception goes through onError to onLoadError.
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

public class FavoriteLoader extends BaseDataLoader<Product> {
    public FavoriteLoader(Context context) {
        super(context);
    }

    /**
     * Failures reaching onFailure go to the listener as an error, followed by its finish callback.
     */
    public void loadFavorite(int id, String username) {
        // Both the id and the username go into the request parameters.
        String param = ParamsBuilder.buildFavoritesParam(id, username);

        FaveClient.postWithXML(mContext, "http://www.store.example/xbus/xmlloadfavourite.php", param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                FavoriteItemParser itemXMLParser = new FavoriteItemParser(content);
                // Parsing is queued on the single-thread executor, so successive loads from one
                // FavoriteLoader are parsed in order.
                mExecutorService.execute(itemXMLParser);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                onLoadError(String.valueOf(error));
            }
        });
    }

    private class FavoriteItemParser extends BaseXMLParser {
        public FavoriteItemParser(String response) {
            super(response);
        }

        /**
         * Parse errors are handed to onError, so a bad response reaches the listener as an error.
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
            // The exception is logged here in full; onLoadError then logs its string form and
            // notifies the listener on the main thread.
            Logger.log(exception);
            FavoriteLoader.this.onLoadError(exception.toString());
        }

        private void readResponse(XmlPullParser parser) throws Exception {
            List<Product> listData = new ArrayList<Product>();

            parser.require(XmlPullParser.START_TAG, null, "ResponseXML");
            // Only Product elements directly under the root are collected; other children are
            // skipped, and an empty root gives an empty list rather than an error.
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
            FavoriteLoader.this.onLoadSucces(listData, bundle);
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
                    // Non-numeric ItemNo text makes Long.valueOf throw, failing the whole
                    // favourites load.
                    product.setItemNo(Long.valueOf(readText(parser)));
                } else if (name.equalsIgnoreCase("Picture")) {
                    product.setPicture(readText(parser));
                } else {
                    // Other fields such as Title or Price are skipped, so a Product here carries
                    // only ItemNo and Picture.
                    skip(parser);
                }
            }

            return product;
        }
    }
}
