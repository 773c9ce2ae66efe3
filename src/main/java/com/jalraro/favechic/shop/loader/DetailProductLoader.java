/*
 * Sends form posts to the shop server for product detail, recent views, favourites and the cart,
 * and reports results through the inherited onLoadSucces and onLoadError. Replies that need
 * parsing are wrapped in one of two inner BaseXMLParser subclasses and run on mExecutorService.
 * The detail request yields a one-item ProductDetail list with no bundle. The action requests
 * yield null data plus a bundle whose TYPE tells the listener which action answered, and whose
 * ERROR holds any server error text.
 */
package com.jalraro.favechic.shop.loader;

import android.content.Context;
import android.os.Bundle;
import android.util.Xml;

import com.jalraro.favechic.dao.LabelElement;
import com.jalraro.favechic.dao.OptionInfo;
import com.jalraro.favechic.dao.Product;
import com.jalraro.favechic.dao.ProductDetail;
import com.jalraro.favechic.http.FaveClient;
import com.jalraro.favechic.http.ParamsBuilder;
import com.jalraro.favechic.http.engine.AsyncHttpResponseHandler;
import com.jalraro.favechic.loader.BaseDataLoader;
import com.jalraro.favechic.loader.BaseXMLParser;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.util.PrefUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;

public class DetailProductLoader extends BaseDataLoader<ProductDetail> {

    /**
     * Values put under TYPE in the result bundle so a listener can tell which request a callback
     * answers.
     */
    public static final int TYPE_RECENT = 1;
    public static final int TYPE_FAVE = 2;
    public static final int TYPE_CART = 3;

    public static final String TYPE = "DetailProductLoader.Type";
    /**
     * Bundle key for the server's Error text; it is present only when that text is non-blank.
     */
    public static final String ERROR = "DetailProductLoader.Error";

    public DetailProductLoader(Context context) {
        super(context);
    }

