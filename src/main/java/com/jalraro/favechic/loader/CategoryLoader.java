/*
 * Loads the category tree, from a copy cached in preferences when one exists or else with a GET,
 * and parses it on the loader's executor. CategoryParser walks ResponseXML, CategoryArray,
 * Category, StoreCategoryArray, StoreCategory, MenuArray and Menu, building CategoryDao,
 * StoreCategory and MenuDao objects and dropping menus without an icon. Every Menu gets a number
 * in document order; when a searched number is given, the matching menu is sent through onFinish
 * before the full list reaches onLoadSucces. A successful parse writes the response string back to
 * preferences.
 */
package com.jalraro.favechic.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.jalraro.favechic.dao.CategoryDao;
import com.jalraro.favechic.dao.MenuDao;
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

public class CategoryLoader extends BaseDataLoader<CategoryDao> {
    public CategoryLoader(Context context) {
        super(context);
    }

    public void loadCategory() {
        loadCategory(null);
    }

    /**
     * A null searchedMenuID only loads the tree; a non-null one also asks for the menu whose
     * number matches it as text, so "3" matches the fourth Menu but "03" matches none.
     */
    public void loadCategory(final String searchedMenuID) {
        String localData = PrefUtils.getCategory(mContext);
        // Any non-null cached string is parsed without a network request.
        if (localData != null) {
            executeParser(localData, searchedMenuID);
        } else {
            FaveClient.get(mContext, "http://www.store.example/xbus/xmlsubmenu.php", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String content) {
                    Logger.log(Log.DEBUG, "Response:" + content);
                    executeParser(content, searchedMenuID);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // Nothing is written to the cache on this path.
                    onLoadError(String.valueOf(error));
                }
            });
        }
    }

    public void getMenuDaoFromID(String menuID) {
        // Same as loadCategory(menuID): the match is not returned but reported through the
        // listener's onLoadFinish, with the MenuDao in the bundle.
        loadCategory(menuID);
    }

    private void executeParser(String content, String searchedMenuID) {
        CategoryParser parser = new CategoryParser(content, searchedMenuID);
        // A new parser per call restarts menu numbering at 0, so a number points at the same menu
        // only while the response keeps the same menu order.
        mExecutorService.execute(parser);
    }

    private class CategoryParser extends BaseXMLParser {
        /**
         * Running counter across every menu parsed by this parser instance.
         */
        private int mMenuID;
        /**
         * Target menu number as text; null turns the search off.
         */
        private String mSearchedMenuID;

        /**
         * Leaves mSearchedMenuID null, so no menu is reported through onFinish.
         */
        public CategoryParser(String response) {
            super(response);
            mMenuID = 0;
        }

        public CategoryParser(String response, String searchMenuID) {
            super(response);
            mMenuID = 0;
            mSearchedMenuID = searchMenuID;
        }

        @Override
        protected void onParse(InputStream inputStream) {
            XmlPullParser parser = Xml.newPullParser();

            try {
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(inputStream, null);
                parser.nextTag();
                readResponse(parser);
            } catch (Exception e) {
                // A missing ResponseXML root, malformed text from the cache or the network, or any
                // other exception ends here; no list is delivered and the cache write in
                // readResponse is never reached.
                onLoadError(e.toString());
            }
        }

        private void readResponse(XmlPullParser parser) throws Exception {
            List<CategoryDao> listData = new ArrayList<CategoryDao>();

            parser.require(XmlPullParser.START_TAG, null, "ResponseXML");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();
                // Only Category children of CategoryArray are read; other elements at either level
                // are skipped.
                if (name.equals("CategoryArray")) {
                    parser.require(XmlPullParser.START_TAG, null, "CategoryArray");
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() == XmlPullParser.START_TAG) {
                            if (parser.getName().equalsIgnoreCase("Category")) {
                                listData.add(readCategoryDao(parser));
                            } else {
                                skip(parser);
                            }
                        }
                    }
                } else {
                    skip(parser);
                }
            }

            // Cache the raw response so later loads can skip the network
            PrefUtils.setCategory(CategoryLoader.this.mContext, mResponse);
            // The bundle is null, so the last onLoadFinish gets null; when a search matched, the
            // listener has already had an onLoadFinish carrying the menu.
            CategoryLoader.this.onLoadSucces(listData, null);
        }

        private CategoryDao readCategoryDao(XmlPullParser parser) throws Exception {
            CategoryDao categoryDao = new CategoryDao();

            // Reads Title, icon and StoreCategoryArray with case-insensitive names; anything else
            // is skipped.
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

        private List<StoreCategory> readStoreCategory(XmlPullParser parser) throws Exception {
            List<StoreCategory> listData = new ArrayList<StoreCategory>();
            String name = parser.getName();
            if (name.equalsIgnoreCase("StoreCategoryArray")) {
                parser.require(XmlPullParser.START_TAG, null, "StoreCategoryArray");

                while (parser.next() != XmlPullParser.END_TAG) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }

                    if (parser.getName().equalsIgnoreCase("StoreCategory")) {
                        listData.add(readCategory(parser));
                    } else {
                        skip(parser);
                    }
                }
            } else {
                skip(parser);
            }

            return listData;
        }

        /**
         * Each StoreCategory gets its own filtered menu array from MenuArray; other child names
         * are skipped.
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
                } else if (name.equalsIgnoreCase("MenuArray")) {
                    // Menus are numbered here in document order, counting across all store
                    // categories of all categories.
                    categoryDao.setMenus(readMenuArray(parser));
                } else {
                    skip(parser);
                }
            }

            return categoryDao;
        }

        private MenuDao[] readMenuArray(XmlPullParser parser) throws Exception {
            List<MenuDao> listData = new ArrayList<MenuDao>();

            parser.require(XmlPullParser.START_TAG, null, "MenuArray");

            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                if (parser.getName().equalsIgnoreCase("Menu")) {
                    MenuDao menu = readMenu(parser);
                    listData.add(menu);
                } else {
                    skip(parser);
                }
            }

            // Keep only menus that have an icon
            List<MenuDao> filteredList = new ArrayList<MenuDao>();
            for (MenuDao menuDao : listData) {
                // Whitespace-only icons count as missing: null, "" and "  " are dropped, while
                // "a.png" is kept.
                if (menuDao.getIcon() != null && !TextUtils.isEmpty(menuDao.getIcon().trim()))
                    filteredList.add(menuDao);
            }

            // Dropped menus still used up a number; with menus A, B and C where only B lacks an
            // icon, the array holds A numbered 0 and C numbered 2.
            return filteredList.toArray(new MenuDao[filteredList.size()]);
        }

        private MenuDao readMenu(XmlPullParser parser) throws Exception {
            MenuDao menuDao = new MenuDao();

            parser.require(XmlPullParser.START_TAG, null, "Menu");

            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();
                if (name.equalsIgnoreCase("Title")) {
                    menuDao.setTitle(readText(parser));
                } else if (name.equalsIgnoreCase("Group")) {
                    menuDao.setGroup(readText(parser));
                } else if (name.equalsIgnoreCase("Icon")) {
                    menuDao.setIcon(readText(parser));
                } else if (name.equalsIgnoreCase("Store")) {
                    menuDao.setStore(readText(parser));
                } else if (name.equalsIgnoreCase("Type")) {
                    menuDao.setType(readText(parser));
                } else {
                    skip(parser);
                }
            }

            // The counter advances once per Menu, so a menu's ID is its position in the tree
            menuDao.setMenuID(mMenuID);

            // Report the searched menu once all its children are read
            if (mSearchedMenuID != null)
                if (String.valueOf(mMenuID).equalsIgnoreCase(mSearchedMenuID)) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(MenuDao.class.getSimpleName(), menuDao);
                    // This posts onLoadFinish with the menu while parsing goes on; it is queued
                    // before the onLoadSucces and null-bundle onLoadFinish that follow, so the
                    // listener gets two finish callbacks.
                    CategoryLoader.this.onFinish(bundle);
                }

            // Incremented after the search check so the compared number is the one just set on
            // this menu.
            mMenuID++;

            return menuDao;
        }
    }
}
