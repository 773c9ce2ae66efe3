/*
 * Sends follow and unfollow requests for a pair of user ids and reports each outcome to a single
 * OnFollowModifierListener. Each XML reply is parsed on mExecutorService, which reads Result and
 * Error and then posts the outcome through mHandler. Transport failures and parse failures both
 * report failure with a null message. The type constant passed along tells the listener which
 * request finished. The listener must be set before any reply arrives, because it is called
 * without a null check.
 */
package com.jalraro.favechic.loader;

import android.content.Context;
import android.util.Xml;

import com.jalraro.favechic.http.FaveClient;
import com.jalraro.favechic.http.ParamsBuilder;
import com.jalraro.favechic.http.engine.AsyncHttpResponseHandler;
import com.jalraro.favechic.util.Logger;

import java.io.InputStream;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;

public class FollowModifierLoader extends BaseLoader {

    /**
     * These request identifiers are passed back as the type argument of onComplete.
     */
    public static final int TYPE_ADD_FOLLOW = 0x112;
    public static final int TYPE_REMOVE_FOLLOW = 0x113;

    private OnFollowModifierListener mListener;

    public void setListner(OnFollowModifierListener listener) {
        this.mListener = listener;
    }

    public FollowModifierLoader(Context context) {
        super(context);
    }

    /**
     * Posts id and fid as a remove request. The reply is handled like follow's but reported with
     * TYPE_REMOVE_FOLLOW.
     */
    public void remove(long id, long fid) {
        String param = ParamsBuilder.buildIDandFIDParam(id, fid);

        // A network failure reaches the listener as an unsuccessful onComplete with no message.
        FaveClient.postWithXML(mContext, "http://www.api.example/xbus/xmlremovefollow.php", param,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        FollowModifierParser parser = new FollowModifierParser(content,
                                TYPE_REMOVE_FOLLOW);
                        mExecutorService.execute(parser);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        mListener.onComplete(TYPE_REMOVE_FOLLOW, false, null);
                    }
                });
    }

    /**
     * Posts id and fid as a follow request, and the reply is parsed and reported with
     * TYPE_ADD_FOLLOW.
     */
    public void follow(long id, long fid) {
        String param = ParamsBuilder.buildIDandFIDParam(id, fid);

        FaveClient.postWithXML(mContext, "http://www.api.example/xbus/xmladdfollow.php", param,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String content) {
                        FollowModifierParser parser = new FollowModifierParser(content,
                                TYPE_ADD_FOLLOW);
                        mExecutorService.execute(parser);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        mListener.onComplete(TYPE_ADD_FOLLOW, false, null);
                    }
                });
    }

    private class FollowModifierParser extends BaseXMLParser {

        /**
         * readResponse fills these outcome fields. isSucces stays false and mMessage stays null
         * when the reply has no Result or Error element.
         */
        private boolean isSucces;
        private int mType;
        private String mMessage;

        public FollowModifierParser(String response, int type) {
            super(response);
            mType = type;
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
                // If parsing fails, the error is logged and the listener told the request failed.
                Logger.log(e);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mListener.onComplete(mType, false, null);
                    }
                });
            }
        }

        private void readResponse(XmlPullParser parser) throws Exception {
            parser.require(XmlPullParser.START_TAG, null, "ResponseXML");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG)
                    continue;

                if (parser.getName().equalsIgnoreCase("Result")) {
                    // Success means the trimmed Result text equals Success in any case, so "
                    // success " counts, while "Failed" or empty text does not.
                    isSucces = readText(parser).trim().equalsIgnoreCase("Success");
                } else if (parser.getName().equalsIgnoreCase("Error")) {
                    mMessage = readText(parser);
                } else {
                    skip(parser);
                }
            }

            // The listener is invoked through mHandler rather than on the executor thread doing
            // the parse, and only after all of ResponseXML has been read.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mListener.onComplete(mType, isSucces, mMessage);
                }
            });
        }

    }

    /**
     * Receives the type (TYPE_ADD_FOLLOW or TYPE_REMOVE_FOLLOW), whether the server reported
     * success, and the Error text if there was one.
     */
    public interface OnFollowModifierListener {
        public void onComplete(int type, boolean isSucces, String message);
    }
}
