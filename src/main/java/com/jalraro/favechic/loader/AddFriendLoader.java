/*
 * Sends a friend request keyed by phone number, email or user id and returns the matching users as
 * FeedDao objects. addFriend builds the body with ParamsBuilder.buildAddFriend and posts it. The
 * reply text goes to SearchContactXMLParser, which runs on mExecutorService. The parser walks
 * ResponseXML, then each MatchUsers element, then each User inside it, and builds one FeedDao per
 * User. HTTP failures and parse exceptions both reach onLoadError with the error text.
 */
package com.jalraro.favechic.loader;

import android.content.Context;
import android.util.Xml;

import com.jalraro.favechic.dao.FeedDao;
import com.jalraro.favechic.http.FaveClient;
import com.jalraro.favechic.http.ParamsBuilder;
import com.jalraro.favechic.http.engine.AsyncHttpResponseHandler;
import com.jalraro.favechic.util.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;

public class AddFriendLoader extends BaseDataLoader<FeedDao> {

    public AddFriendLoader(Context context) {
        super(context);
    }

    /**
     * isPhone decides the element used for input before any @ check is made, as buildAddFriend
     * shows.
     */
    public void addFriend(long agentID, String input, boolean isPhone) {
        String params = ParamsBuilder.buildAddFriend(agentID, input, isPhone);
        FaveClient.postWithXML(mContext, "http://www.shop.example/xbus/xmlloadusers.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                SearchContactXMLParser parser = new SearchContactXMLParser(content);
                mExecutorService.execute(parser);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                onLoadError(String.valueOf(error));
            }
        });
    }

    private class SearchContactXMLParser extends BaseXMLParser {

        public SearchContactXMLParser(String response) {
            super(response);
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
            parser.require(XmlPullParser.START_TAG, null, "ResponseXML");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                // onLoadSucces is issued from loadUser, so only a reply that contains a MatchUsers
                // element produces a success callback; other top-level elements are skipped.
                if (parser.getName().equals("MatchUsers")) {
                    loadUser(parser);
                } else {
                    skip(parser);
                }
            }
        }

        /**
         * Gathers every User of one MatchUsers block and reports them in a single onLoadSucces
         * call. An empty block reports an empty list, and a reply with two MatchUsers blocks
         * reports twice.
         */
        private void loadUser(XmlPullParser parser) throws Exception {
            List<FeedDao> userDaos = new ArrayList<>();
            parser.require(XmlPullParser.START_TAG, null, "MatchUsers");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("User")) {
                    userDaos.add(readUser(parser));
                } else {
                    skip(parser);
                }
            }
            onLoadSucces(userDaos, null);
        }

        /**
         * Maps the known child elements onto one FeedDao; fields absent from the reply are not set
         * by this method.
         */
        private FeedDao readUser(XmlPullParser parser) throws Exception {
            FeedDao dao = new FeedDao();
            parser.require(XmlPullParser.START_TAG, null, "User");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("name")) {
                    dao.setName(readText(parser));
                } else if (name.equals("email")) {
                    dao.setEmail(readText(parser));
                } else if (name.equals("contact")) {
                    // The contact element is stored through setStatus.
                    dao.setStatus(readText(parser));
                } else if (name.equals("customerid")) {
                    dao.setCustomerID(readText(parser));
                } else if (name.equals("id")) {
                    dao.setId(readText(parser));
                } else if (name.equals("face")) {
                    dao.setFace(readText(parser));
                } else if (name.equals("followliked")) {
                    // Boolean.valueOf yields true only for the text true in any letter case; any
                    // other text gives false.
                    dao.setFollowLiked(Boolean.valueOf(readText(parser)));
                } else {
                    // unused tags, including "date", are consumed so the loop stays on this User
                    skip(parser);
                }
            }

            return dao;
        }
    }
}
