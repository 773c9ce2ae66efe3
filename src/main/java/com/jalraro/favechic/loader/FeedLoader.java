/*
 * Loads a user's friend feed one page at a time from an XML web service and hands the parsed items
 * to the base data loader's success or error callbacks. loadFriend works out the next page from
 * mCurrentPage and mMaxPage, may first replay the cached first page from preferences, and then
 * posts the request. A FeedXMLParser parses each response on mExecutorService. The parser rewrites
 * mCurrentPage and mMaxPage from the response's page element, so these fields are shared between
 * the calling thread and the executor, and they decide what the next loadFriend call asks for.
 * Each Follow element yields feed items that are typed by the array they came from and stamped
 * with that Follow's owner details.
 */
package com.jalraro.favechic.loader;

import android.content.Context;
import android.os.Bundle;
import android.util.Xml;

import com.jalraro.favechic.dao.FeedMomentDao;
import com.jalraro.favechic.dao.ImageMoment;
import com.jalraro.favechic.dao.MomentDao;
import com.jalraro.favechic.dao.Product;
import com.jalraro.favechic.http.FaveClient;
import com.jalraro.favechic.http.ParamsBuilder;
import com.jalraro.favechic.http.engine.AsyncHttpResponseHandler;
import com.jalraro.favechic.util.FaveDateUtils;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.util.PrefUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;

public class FeedLoader extends BaseDataLoader<FeedMomentDao> {

    /**
     * These hold the last page number the server reported and the total page count. Both stay 0
     * until a page element has been parsed, and an mMaxPage of 0 means the total is not known yet.
     */
    private int mCurrentPage = 0;
    private int mMaxPage = 0;

    public FeedLoader(Context context) {
        super(context);
    }

    public void loadFriend(int id) {
        loadFriend(id, false);
    }