    /**
     * Records a recent view; the reply body is not parsed, and a success reply is reported at once
     * with null data and TYPE_RECENT.
     */
    public void addRecent(int id, String cid, long itemNo) {
        String param = ParamsBuilder.buildAddRecentParam(id, cid, itemNo);
        FaveClient.postWithXML(mContext, "http://www.shop.example/xbus/xmladdview.php", param,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        Bundle bundle = new Bundle();
                        bundle.putInt(TYPE, TYPE_RECENT);
                        onLoadSucces(null, bundle);
                    }
                }
        );
    }

    /**
     * Builds its parameters the same way as addRecent, but hands the reply to ExecutionParser on
     * mExecutorService so a server Error can be passed on with TYPE_FAVE.
     */
    public void addFave(int id, String cid, long itemNo) {
        String param = ParamsBuilder.buildAddRecentParam(id, cid, itemNo);
        FaveClient.postWithXML(mContext, "http://www.shop.example/xbus/xmladdfavourite.php", param,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        ExecutionParser parser = new ExecutionParser(content, TYPE_FAVE);
                        mExecutorService.execute(parser);
                    }
                }
        );
    }

    /**
     * Like addFave, but the label is added to the parameters and the result is tagged TYPE_CART.
     */
    public void addToCart(int id, String cid, long itemNo, String label) {
        String param = ParamsBuilder.buildAddToCart(id, cid, itemNo, label);
        FaveClient.postWithXML(mContext, "http://www.shop.example/xbus/xmladdcart.php", param,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        ExecutionParser parser = new ExecutionParser(content, TYPE_CART);
                        mExecutorService.execute(parser);
                    }
                }
        );
    }

    /**
     * Parses the short reply to a favourite or cart request; mType is carried into the result
     * bundle so both requests share one parser.
     */
    private class ExecutionParser extends BaseXMLParser {

        private int mType;

        public ExecutionParser(String xml, int type) {
            super(xml);
            mType = type;
        }

        @Override
        protected void onParse(InputStream stream) {
            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(stream, null);
                // Advances to the first start tag; readResponse then throws unless it is
                // ResponseXML.
                parser.nextTag();
                readResponse(parser);
            } catch (Exception e) {
                onLoadError(e.toString());
            }
        }

        /**
         * Scans the children of ResponseXML and keeps the text of an Error element, matched in any
         * letter case. Every other element is handed to skip, and non-start events such as
         * whitespace text are passed over.
         */
        private void readResponse(XmlPullParser parser) throws Exception {
            String error = null;
            parser.require(XmlPullParser.START_TAG, null, "ResponseXML");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                if (parser.getName().equalsIgnoreCase("Error")) error = readText(parser);
                else skip(parser);
            }
            Bundle bundle = new Bundle();
            bundle.putInt(TYPE, mType);
            // Blank text counts as no error: "  " trims to length 0, so the bundle carries only
            // TYPE.
            if (error != null && error.trim().length() > 0) bundle.putString(ERROR, error);
            // Success is reported even when an Error was found, so the listener must check the
            // ERROR key.
            onLoadSucces(null, bundle);
        }
    }

    /**
     * Requests one product's detail in the saved language and currency. Success hands the body to
     * DetailProductParser on mExecutorService; an HTTP failure goes straight to onLoadError with
     * no message.
     */
    public void loadDetailProduct(int id, long itemNo) {
        String language = PrefUtils.getLanguage(mContext);
        String param = ParamsBuilder.buildDetailProductParam(id, itemNo, language, PrefUtils.getCurrency(mContext));
        FaveClient.postWithXML(mContext, "http://www.shop.example/xbus/xmlview.php", param, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                DetailProductParser parser = new DetailProductParser(content);
                mExecutorService.execute(parser);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                onLoadError(null);
            }
        });
    }

    /**
     * Turns the detail reply into a ProductDetail and reports it as a one-item list.
     */
    private class DetailProductParser extends BaseXMLParser {

        public DetailProductParser(String xml) {
            super(xml);
        }

        @Override
        protected void onParse(InputStream stream) {
            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(stream, null);
                parser.nextTag();
                readResponse(parser);
            } catch (Exception e) {
                onLoadError(e.toString());
            }
        }

        /**
         * Each Product child of ResponseXML is read and reported on its own, so two Product
         * elements give two success callbacks and none gives none from here.
         */
        private void readResponse(XmlPullParser parser) throws Exception {
            parser.require(XmlPullParser.START_TAG, null, "ResponseXML");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                if (parser.getName().equals("Product")) readProdcut(parser);
                else skip(parser);
            }
        }

        /**
         * Fills a ProductDetail and its Product from child elements in any order. Pictures, option
         * infos and label elements are gathered in lists and set on the detail only once the
         * Product end tag is reached.
         */
        private void readProdcut(XmlPullParser parser) throws Exception {
            ProductDetail item = new ProductDetail();
            Product pro = new Product();
            List<String> lstPicture = new ArrayList<String>();
            List<OptionInfo> lstOptionInfo = new ArrayList<OptionInfo>();
            List<LabelElement> lstElement = new ArrayList<LabelElement>();

            parser.require(XmlPullParser.START_TAG, null, "Product");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                String name = parser.getName();
                // Each Picture inside PictureArray adds its text in document order; other children
                // are skipped.
                if (name.equals("PictureArray")) {
                    parser.require(XmlPullParser.START_TAG, null, "PictureArray");
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                        if (parser.getName().equals("Picture")) lstPicture.add(readText(parser));
                        else skip(parser);
                    }
                } else if (name.equals("labelelementarray")) {
                    parser.require(XmlPullParser.START_TAG, null, "labelelementarray");
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                        // Each labelelement builds one LabelElement from its label text and
                        // options; every OptionInfo read here goes both into that element and into
                        // the flat lstOptionInfo list.
                        if (parser.getName().equals("labelelement")) {
                            LabelElement labelElement = new LabelElement();
                            parser.require(XmlPullParser.START_TAG, null, "labelelement");
                            while (parser.next() != XmlPullParser.END_TAG) {
                                if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                                if (parser.getName().equals("label")) labelElement.setLabel(readText(parser));
                                else if (parser.getName().equals("options")) {
                                    OptionInfo option = readOptionInfo(parser);
                                    lstOptionInfo.add(option);
                                    labelElement.addOption(option);
                                } else skip(parser);
                            }
                            lstElement.add(labelElement);
                        } else {
                            skip(parser);
                        }
                    }
                } else if (name.equals("SizeInfo")) {
                    item.setSizeInfo(readText(parser));
                } else if (name.equals("ItemNo")) {
                    // A non-numeric ItemNo makes Long.valueOf throw NumberFormatException, which
                    // onParse turns into onLoadError, so no partial product is reported.
                    pro.setItemNo(Long.valueOf(readText(parser)));
                } else if (name.equals("Title")) {
                    pro.setTitle(readText(parser));
                } else if (name.equals("Picture")) {
                    // This Picture is a direct child of Product and sets the main picture;
                    // pictures inside PictureArray are handled above.
                    pro.setPicture(readText(parser));
                } else if (name.equals("Price")) {
                    pro.setPrice(readText(parser));
                } else if (name.equals("ItemspecsArray")) {
                    item.setItemSpec(readItemSpec(parser));
                } else {
                    skip(parser);
                }
            }
            // The lists become arrays sized to their contents; for example, two labelelements with
            // two options each give infos of length 4 and two label elements.
            String[] pictures = new String[lstPicture.size()];
            lstPicture.toArray(pictures);

            OptionInfo[] infos = new OptionInfo[lstOptionInfo.size()];
            lstOptionInfo.toArray(infos);

            item.setProduct(pro);
            item.setPictures(pictures);
            item.setInfos(infos);
            item.setLabelElements(lstElement);

            List<ProductDetail> lstItem = new ArrayList<ProductDetail>();
            lstItem.add(item);
            onLoadSucces(lstItem, null);
        }

        /**
         * Reads optionname and optionvalue from one options element; a missing child leaves that
         * field unset on the new OptionInfo.
         */
        private OptionInfo readOptionInfo(XmlPullParser parser) throws Exception {
            OptionInfo info = new OptionInfo();
            parser.require(XmlPullParser.START_TAG, null, "options");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                String name = parser.getName();
                if (name.equals("optionname")) info.setName(readText(parser));
                else if (name.equals("optionvalue")) info.setValue(readText(parser));
                else skip(parser);
            }
            return info;
        }

        /**
         * Collects the text of each Itemspec under ItemspecsArray in order; an empty array yields
         * a zero-length array, not null.
         */
        private String[] readItemSpec(XmlPullParser parser) throws Exception {
            List<String> lstSpec = new ArrayList<String>();
            parser.require(XmlPullParser.START_TAG, null, "ItemspecsArray");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                String name = parser.getName();
                if (name.equals("Itemspec")) lstSpec.add(readText(parser));
                else skip(parser);
            }
            String[] specs = new String[lstSpec.size()];
            lstSpec.toArray(specs);
            return specs;
        }
    }
}
