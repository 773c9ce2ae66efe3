/*
 * Loads gallery moments for an id with an XML POST and parses the reply on the loader's executor
 * into MomentDao objects, each holding an ImageMoment array. ItemXMLParser reads ResponseXML, then
 * ProductArray, taking every element child as a Product with productid, description and
 * ImageArray, and each Image with its id, url, integer coordinates and status. The finished list
 * reaches onLoadSucces with a null bundle; network failures and parse exceptions go through
 * onLoadError. loadDetailFaveMoment sends a second request whose reply is only logged.
 */
package com.jalraro.favechic.loader;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.jalraro.favechic.dao.ImageMoment;
import com.jalraro.favechic.dao.MomentDao;
import com.jalraro.favechic.http.FaveClient;
import com.jalraro.favechic.http.ParamsBuilder;
import com.jalraro.favechic.http.engine.AsyncHttpResponseHandler;
import com.jalraro.favechic.util.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;

public class FaveMomentLoader extends BaseDataLoader<MomentDao> {
    public FaveMomentLoader(Context context) {
        super(context);
    }

    public void loadFaveMoment(int id) {
        // Only the id is sent; the detail request adds a product id.
        String param = ParamsBuilder.buildIdOnlyParam(id);
        FaveClient.postWithXML(mContext, "http://gallery.store.example/gallery/xmlimagesid.php", param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                ItemXMLParser itemXMLParser = new ItemXMLParser(content);
                // Parsing runs on the single-thread executor rather than in the HTTP callback.
                mExecutorService.execute(itemXMLParser);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Only the throwable's string form is reported; the content is dropped.
                onLoadError(String.valueOf(error));
            }
        });
    }

    public void loadDetailFaveMoment(String id, String productID) {
        String param = ParamsBuilder.buildProductIDParam(id, productID);
        FaveClient.postWithXML(mContext, "http://gallery.store.example/gallery/xmlimagesproductid.php", param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                // The reply is only logged at INFO; nothing is parsed and this success path makes
                // no listener callback, so a listener waiting for onLoadFinish is not notified by
                // it.
                Logger.log(Log.INFO, "DETAIL:" + content);
            }
        });
    }

    private class ItemXMLParser extends BaseXMLParser {
        public ItemXMLParser(String response) {
            super(response);
        }

        /**
         * Exceptions thrown while reading are caught and passed to onError, which reports them to
         * the listener.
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
            Logger.log(exception);
            // The exception is logged here in full; onLoadError logs its text again and then calls
            // onLoadFailed and onLoadFinish.
            FaveMomentLoader.this.onLoadError(exception.toString());
        }

        private void readResponse(XmlPullParser parser) throws Exception {
            List<MomentDao> listData = new ArrayList<MomentDao>();

            parser.require(XmlPullParser.START_TAG, null, "ResponseXML");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();
                if (name.equals("ProductArray")) {
                    parser.require(XmlPullParser.START_TAG, null, "ProductArray");
                    // Every element child of ProductArray is read as a product; the require in
                    // readProduct throws on any other name, which fails the whole load.
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() == XmlPullParser.START_TAG) {
                            listData.add(readProduct(parser));
                        }
                    }
                } else {
                    skip(parser);
                }
            }

            // The null bundle reaches both onLoadSucces and onLoadFinish.
            FaveMomentLoader.this.onLoadSucces(listData, null);
        }

        private MomentDao readProduct(XmlPullParser parser) throws Exception {
            MomentDao momentDao = new MomentDao();

            parser.require(XmlPullParser.START_TAG, null, "Product");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                if (parser.getName().equalsIgnoreCase("productid")) {
                    // productid must parse as a long, or loading the whole response fails.
                    momentDao.setItemNo(Long.valueOf(readText(parser)));
                } else if (parser.getName().equalsIgnoreCase("description")) {
                    momentDao.setDescription(readText(parser));
                } else if (parser.getName().equalsIgnoreCase("ImageArray")) {
                    momentDao.setImageMoments(readImageMomentArray(parser));
                } else {
                    skip(parser);
                }
            }

            return momentDao;
        }

        private ImageMoment[] readImageMomentArray(XmlPullParser parser) throws Exception {
            List<ImageMoment> listData = new ArrayList<ImageMoment>();

            parser.require(XmlPullParser.START_TAG, null, "ImageArray");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                // Non-Image children are skipped, so only Image elements become ImageMoment
                // entries.
                if (parser.getName().equalsIgnoreCase("Image")) {
                    listData.add(readImage(parser));
                } else {
                    skip(parser);
                }
            }

            // Gives a zero-length array when ImageArray has no Image children.
            return listData.toArray(new ImageMoment[listData.size()]);
        }

        private ImageMoment readImage(XmlPullParser parser) throws Exception {
            ImageMoment imageMoment = new ImageMoment();

            parser.require(XmlPullParser.START_TAG, null, "Image");
            // Reads until the Image end tag; unknown fields are skipped so extra tags do not break
            // parsing.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();
                if (name.equalsIgnoreCase("imageid")) {
                    imageMoment.setImageID(readText(parser));
                } else if (name.equalsIgnoreCase("url")) {
                    imageMoment.setUrl(readText(parser));
                } else if (name.equalsIgnoreCase("imagex")) {
                    // Integer.valueOf accepts only whole numbers in int range: "120" gives 120,
                    // while "120.5", blank text or "3000000000" throws and fails the whole load.
                    imageMoment.setImageX(Integer.valueOf(readText(parser)));
                } else if (name.equalsIgnoreCase("imagey")) {
                    imageMoment.setImageY(Integer.valueOf(readText(parser)));
                } else if (name.equalsIgnoreCase("imagestatus")) {
                    imageMoment.setImageStatus(readText(parser));
                } else {
                    skip(parser);
                }
            }

            return imageMoment;
        }
    }
}
