/*
 * Turns a parsed action element into an STExtension. Smack's EmbeddedExtensionProvider supplies
 * the element's attributes as a map and its already-parsed child extensions. createReturnExtension
 * copies each attribute present in the map into the matching setter. Image URLs from the child
 * elements are kept only for one screen, name and type combination.
 */
package com.jalraro.favechic.social.xmpp.shop;

import com.jalraro.favechic.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.provider.EmbeddedExtensionProvider;

public class STExtensionProvider extends EmbeddedExtensionProvider {
    /**
     * Attributes missing from the map leave their fields at the defaults, null or -1 for index;
     * name is copied without a check, so a missing name stays null.
     */
    @Override
    protected STExtension createReturnExtension(String elementName, String namespace, Map<String, String> attributeMap, List<? extends PacketExtension> innerExtensions) {
        STExtension st = new STExtension();
        st.setName(attributeMap.get(STExtension.NAME));
        if (attributeMap.containsKey(STExtension.SCREEN)) {
            st.setScreen(attributeMap.get(STExtension.SCREEN));
        }
        if (attributeMap.containsKey(STExtension.PRODUCT_DISPLAY_MODE)) {
            st.setProductDisplayMode(attributeMap.get(STExtension.PRODUCT_DISPLAY_MODE));
        }
        if (attributeMap.containsKey(STExtension.TYPE)) {
            st.setType(attributeMap.get(STExtension.TYPE));
        }
        if (attributeMap.containsKey(STExtension.SHOW)) {
            st.setShow(attributeMap.get(STExtension.SHOW));
        }
        if (attributeMap.containsKey(STExtension.BANNER_GROUP)) {
            st.setBannerGroup(attributeMap.get(STExtension.BANNER_GROUP));
        }
        if (attributeMap.containsKey(STExtension.BANNER_STORE)) {
            st.setBannerStore(attributeMap.get(STExtension.BANNER_STORE));
        }
        if (attributeMap.containsKey(STExtension.PRODUCT_ID)) {
            st.setProductID(attributeMap.get(STExtension.PRODUCT_ID));
        }
        if (attributeMap.containsKey(STExtension.MENU_ID)) {
            st.setMenuID(attributeMap.get(STExtension.MENU_ID));
        }
        if (attributeMap.containsKey(STExtension.DESCRIPTION)) {
            st.setDescription(attributeMap.get(STExtension.DESCRIPTION));
        }
        // The URLs are kept only when screen is productUserCuration, name is stream and type is
        // startScreen, ignoring case; once screen matches, name and type must both be present
        // because equalsIgnoreCase is called on them.
        if (st.getScreen() != null && st.getScreen().equalsIgnoreCase("productUserCuration") && st.getName().equalsIgnoreCase("stream") && st.getType().equalsIgnoreCase("startScreen")) {
            if (innerExtensions != null && innerExtensions.size() > 0) {
                st.setImageURLs(getImageURLs(innerExtensions));
            }
        }
        if (attributeMap.containsKey(STExtension.VOICE)) {
            st.setVoice(attributeMap.get(STExtension.VOICE));
        }
        if (attributeMap.containsKey(STExtension.INDEX)) {
            // Non-numeric text makes Integer.valueOf throw NumberFormatException, which leaves
            // this method.
            st.setIndex(Integer.valueOf(attributeMap.get(STExtension.INDEX)));
        }
        if (attributeMap.containsKey(STExtension.IMAGE_NAME)) {
            st.setImageName(attributeMap.get(STExtension.IMAGE_NAME));
        }
        if (attributeMap.containsKey(STExtension.SERACH_STRING)) {
            st.setSearchString(attributeMap.get(STExtension.SERACH_STRING));
        }
        return st;
    }

    /**
     * Expects each child to be an ImageURLExtension. On the first child of another type the cast
     * fails, the error is logged and the URLs gathered so far are returned. Example: children
     * url1, other, url3 yield [url1].
     */
    private List<String> getImageURLs(List<? extends PacketExtension> innerExtensions) {
        List<String> imageURLs = new ArrayList<>();
        try {
            for (int i = 0; i < innerExtensions.size(); i++) {
                ImageURLExtension imageURLExtension = (ImageURLExtension) innerExtensions.get(i);
                imageURLs.add(imageURLExtension.getUrl());
            }
        } catch (Exception e) {
            Logger.log(e);
            return imageURLs;
        }
        return imageURLs;
    }
}