    public void loadFriend(int id, boolean reload) {
        // Read before the cached page's parser below can move mCurrentPage and mMaxPage on.
        final int page = reload ? 1 : mCurrentPage + 1;
        // A request goes out on reload, while the page count is still unknown (0), or while the
        // next page is within it. With mCurrentPage 3 and mMaxPage 3, page is 4, more is false and
        // nothing is posted.
        final boolean more = reload || mMaxPage == 0 || page <= mMaxPage;
        // Reload zeroes both counters so results restart from page 1, and the cached copy is not
        // replayed in that case.
        if(reload) {
            mCurrentPage = 0;
            mMaxPage = 0;
        } else {
            String localData = PrefUtils.getFeedItems(mContext);
            // Before any page has been parsed, a cached copy of page 1 is parsed at once so items
            // can appear while the network request is in flight. The bundle flag lets receivers
            // tell that result from the live one.
            if (localData != null &&  mCurrentPage == 0) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("ParamCons.LoadFromLocal", true);

                FeedXMLParser parser = new FeedXMLParser(localData, bundle);
                mExecutorService.execute(parser);
            }
        }
        if (more) {
            String param = ParamsBuilder.buildIdAndPage(id, page);
            FaveClient.postWithXML(mContext, "http://www.api.example/xbus/xmlfeednew1.php", param,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String content) {
                            // Only the first page's response is cached.
                            if (page == 1) {
                                PrefUtils.setFeedItems(mContext, content);
                            }

                            // Every successful response, whether cached or not, is parsed on
                            // mExecutorService, and its page element then advances mCurrentPage
                            // and mMaxPage.
                            FeedXMLParser parser = new FeedXMLParser(content);
                            mExecutorService.execute(parser);
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            // A transport failure goes to onLoadError with the throwable's string
                            // form, or "null" when there is no throwable.
                            onLoadError(String.valueOf(error));
                        }
                    });
        }
    }

    private class FeedXMLParser extends BaseXMLParser {

        /**
         * Extras delivered with the result. This is null for live responses until readResponse
         * creates it, and pre-filled with the local-load flag for the cached replay. readResponse
         * adds "page" in both cases.
         */
        private Bundle mBundle;

        public FeedXMLParser(String response) {
            super(response);
        }

        public FeedXMLParser(String response, Bundle bundle) {
            super(response);
            mBundle = bundle;
        }

        @Override
        protected void onError(Exception e) {
            // Any parse failure is logged and then reported as a load error carrying the
            // exception's text.
            Logger.log(e);
            onLoadError(e.toString());
        }

        @Override
        protected void onParse(InputStream stream) {
            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(stream, null);
                // Moves to the root start tag, which readResponse requires to be ResponseXML. Any
                // other root throws and ends in onError.
                parser.nextTag();
                readResponse(parser);
            } catch (Exception e) {
                onError(e);
            }
        }

        private void readResponse(XmlPullParser parser) throws Exception {
            List<FeedMomentDao> arrFeed = new ArrayList<FeedMomentDao>();
            parser.require(XmlPullParser.START_TAG, null, "ResponseXML");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                    continue;

                if (parser.getName().equals("Follow")) {
                    arrFeed.addAll(readFollow(parser));
                } else if (parser.getName().equals("page")) {
                    String pageStr = readText(parser);
                    // The page text has the form "current of total", so "2 of 5" splits into "2 "
                    // and " 5", setting mCurrentPage to 2 and mMaxPage to 5. Text without "of", or
                    // with non-numbers, throws and ends in onError.
                    String[] pageArr = pageStr.split("of");
                    mCurrentPage = Integer.valueOf(pageArr[0].trim());
                    mMaxPage = Integer.valueOf(pageArr[1].trim());
                } else {
                    skip(parser);
                }
            }

            // The bundle always carries the last parsed page number, which is the unchanged
            // mCurrentPage when the response had no page element.
            if (mBundle == null) {
                mBundle = new Bundle();
            }
            mBundle.putInt("page", mCurrentPage);
            // An empty result is still delivered as a success with its bundle, and
            // onLoadError(null) follows it.
            if (arrFeed.size() > 0) {
                onLoadSucces(arrFeed, mBundle);
            } else {
                onLoadSucces(arrFeed, mBundle);
                onLoadError(null);
            }
        }

        /**
         * Reads one Follow element into feed items: one item per FavouriteArray or RecentArray,
         * and one per Product inside a MomentArray. Owner fields are copied onto an item when its
         * array is reached. Only fid, name, customerid, face and status tags that come earlier in
         * the Follow element are applied; otherwise they stay null, or 0 for fid.
         */
        private List<FeedMomentDao> readFollow(XmlPullParser parser) throws Exception {
            List<FeedMomentDao> arrFeed = new ArrayList<FeedMomentDao>();

            String status = null;
            String name = null;
            String face = null;
            String customerID = null;
            long fid = 0;

            parser.require(XmlPullParser.START_TAG, null, "Follow");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                    continue;

                String tagName = parser.getName();
                if (tagName.equals("fid")) {
                    // A non-numeric fid throws NumberFormatException, which ends the whole parse
                    // in onError.
                    fid = Long.valueOf(readText(parser));
                } else if (tagName.equals("customerid")) {
                    customerID = readText(parser);
                } else if (tagName.equals("name")) {
                    name = readText(parser);
                } else if (tagName.equals("face")) {
                    face = readText(parser);
                } else if (tagName.equals("status")) {
                    status = readText(parser);
                } else if (tagName.equals("FavouriteArray")) {
                    FeedMomentDao feed = getFeed(getFeedArray(parser, false), fid, name,
                            customerID, face, status);
                    arrFeed.add(feed);
                } else if (tagName.equals("MomentArray")) {
                    // MomentArray is read inline so that each Product inside it becomes a separate
                    // type 3 item, whereas each of the other arrays becomes a single item.
                    parser.require(XmlPullParser.START_TAG, null, "MomentArray");
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG)
                            continue;

                        if (parser.getName().equals("Product")) {
                            FeedMomentDao feed = getFeed(getMoment(parser), fid, name,
                                    customerID, face, status);
                            arrFeed.add(feed);
                        } else {
                            skip(parser);
                        }
                    }
                } else if (tagName.equals("RecentArray")) {
                    FeedMomentDao feed = getFeed(getFeedArray(parser, true), fid, name,
                            customerID, face, status);
                    arrFeed.add(feed);
                } else {
                    skip(parser);
                }
            }
            return arrFeed;
        }

        // Copies the owner's details of the Follow entry onto the feed item
        private FeedMomentDao getFeed(FeedMomentDao feed, long fid, String name,
                String customerID, String face, String status) {
            feed.setFid(fid);
            feed.setName(name);
            feed.setCustomerID(customerID);
            feed.setFace(face);
            feed.setStatus(status);
            return feed;
        }

        /**
         * Builds one item from a FavouriteArray (type 2) or a RecentArray (type 1), taking its
         * date and every Product child. The parser must be on the matching start tag, or require
         * throws.
         */
        private FeedMomentDao getFeedArray(XmlPullParser parser, boolean isRecent)
                throws Exception {
            FeedMomentDao feed = new FeedMomentDao();
            List<Product> arrProducts = new ArrayList<Product>();
            feed.setType(isRecent ? 1 : 2);
            parser.require(XmlPullParser.START_TAG, null, isRecent ? "RecentArray"
                    : "FavouriteArray");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                    continue;

                String tagName = parser.getName();
                if (tagName.equals("date")) {
                    java.util.Date date = FaveDateUtils.getDateFormatted(readText(parser));
                    feed.setDate(date);
                } else if (tagName.equals("Product")) {
                    Product product = readProduct(parser);
                    arrProducts.add(product);
                } else {
                    skip(parser);
                }
            }

            Product[] itemArr = new Product[arrProducts.size()];
            for (int i = 0; i < itemArr.length; i++) {
                itemArr[i] = arrProducts.get(i);
            }

            // Products are set only when at least one was read, so an array without a Product
            // leaves the item's products unset.
            if (itemArr.length > 0) {
                feed.setProducts(itemArr);
            }
            return feed;
        }

        /**
         * Reads itemno and picture from a Product, matching tag names case-sensitively. Absent
         * tags leave the Product's fields at their defaults.
         */
        private Product readProduct(XmlPullParser parser) throws Exception {
            Product item = new Product();
            parser.require(XmlPullParser.START_TAG, null, "Product");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                    continue;

                String tagName = parser.getName();
                if (tagName.equals("itemno")) {
                    item.setItemNo(Long.valueOf(readText(parser)));
                } else if (tagName.equals("picture")) {
                    item.setPicture(readText(parser));
                } else {
                    skip(parser);
                }
            }
            return item;
        }

        /**
         * Turns one Product inside a MomentArray into a type 3 item. Its date goes on the item,
         * while productid, description and images go on a MomentDao, and tag names are matched
         * ignoring case.
         */
        private FeedMomentDao getMoment(XmlPullParser parser) throws Exception {
            FeedMomentDao feed = new FeedMomentDao();
            MomentDao moment = new MomentDao();
            feed.setType(3);
            parser.require(XmlPullParser.START_TAG, null, "Product");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                    continue;

                if (parser.getName().equalsIgnoreCase("date")) {
                    java.util.Date date = FaveDateUtils.getDateFormatted(readText(parser));
                    feed.setDate(date);
                } else if (parser.getName().equalsIgnoreCase("productid")) {
                    moment.setItemNo(Long.valueOf(readText(parser)));
                } else if (parser.getName().equalsIgnoreCase("description")) {
                    moment.setDescription(readText(parser));
                } else if (parser.getName().equalsIgnoreCase("ImageArray")) {
                    moment.setImageMoments(readImageMomentArray(parser));
                } else {
                    skip(parser);
                }
            }
            feed.setMoment(moment);
            return feed;
        }

        /**
         * Collects every Image child in document order. An ImageArray with no Image gives an empty
         * array, not null.
         */
        private ImageMoment[] readImageMomentArray(XmlPullParser parser) throws Exception {
            List<ImageMoment> arrMoments = new ArrayList<ImageMoment>();
            parser.require(XmlPullParser.START_TAG, null, "ImageArray");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                    continue;

                if (parser.getName().equalsIgnoreCase("Image")) {
                    arrMoments.add(readImage(parser));
                } else {
                    skip(parser);
                }
            }
            return arrMoments.toArray(new ImageMoment[arrMoments.size()]);
        }

        /**
         * imagex and imagey must be integer text, or Integer.valueOf throws and the whole parse
         * fails.
         */
        private ImageMoment readImage(XmlPullParser parser) throws Exception {
            ImageMoment moment = new ImageMoment();
            parser.require(XmlPullParser.START_TAG, null, "Image");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                    continue;

                String tagName = parser.getName();
                if (tagName.equalsIgnoreCase("imageid")) {
                    moment.setImageID(readText(parser));
                } else if (tagName.equalsIgnoreCase("url")) {
                    moment.setUrl(readText(parser));
                } else if (tagName.equalsIgnoreCase("imagex")) {
                    moment.setImageX(Integer.valueOf(readText(parser)));
                } else if (tagName.equalsIgnoreCase("imagey")) {
                    moment.setImageY(Integer.valueOf(readText(parser)));
                } else if (tagName.equalsIgnoreCase("imagestatus")) {
                    moment.setImageStatus(readText(parser));
                } else {
                    skip(parser);
                }
            }
            return moment;
        }

    }
}
