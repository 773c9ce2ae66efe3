/*
 * Fetches one user's profile. loadUser posts the id and, on success, parses the ResponseXML reply
 * on mExecutorService into a single UserDao. A User element fills the object, and an Error element
 * carries a message from the server. The load succeeds with a one-item list only when no error
 * text was read; otherwise onLoadError receives that text. When isMine is true, parsing also
 * writes the user's name, face and customer id to PrefUtils.
 */
package com.jalraro.favechic.loader;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.jalraro.favechic.dao.UserDao;
import com.jalraro.favechic.http.FaveClient;
import com.jalraro.favechic.http.ParamsBuilder;
import com.jalraro.favechic.http.engine.AsyncHttpResponseHandler;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.util.PrefUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class UserLoader extends BaseDataLoader<UserDao> {

    public UserLoader(Context context) {
        super(context);
    }

    /**
     * isMine is final so that the anonymous handler can capture it and pass it on to the parser.
     */
    public void loadUser(long id, final boolean isMine) {
        String param = ParamsBuilder.buildIdOnlyParam(id);

        FaveClient.postWithXML(mContext,
                "http://www.shop.example/xbus/xmlloaduser.php", param,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        ItemXMLParser readerXMLParser = new ItemXMLParser(
                                content, isMine);
                        mExecutorService.execute(readerXMLParser);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        onLoadError(String.valueOf(error));
                    }
                });
    }

    private class ItemXMLParser extends BaseXMLParser {
        /**
         * Decides whether readUser copies the parsed user into preferences.
         */
        boolean isMine;

        public ItemXMLParser(String response, boolean isMine) {
            super(response);
            this.isMine = isMine;
        }

        @Override
        protected void onParse(InputStream in) {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            try {
                xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                xmlPullParser.setInput(in, null);
                xmlPullParser.nextTag();
                readResponse(xmlPullParser);
            } catch (Exception e) {
                onError(e);
            }
        }

        @Override
        protected void onError(Exception exception) {
            Logger.log(exception);
            onLoadError(exception.toString());
        }

        private void readResponse(XmlPullParser parser) throws Exception {
            UserDao userDao = new UserDao();

            parser.require(XmlPullParser.START_TAG, null, "ResponseXML");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("User")) {
                    // Replaces userDao, so an Error read before the User element is discarded,
                    // while an Error read after it is attached to the parsed user.
                    userDao = readUser(parser);
                } else if (parser.getName().equals("Error")) {
                    userDao.setError(readText(parser));
                } else {
                    skip(parser);
                }
            }

            // TextUtils.isEmpty treats null and "" alike, so a reply without an Error succeeds. If
            // the reply has no User element either, an empty UserDao is delivered.
            if (TextUtils.isEmpty(userDao.getError())) {
                List<UserDao> listData = new ArrayList<UserDao>();
                listData.add(userDao);
                onLoadSucces(listData, null);
            } else {
                onLoadError(userDao.getError());
            }
        }

        private UserDao readUser(XmlPullParser parser) throws Exception {
            UserDao userDao = new UserDao();

            // require throws when the parser is not on a User start tag, and the exception reaches
            // onError through onParse.
            parser.require(XmlPullParser.START_TAG, null, "User");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("name")) {
                    userDao.setName(readText(parser));
                } else if (name.equals("face")) {
                    userDao.setFace(readText(parser));
                } else if (name.equals("customerid")) {
                    userDao.setCustomerid(readText(parser));
                } else if (name.equals("id")) {
                    userDao.setId(readText(parser));
                } else if (name.equals("Followers")) {
                    // Followers, Following and Friends are stored as raw text with no number
                    // conversion, so non-numeric values here do not fail the load.
                    userDao.setFollowers(readText(parser));
                } else if (name.equals("Following")) {
                    userDao.setFollowing(readText(parser));
                } else if (name.equals("follow")) {
                    userDao.setFollow(readText(parser));
                } else if (name.equals("Friends")) {
                    userDao.setFriends(readText(parser));
                } else {
                    skip(parser);
                }
            }

            // Preferences are written as soon as the User element ends, before readResponse checks
            // for an Error. They therefore change even when a later Error makes the load report
            // failure.
            if (isMine) {
                PrefUtils.setUser(mContext, userDao.getName(), userDao.getFace());
                PrefUtils.setCustomerIdValue(mContext, userDao.getCustomerid());
            }

            return userDao;
        }
    }
}
