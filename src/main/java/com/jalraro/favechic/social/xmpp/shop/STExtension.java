/*
 * Models the element named action that carries a shop-together command: a set of optional string
 * attributes, an index and an optional list of image URLs. toXML writes each non-null attribute in
 * a fixed order and nests the URLs as imageURL children. STExtensionProvider fills an instance
 * from incoming XML through the setters. The Parcelable side lets an instance pass through Intents
 * or Bundles, and the parcel constructor must read the fields in the exact order writeToParcel
 * writes them.
 */
package com.jalraro.favechic.social.xmpp.shop;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class STExtension implements PacketExtension, Parcelable {

    /**
     * Used both by toXML and as the provider registration key in XMPPService.
     */
    public static final String ELEMENT_NAME = "action";

    /**
     * Attribute names shared by toXML and STExtensionProvider; renaming one changes the wire
     * format in both directions.
     */
    public static final String NAME = "name";
    public static final String PRODUCT_DISPLAY_MODE = "productDisplayMode";
    public static final String BANNER_GROUP = "bannerGroup";
    public static final String MENU_ID = "menuID";
    public static final String BANNER_STORE = "bannerStore";
    public static final String SHOW = "show";
    public static final String TYPE = "type";
    public static final String SCREEN = "screen";
    public static final String PRODUCT_ID = "productID";
    public static final String VERTICAL_VIEW = "verticalView";
    public static final String DESCRIPTION = "description";
    public static final String INDEX = "index";
    public static final String VOICE = "voice";
    public static final String IMAGE_NAME = "imageName";
    public static final String SERACH_STRING = "searchString";
    /**
     * Rebuilds instances through the parcel constructor, as Android requires for Parcelable types.
     */
    public static final Creator<STExtension> CREATOR = new Creator<STExtension>() {
        @Override
        public STExtension createFromParcel(Parcel in) {
            return new STExtension(in);
        }

        @Override
        public STExtension[] newArray(int size) {
            return new STExtension[size];
        }
    };
    private String name;
    private String show;
    private String type;
    private String productID;
    private String screen;
    /**
     * Holds the text yes or no once set through setVerticalView, but the provider never fills it
     * from XML.
     */
    private String verticalView;
    private String productDisplayMode;
    private String menuID;
    private String bannerGroup;
    private String bannerStore;
    private String description;
    private String searchString;
    /**
     * -1 means unset, and toXML then leaves the index attribute out, so an index of -1 cannot be
     * sent.
     */
    private int index = -1;
    /**
     * Null when no URLs were ever set; the parcel format keeps null apart from empty with a flag
     * byte.
     */
    private List<String> imageURLs;
    private String imageName;
    private String voice;

    public STExtension() {

    }

    /**
     * Reads in exactly the order writeToParcel writes; a change to one side without the other
     * shifts every later field.
     */
    protected STExtension(Parcel in) {
        name = in.readString();
        type = in.readString();
        show = in.readString();
        screen = in.readString();
        productDisplayMode = in.readString();
        menuID = in.readString();
        bannerGroup = in.readString();
        bannerStore = in.readString();
        verticalView = in.readString();
        searchString = in.readString();
        productID = in.readString();
        description = in.readString();
        // 1 means a list follows and 0 means the field was null, so an empty list written with
        // flag 1 comes back empty rather than null.
        byte tmpImageURLs = in.readByte();
        if (tmpImageURLs == 1) {
            imageURLs = new ArrayList<>();
            in.readList(this.imageURLs, String.class.getClassLoader());
        } else {
            imageURLs = null;
        }
        index = in.readInt();
        setImageName(in.readString());
        voice = in.readString();
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getNamespace() {
        // Empty, so the element is written without an xmlns attribute, and XMPPService looks the
        // extension up with an empty namespace.
        return "";
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();
        sb.append("<").append(getElementName());
        if (name != null) {
            sb.append(" ").append(NAME).append("=\"").append(StringUtils.escapeForXML(name)).append("\"");
        }
        if (show != null) {
            sb.append(" ").append(SHOW).append("=\"").append(StringUtils.escapeForXML(show)).append("\"");
        }
        if (type != null) {
            sb.append(" ").append(TYPE).append("=\"").append(StringUtils.escapeForXML(type)).append("\"");
        }
        if (screen != null) {
            sb.append(" ").append(SCREEN).append("=\"").append(StringUtils.escapeForXML(screen)).append("\"");
        }
        if (productDisplayMode != null) {
            sb.append(" ").append(PRODUCT_DISPLAY_MODE).append("=\"").append(StringUtils.escapeForXML(productDisplayMode)).append("\"");
        }
        if (menuID != null) {
            sb.append(" ").append(MENU_ID).append("=\"").append(StringUtils.escapeForXML(menuID)).append("\"");
        }
        if (bannerGroup != null) {
            sb.append(" ").append(BANNER_GROUP).append("=\"").append(StringUtils.escapeForXML(bannerGroup)).append("\"");
        }
        if (bannerStore != null) {
            sb.append(" ").append(BANNER_STORE).append("=\"").append(StringUtils.escapeForXML(bannerStore)).append("\"");
        }
        if (verticalView != null) {
            sb.append(" ").append(VERTICAL_VIEW).append("=\"").append(StringUtils.escapeForXML(verticalView)).append("\"");
        }
        // index is an int, so it is appended without escaping.
        if (index != -1) {
            sb.append(" ").append(INDEX).append("=\"").append(index).append("\"");
        }
        if (getImageName() != null) {
            sb.append(" ").append(IMAGE_NAME).append("=\"").append(StringUtils.escapeForXML(getImageName())).append("\"");
        }
        if (productID != null) {
            sb.append(" ").append(PRODUCT_ID).append("=\"").append(StringUtils.escapeForXML(productID)).append("\"");
        }
        if (voice != null) {
            sb.append(" ").append(VOICE).append("=\"").append(StringUtils.escapeForXML(voice)).append("\"");
        }
        if (searchString != null) {
            sb.append(" ").append(SERACH_STRING).append("=\"").append(StringUtils.escapeForXML(searchString)).append("\"");
        }
        if (description != null) {
            sb.append(" ").append(DESCRIPTION).append("=\"").append(StringUtils.escapeForXML(getDescription())).append("\"");
        }
        // A null list and an empty list both yield a self-closing element.
        if (getImageURLs() != null && getImageURLs().size() > 0) {
            sb.append(">");
            for (String imageURL : getImageURLs()) {
                sb.append("<imageURL>").append(StringUtils.escapeForXML(imageURL)).append("</imageURL>");
            }
            sb.append("</").append(getElementName()).append(">");
        } else {
            sb.append("/>");
        }

        return sb.toString();
    }

    public String getProductDisplayMode() {
        return productDisplayMode;
    }

    public void setProductDisplayMode(String productDisplayMode) {
        this.productDisplayMode = productDisplayMode;
    }

    public String getMenuID() {
        return menuID;
    }

    public void setMenuID(String menuID) {
        this.menuID = menuID;
    }

    public String getBannerGroup() {
        return bannerGroup;
    }

    public void setBannerGroup(String bannerGroup) {
        this.bannerGroup = bannerGroup;
    }

    public String getBannerStore() {
        return bannerStore;
    }

    public void setBannerStore(String bannerStore) {
        this.bannerStore = bannerStore;
    }

    /**
     * Only yes, in any letter case, counts as true; null or any other text is false.
     */
    public boolean isVerticalView() {
        return "yes".equalsIgnoreCase(verticalView);
    }

    /**
     * Stores text, so toXML always emits the attribute once this has been called.
     */
    public void setVerticalView(boolean verticalView) {
        this.verticalView = verticalView ? "yes" : "no";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShow() {
        return show;
    }

    /**
     * Same rule as isVerticalView: only yes, ignoring case, is true.
     */
    public boolean getShowBool() {
        return "yes".equalsIgnoreCase(show);
    }

    public void setShow(String show) {
        this.show = show;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getImageURLs() {
        return imageURLs;
    }

    /**
     * Appends to the current list instead of replacing it, creating the list on first use, so two
     * calls keep both sets; the argument must not be null.
     */
    public void setImageURLs(List<String> imageURLs) {
        if (this.imageURLs == null) {
            this.imageURLs = new ArrayList<>();
        }
        this.imageURLs.addAll(imageURLs);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(show);
        dest.writeString(screen);
        dest.writeString(productDisplayMode);
        dest.writeString(menuID);
        dest.writeString(bannerGroup);
        dest.writeString(bannerStore);
        dest.writeString(verticalView);
        dest.writeString(searchString);
        dest.writeString(productID);
        dest.writeString(description);
        if (imageURLs == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(imageURLs);
        }
        dest.writeInt(index);
        dest.writeString(getImageName());
        dest.writeString(voice);
    }
}
