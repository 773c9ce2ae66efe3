/*
 * A Runnable base for parsing an XML reply string. run encodes the string as UTF-8 bytes and
 * passes the stream to onParse, which subclasses override. Any exception goes to onError, which
 * logs it. readText and skip help pull parsers that read that stream.
 */
package com.jalraro.favechic.loader;

import com.jalraro.favechic.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BaseXMLParser implements Runnable {

	protected String mResponse;

	public BaseXMLParser(String response) {
		this.mResponse = response;
	}

	@Override
	public void run() {
		try {
			// A null response throws here and is routed to onError as well.
			onParse(new ByteArrayInputStream(mResponse.getBytes("UTF-8")));
		} catch (Exception e) {
			onError(e);
		}
	}

	protected void onParse(InputStream in) {
	}

	protected void onError(Exception e) {
		Logger.log(e);
	}

	protected String readText(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		String result = "";
		// Returns the element's text and leaves the parser on its end tag. An element with no
		// text, such as <a></a>, gives an empty string.
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}

	protected void skip(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		// Starts at one for the current start tag. For <a><b/></a> the depth goes 1, 2, 1, 0 and
		// the loop stops on </a>.
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}

}
