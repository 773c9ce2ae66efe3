/*
 * Parses the init response kept in preferences into an InitData that holds id, currency, language
 * and location fields. Unlike the loaders, it runs synchronously. The constructor takes the saved
 * text, and parseInitData parses it on the caller's thread and returns the result. readInit also
 * stores the server's language code when no language has been set yet.
 */
package com.jalraro.favechic.loader;

import android.content.Context;
import android.util.Xml;

import com.jalraro.favechic.dao.InitData;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.util.PrefUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class InitParser extends BaseXMLParser {

	private Context mContext;

	public InitParser(Context context) {
		// The input is read from preferences once, at construction, so later changes to the saved
		// value are not seen by this instance.
		super(PrefUtils.getInitValue(context));
		this.mContext = context;
	}

	public InitData parseInitData() {
		InitData myData = null;
		InputStream is;
		try {
			is = new ByteArrayInputStream(mResponse.getBytes());
			myData = onParseData(is);
		} catch (Exception e) {
			onError(e);
		}
		return myData;
	}

	private InitData onParseData(InputStream in) {
		XmlPullParser parser = Xml.newPullParser();
		InitData myData = null;
		try {

			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();

			myData = readInit(parser);

		} catch (Exception e) {
			// Parse errors are only logged here, so parseInitData returns null without reaching
			// onError.
			Logger.log(e);
		}
		return myData;
	}

	private InitData readInit(XmlPullParser parser)
			throws XmlPullParserException, IOException {

		InitData myData = new InitData();

		parser.require(XmlPullParser.START_TAG, null, "ResponseXML");

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			if (parser.getName().equals("id")) {
				// Integer.valueOf throws on a non-numeric id; onParseData catches it, and the
				// whole result becomes null.
				myData.setId(Integer.valueOf(readText(parser)));
			} else if (parser.getName().equals("currcode")) {
				myData.setCurrCode(readText(parser));
			} else if (parser.getName().equals("currfactor")) {
				myData.setCurrFactor(readText(parser));
			} else if (parser.getName().equals("languagecode")) {
				myData.setLanguageCode(readText(parser));
			} else if (parser.getName().equals("exc")) {
				myData.setExc(readText(parser));
			} else if (parser.getName().equals("city")) {
				myData.setCity(readText(parser));
			} else if (parser.getName().equals("regionName")) {
				myData.setRegionName(readText(parser));
			} else if (parser.getName().equals("country")) {
				myData.setCountry(readText(parser));
			} else if (parser.getName().equals("countryCode")) {
				myData.setCountryCode(readText(parser));
			} else {
				skip(parser);
			}

		}

		// Only the first successful parse sets the language, and an existing value is never
		// overwritten; a parse that throws earlier never reaches this step.
		if (PrefUtils.getLanguage(mContext) == null) {
			PrefUtils.setLanguage(mContext, myData.getLanguageCode());
		}

		return myData;
	}

}
