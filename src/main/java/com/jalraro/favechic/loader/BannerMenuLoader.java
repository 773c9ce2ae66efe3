/*
 * Loads the category menu, with its nested store categories, either from the copy cached in
 * preferences or from the menu endpoint. loadMenu parses the cached text when there is one and no
 * pull is requested; otherwise it fetches the menu and parses the reply. Either way MenuParser
 * runs on mExecutorService and walks ResponseXML, CategoryArray, Category, StoreCategoryArray and
 * StoreCategory into CategoryDao objects that hold StoreCategory lists. After a full parse the
 * text is written back to the cache and the category list goes out through onLoadSucces.
 */
package com.jalraro.favechic.loader;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.jalraro.favechic.dao.CategoryDao;
import com.jalraro.favechic.dao.StoreCategory;
import com.jalraro.favechic.http.FaveClient;
import com.jalraro.favechic.http.engine.AsyncHttpResponseHandler;
import com.jalraro.favechic.util.Logger;
import com.jalraro.favechic.util.PrefUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.xmlpull.v1.XmlPullParser;

public class BannerMenuLoader extends BaseDataLoader<CategoryDao> {

    public BannerMenuLoader(Context context) {
        super(context);
    }

    /**
     * Same as loadMenu(false), which prefers the cached menu.
     */
    public void loadMenu() {
        loadMenu(false);
    }

    /**
     * Both paths end in the same MenuParser, so listeners receive results through the same
     * callbacks whether the menu came from the cache or the network.
     */
    public void loadMenu(boolean shouldPull) {
        String response;
        // use the cached menu unless a reload is requested or nothing is cached
        if (shouldPull || null == (response = PrefUtils.getBanner(mContext))) {
            FaveClient.get(mContext, "http://www.shop.example/xbus/xmlmenu.php", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {
                    Logger.log(Log.DEBUG, "Response:" + content);
                    MenuParser parser = new MenuParser(content);
                    mExecutorService.execute(parser);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Logger.log(Log.ERROR, error.toString());
                    // Only the log gets the error detail; listeners receive onLoadError with a
                    // null message.
                    onLoadError(null);
                }
            });
        } else {
            MenuParser parser = new MenuParser(response);
            mExecutorService.execute(parser);
        }
    }

    private class MenuParser extends BaseXMLParser {

        public MenuParser(String response) {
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
                // Any parse exception, including a wrong root element, is reported here and leaves
                // the cached menu unchanged, because setBanner runs only after readResponse has
                // finished.
                onLoadError(e.toString());
            }
        }

        private void readResponse(XmlPullParser parser) throws Exception {
            // Categories are read only from inside CategoryArray; other children of the root are
            // skipped.
            List<CategoryDao> listCategories = new ArrayList<>();
            parser.require(XmlPullParser.START_TAG, null, "ResponseXML");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("CategoryArray")) {
                    parser.require(XmlPullParser.START_TAG, null, "CategoryArray");
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        if (parser.getName().equalsIgnoreCase("Category")) {
                            listCategories.add(readCategoryDao(parser));
                        } else {
                            skip(parser);
                        }

                    }
                } else {
                    skip(parser);
                }
            }
            // The cache is written with mResponse only after the whole document has parsed without
            // an exception, so a malformed reply does not replace the stored menu.
            PrefUtils.setBanner(mContext, mResponse);
            onLoadSucces(listCategories, null);
        }

        /**
         * Reads one Category from Title, icon and its StoreCategoryArray, comparing element names
         * without regard to case; other children are skipped.
         */
        private CategoryDao readCategoryDao(XmlPullParser parser) throws Exception {
            CategoryDao categoryDao = new CategoryDao();
            parser.require(XmlPullParser.START_TAG, null, "Category");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equalsIgnoreCase("Title")) {
                    categoryDao.setTitle(readText(parser));
                } else if (name.equalsIgnoreCase("icon")) {
                    categoryDao.setIcon(readText(parser));
                } else if (name.equalsIgnoreCase("StoreCategoryArray")) {
                    categoryDao.setCategoryDaos(readStoreCategory(parser));
                } else {
                    skip(parser);
                }
            }
            return categoryDao;
        }

        /**
         * Returns an empty list when the array holds no StoreCategory elements. For example, an
         * array with two StoreCategory elements and one Note element yields a two-item list, and
         * the Note subtree is skipped.
         */
        private List<StoreCategory> readStoreCategory(XmlPullParser parser) throws Exception {
            List<StoreCategory> listCategories = new ArrayList<>();
            if (parser.getName().equalsIgnoreCase("StoreCategoryArray")) {
                parser.require(XmlPullParser.START_TAG, null, "StoreCategoryArray");
                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if (parser.getName().equalsIgnoreCase("StoreCategory")) {
                        listCategories.add(readCategory(parser));
                    } else {
                        skip(parser);
                    }
                }
            } else {
                skip(parser);
            }

            return listCategories;
        }

        /**
         * Fills one StoreCategory from StoreTitle, Group, Icon, Store and Banner. Because each
         * setter runs once per occurrence, a repeated element overwrites the earlier value.
         */
        private StoreCategory readCategory(XmlPullParser parser) throws Exception {
            StoreCategory categoryDao = new StoreCategory();
            parser.require(XmlPullParser.START_TAG, null, "StoreCategory");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equalsIgnoreCase("StoreTitle")) {
                    categoryDao.setStoreTitle(readText(parser));
                } else if (name.equalsIgnoreCase("Group")) {
                    categoryDao.setGroup(readText(parser));
                } else if (name.equalsIgnoreCase("Icon")) {
                    categoryDao.setIcon(readText(parser));
                } else if (name.equalsIgnoreCase("Store")) {
                    categoryDao.setStore(readText(parser));
                } else if (name.equalsIgnoreCase("Banner")) {
                    categoryDao.setBanner(readText(parser));
                } else {
                    skip(parser);
                }
            }
            return categoryDao;
        }
    }
}
