/*
 * Loads the followers of a user for a given query id from an XML web service and delivers them,
 * with the follower count, through the base data loader's success callback. When both ids match
 * the id stored in preferences, a cached copy of the previous reply is parsed first and flagged as
 * local, and the fresh reply then replaces that cache. The network request is sent on every call.
 * A FollowerXMLParser parses each reply on mExecutorService, turning every Follow element into one
 * FeedDao with its products.
 */
package com.jalraro.favechic.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.jalraro.favechic.dao.FeedDao;
import com.jalraro.favechic.dao.Product;
import com.jalraro.favechic.http.FaveClient;
import com.jalraro.favechic.http.ParamsBuilder;
import com.jalraro.favechic.http.engine.AsyncHttpResponseHandler;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.util.PrefUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;

public class FollowerLoader extends BaseDataLoader<FeedDao> {

    /**
     * Bundle key for the parsed follower count, which is 0 when the reply has no Followers
     * element.
     */
    public static final String FOLLOWER_COUNT = "FollowerLoader.FollowerCount";

    public FollowerLoader(Context context) {
        super(context);
    }

    public void loadFollower(long id, long queryID) {
        String pref = PrefUtils.getIdValue(mContext);
        boolean isSelfLoad = String.valueOf(id).equals(pref)
                && String.valueOf(queryID).equals(pref);
        // The cache key is the two ids concatenated after a fixed prefix, so id 12 and queryID 12
        // give "PrefUtils.KeyFollowers1212". Caching applies only when both ids equal the stored
        // id, compared as strings.
        final String key = "PrefUtils.KeyFollowers" + String.valueOf(id) + String.valueOf(queryID);

        Logger.log(Log.INFO, "Key:" + key);

        if (isSelfLoad) {
            String localData = PrefUtils.getFriendsItems(mContext, key);
            // An empty or absent cache entry is ignored. Otherwise one call can deliver two
            // results, with the cached one flagged as local.
            if (!TextUtils.isEmpty(localData)) {
                FollowerXMLParser parser = new FollowerXMLParser(localData, true);
                mExecutorService.execute(parser);
            }
        }

        String param = ParamsBuilder.buildIDandQueryIDParam(id, queryID);

        // Copied into a final local so the anonymous handler can read it, which means only self
        // loads overwrite the cache.
        final boolean isShouldSave = isSelfLoad;
        FaveClient.postWithXML(mContext, "http://www.api.example/xbus/xmlloadfollowers.php", param,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        if (isShouldSave) {
                            PrefUtils.setFriendItems(mContext, key, content);
                        }

                        FollowerXMLParser parser = new FollowerXMLParser(content);
                        mExecutorService.execute(parser);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // A transport failure goes to onLoadError with the throwable as text.
                        onLoadError(String.valueOf(error));
                    }
                });
    }

    private class FollowerXMLParser extends BaseXMLParser {

        private int mFollowerCount = 0;
        /**
         * Marks results parsed from the cached copy so the bundle can say so.
         */
        private boolean mLoadFromLocal;

        public FollowerXMLParser(String response) {
            super(response);
        }

        public FollowerXMLParser(String response, boolean isLoadFromLocal) {
            super(response);
            mLoadFromLocal = isLoadFromLocal;
        }

        @Override
        protected void onError(Exception e) {
        }

        /**
         * Parse failures, including non-numeric counts or ids, are only logged here, and no
         * success or error callback follows them.
         */
        @Override
        protected void onParse(InputStream stream) {
            XmlPullParser parser = Xml.newPullParser();
            try {
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(stream, null);
                parser.nextTag();
                readResponse(parser);
            } catch (Exception e) {
                Logger.log(e);
            }
        }

        private void readResponse(XmlPullParser parser) throws Exception {
            List<FeedDao> arrFollowers = new ArrayList<FeedDao>();
            parser.require(XmlPullParser.START_TAG, null, "ResponseXML");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                    continue;

                String tagName = parser.getName();
                if (tagName.equalsIgnoreCase("Followers")) {
                    // Followers is matched ignoring case, but Follow only exactly. A non-integer
                    // count throws and drops the whole reply.
                    mFollowerCount = Integer.valueOf(readText(parser));
                } else if (tagName.equals("Follow")) {
                    FeedDao feed = readFollow(parser);
                    arrFollowers.add(feed);
                } else {
                    skip(parser);
                }
            }

            Bundle bundle = new Bundle();
            bundle.putInt(FOLLOWER_COUNT, mFollowerCount);
            // The local flag is added only for cached replays, so live results carry just the
            // count.
            if (mLoadFromLocal) {
                bundle.putBoolean("ParamCons.LoadFromLocal", true);
            }
            onLoadSucces(arrFollowers, bundle);
        }

        /**
         * Reads one follower: its owner fields, every Product child in order, and the two liked
         * flags. The products array is always set, and it is empty when there were none.
         */
        private FeedDao readFollow(XmlPullParser parser) throws Exception {
            FeedDao feed = new FeedDao();
            List<Product> arrProducts = new ArrayList<Product>();
            parser.require(XmlPullParser.START_TAG, null, "Follow");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                    continue;

                String tagName = parser.getName();
                if (tagName.equals("fid")) {
                    feed.setFid(Long.valueOf(readText(parser)));
                } else if (tagName.equals("customerid")) {
                    feed.setCustomerID(readText(parser));
                } else if (tagName.equals("name")) {
                    feed.setName(readText(parser));
                } else if (tagName.equals("face")) {
                    feed.setFace(readText(parser));
                } else if (tagName.equals("email")) {
                    feed.setEmail(readText(parser));
                } else if (tagName.equals("status")) {
                    feed.setStatus(readText(parser));
                } else if (tagName.equals("Product")) {
                    Product product = readProduct(parser);
                    arrProducts.add(product);
                } else if (tagName.equals("followliked")) {
                    // Boolean.valueOf yields true only for "true" in any letter case; any other
                    // text gives false.
                    feed.setFollowLiked(Boolean.valueOf(readText(parser)));
                } else if (tagName.equals("followingliked")) {
                    feed.setFollowingLiked(Boolean.valueOf(readText(parser)));
                } else {
                    skip(parser);
                }
            }

            Product[] items = new Product[arrProducts.size()];
            for (int i = 0; i < items.length; i++) {
                items[i] = arrProducts.get(i);
            }
            feed.setProducts(items);
            return feed;
        }

        /**
         * Reads a Product the same way as the feed loader does: itemno must be numeric, picture is
         * taken as text, and other tags are skipped.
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
    }
}
