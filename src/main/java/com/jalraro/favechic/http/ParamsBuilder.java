/*
 * Turns request values into the short text bodies the HTTP layer posts, with one static builder
 * per request kind and no shared state. Most builders join a fixed tag sequence and pass each
 * String through escape, so markup characters in user input become entities, while int and long
 * values are appended directly as decimal text. The root element depends on the request: most use
 * xml, others use Request, and the post-payment report uses ResponseXML. buildPaymentParam instead
 * returns a URL query string, and buildPaymentOptionParam reads its one value from preferences.
 */
package com.jalraro.favechic.http;

import android.content.Context;
import android.text.TextUtils;

import com.jalraro.favechic.dao.MenuDao;
import com.jalraro.favechic.util.PrefUtils;

public class ParamsBuilder {

    /**
     * Positional format template for buildParamLogin: %1$s receives the numeric id, %2$s the
     * escaped email as customerid and %3$s the escaped password. The arguments are substituted as
     * values, so a percent sign inside them is not read as a format directive.
     */
    private static final String paramLogin = "<xml><id>%1$s</id><customerid>%2$s</customerid><password>%3$s</password></xml>";

    /**
     * Replaces the HTML-special characters (<, >, &, double quote and apostrophe) with entities so
     * a value cannot break the surrounding tags; for example a&b becomes a&amp;b. Null stays null,
     * and string concatenation or StringBuilder.append then writes it as the four letters null.
     */
    private static String escape(String value) {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /**
     * Builds the paging request for a product list. With no menu item it sends a fixed id, group,
     * store and type and ignores the id argument. With an item it sends the given id, page,
     * language and currency, then adds group, store and type after currcode. Example: group fas,
     * empty store and type t-shirt give
     * ...</currcode><group>fas</group><type>t-shirt</type></xml>.
     */
    public static String buildParamOfPage(MenuDao item, String id, int page, String languange, String currCode) {
        String params;
        if (item == null) {
            params = "<xml><id>424639</id><group>fas</group><store>94</store>" +
                    "<type>t-shirt</type>" +
                    "<page>" + page + "</page><languagecode>" + escape(languange) + "</languagecode><currcode>" + escape(currCode) + "</currcode></xml>";
        } else {
            String group = item.getGroup();
            String store = item.getStore();
            String type = item.getType();
            params = "<xml><id>" + escape(id) + "</id>"
                    + "<page>" + page + "</page>"
                    + "<languagecode>" + escape(languange) + "</languagecode>"
                    + "<currcode>" + escape(currCode) + "</currcode>";
            // An empty or null field is left out entirely instead of being sent as an empty
            // element.
            if (!TextUtils.isEmpty(group))
                params += "<group>" + escape(group) + "</group>";
            if (!TextUtils.isEmpty(store))
                params += "<store>" + escape(store) + "</store>";
            if (!TextUtils.isEmpty(type))
                params += "<type>" + escape(type) + "</type>";
            params += "</xml>";
        }
        return params;
    }

    /**
     * Search request; q is escaped, so a query such as shirts & tops arrives as shirts &amp; tops
     * inside the q element.
     */
    public static String buildSearhProduct(String id, String q, String currcode) {
        return "<xml><id>" + escape(id) + "</id><q>" + escape(q) + "</q><currcode>" + escape(currcode) + "</currcode></xml>";
    }

    public static String buildParamLogin(int idCode, String userEmail, String password) {
        return String.format(paramLogin, idCode, escape(userEmail), escape(password));
    }

    /**
     * Registration body with a fixed element order: id, then username as customerid, first and
     * last name, email, password, gender, birth month and year, currency, language, country and
     * state. Each String argument goes through escape.
     */
    public static String buildRegisterParam(int idCode, String username, String password, String firstName, String lastName, String email, String gender, String birthMonth, String birthYear, String currencyCode, String languageCode, String countryCode, String state) {
        StringBuilder requestString = new StringBuilder();
        requestString
                .append("<xml><id>")
                .append(idCode)
                .append("</id><customerid>")
                .append(escape(username))
                .append("</customerid><firstname>")
                .append(escape(firstName))
                .append("</firstname><lastname>")
                .append(escape(lastName))
                .append("</lastname><email>")
                .append(escape(email))
                .append("</email><password>")
                .append(escape(password))
                .append("</password><gender>")
                .append(escape(gender))
                .append("</gender><birthmonth>")
                .append(escape(birthMonth))
                .append("</birthmonth><birthyear>")
                .append(escape(birthYear))
                .append("</birthyear><currcode>")
                .append(escape(currencyCode))
                .append("</currcode><languagecode>")
                .append(escape(languageCode))
                .append("</languagecode><country>")
                .append(escape(countryCode))
                .append("</country><state>")
                .append(escape(state))
                .append("</state></xml>");

        return requestString.toString();
    }

    /**
     * Bodies holding only numeric values need no escaping; the long id is written as plain decimal
     * text.
     */
    public static String buildIdOnlyParam(long id) {
        StringBuilder requestString = new StringBuilder();
        requestString.append("<xml><id>").append(id).append("</id></xml>");
        return requestString.toString();
    }

    public static String buildIdAndPage(long id, int page) {
        StringBuilder requestString = new StringBuilder();
        requestString
                .append("<xml><id>").append(id)
                .append("</id><page>").append(page)
                .append("</page></xml>");
        return requestString.toString();
    }

    public static String buildIdWithSettingParam(long id, String languageCode) {
        StringBuilder requestString = new StringBuilder();
        requestString.append("<xml><id>").append(id)
                .append("</id><languagecode>")
                .append(escape(languageCode))
                .append("</languagecode></xml>");

        return requestString.toString();
    }

    public static String buildFavoritesParam(int idCode, String customerId) {
        return "<xml><id>" + idCode + "</id><customerid>" + escape(customerId) + "</customerid></xml>";
    }

    public static String buildDetailProductParam(int agentId, long itemNo, String language, String currencyCode) {
        return "<xml><id>" + agentId + "</id><itemno>" + itemNo + "</itemno><languagecode>" + escape(language) + "</languagecode><currcode>" + escape(currencyCode) + "</currcode></xml>";
    }

    public static String buildAddRecentParam(int agentId, String customerId, long itemNo) {
        return "<xml><id>" + agentId + "</id><customerid>" + escape(customerId) + "</customerid><itemno>" + itemNo + "</itemno></xml>";
    }

    public static String buildAddToCart(int agentId, String customerId, long itemNo, String optionLabel) {
        return "<xml><id>" + agentId + "</id><customerid>" + escape(customerId) + "</customerid><itemno>" + itemNo + "</itemno><label>" + escape(optionLabel) + "</label></xml>";
    }

    /**
     * Fave-moment body under a Request root; description comes first and fileName is placed in the
     * images element.
     */
    public static String buildAddFaveMomentParam(int agentID, String fileName, String description) {
        return "<Request><id>" + agentID + "</id><description>" + escape(description) + "</description><images>" + escape(fileName) + "</images></Request>";
    }

    /**
     * Always ends with an empty message element after queryid.
     */
    public static String buildIDandQueryIDParam(long agentID, long queryID) {
        return "<Request><id>" + agentID + "</id><queryid>" + queryID + "</queryid><message></message></Request>";
    }

    public static String buildIDandFIDParam(long agentID, long fid) {
        return "<xml><id>" + agentID + "</id><fid>" + fid + "</fid></xml>";
    }

    public static String buildSetCurrencyParam(long agentID, String currCode) {
        return "<xml><id>" + agentID + "</id><currcode>" + escape(currCode) + "</currcode></xml>";
    }

    /**
     * Produces the same text as buildIdWithSettingParam for the same id and language.
     */
    public static String buildSetLanguage(long agentId, String language) {
        StringBuilder result = new StringBuilder();

        result.append("<xml><id>")
                .append(agentId)
                .append("</id><languagecode>")
                .append(escape(language))
                .append("</languagecode></xml>");

        return result.toString();
    }

    /**
     * Order body under a Request root. Every address and option field is escaped, while itemArray
     * is appended exactly as given between the itemarray tags. The discount pair is added only
     * when voucherId is non-empty, and it then carries voucher as discountcode even when voucher
     * is empty or null.
     */
    public static String buildOrderNow(int agentID, String address1, String address2, String city, String state, String code, String contact, String note, String deliveryMode, String currCode, String itemArray, String voucher, String voucherId) {
        String params = "<Request><id>" + agentID + "</id>" +
                "<address1>" + escape(address1) + "</address1>" +
                "<address2>" + escape(address2) + "</address2>" +
                "<city>" + escape(city) + "</city>" +
                "<state>" + escape(state) + "</state>" +
                "<code>" + escape(code) + "</code>" +
                "<contact>" + escape(contact) + "</contact>" +
                "<ordernote>" + escape(note) + "</ordernote>" +
                "<choice>" + escape(deliveryMode) + "</choice>" +
                "<currcode>" + escape(currCode) + "</currcode>" +
                "<itemarray>" + itemArray + "</itemarray>";
        if (!TextUtils.isEmpty(voucherId))
            params += "<discountid>" + escape(voucherId) + "</discountid><discountcode>" + escape(voucher) + "</discountcode>";
        params += "</Request>";
        return params;
    }

    /**
     * Here the id is a String and is escaped; itemNo is a boxed Long, so a null itemNo is written
     * as the text null.
     */
    public static String buildRemoveCart(String agentID, Long itemNo) {
        return "<Request><id>" + escape(agentID) + "</id><itemno>" + itemNo + "</itemno></Request>";
    }

    /**
     * Same text as buildRemoveCart for the same arguments.
     */
    public static String buildRemoveFavorite(String agentID, Long itemNo) {
        return "<Request><id>" + escape(agentID) + "</id><itemno>" + itemNo + "</itemno></Request>";
    }

    public static String buildSearchUser(String agentID, String query) {
        return "<Request><id>" + escape(agentID) + "</id><query>" + escape(query) + "</query></Request>";
    }

    public static String buildSearchContact(String agentID, String phoneNumber, String email) {
        return "<Request><id>" + escape(agentID) + "</id><phoneNumbers>" + escape(phoneNumber) + "</phoneNumbers><emails>" + escape(email) + "</emails></Request>";
    }

    public static String buildSearchFacebook(String agentID, String fbID) {
        return "<Request><id>" + escape(agentID) + "</id><userids>" + escape(fbID) + "</userids></Request>";
    }

    public static String buildReportParam(String agentID, String itemNO, String reason) {
        return "<Request><id>" + escape(agentID) + "</id>" +
                "<productid>" + escape(itemNO) + "</productid>" +
                "<reason>" + escape(reason) + "</reason></Request>";
    }

    /**
     * Picks the lookup element in a fixed order. isPhone wins whatever the input; otherwise an @
     * anywhere in the input means an email; anything else is sent as a user id. So with isPhone
     * false, an input containing @ goes into emails/email and 12345 goes into userids/user/userid.
     * The input must not be null when isPhone is false, because contains is called on it.
     */
    public static String buildAddFriend(long agentID, String input, boolean isPhone) {
        String params = "<Request><id>" + agentID + "</id>";
        if (isPhone) {
            params += "<phoneNumbers><number>" + escape(input) + "</number></phoneNumbers>";
        } else if (input.contains("@")) {
            params += "<emails><email>" + escape(input) + "</email></emails>";
        } else {
            params += "<userids><user><userid>" + escape(input) + "</userid></user></userids>";
        }
        params += "</Request>";
        return params;
    }

    public static String buildProductIDParam(String agentID, String productID) {
        return "<Request><id>" + escape(agentID) + "</id>" +
                "<productid>" + escape(productID) + "</productid>s</Request>";
    }

    public static String buildForget(String email) {
        return "<xml><customerid>" + escape(email) + "</customerid></xml>";
    }

    /**
     * Reads the saved currency code through the given context and sends it as the only element.
     */
    public static String buildPaymentOptionParam(Context context) {
        String currcode = PrefUtils.getCurrency(context);
        String params = "<xml><currcode>" + escape(currcode) + "</currcode></xml>";
        return params;
    }

    /**
     * Returns a URL query string starting with ?, not XML; orderID, payment and type are joined
     * exactly as given.
     */
    public static String buildPaymentParam(String orderID, String payment, String type) {
        String params = "?orderid=" + orderID + "&payment=" + payment + "&type=" + type;
        return params;
    }

    public static String buildOrderParam(String idCode, String orderID) {
        return "<xml>" +
                "<id>" + escape(idCode) + "</id>" +
                "<orderid>" + escape(orderID) + "</orderid>" +
                "</xml>";
    }

    public static String buildOrderIDOnly(String orderID) {
        return "<xml><orderid>" + escape(orderID) + "</orderid></xml>";
    }

    /**
     * Payment result under a ResponseXML root: cm is sent as orderid, and the other values map one
     * to one onto hash, tx, payment_date, mc_gross and mc_currency.
     */
    public static String buildAfterPayment(String cm, String hash, String tx, String pyDate, String mcGross, String mcCurrency) {
        String params = "<ResponseXML>" +
                "<orderid>" + escape(cm) + "</orderid>" +
                "<hash>" + escape(hash) + "</hash>" +
                "<tx>" + escape(tx) + "</tx>" +
                "<payment_date>" + escape(pyDate) + "</payment_date>" +
                "<mc_gross>" + escape(mcGross) + "</mc_gross>" +
                "<mc_currency>" + escape(mcCurrency) + "</mc_currency>" +
                "</ResponseXML>";
        return params;
    }

    /**
     * The element order is id, currcode, itemsprice, discountcode, which differs from the argument
     * order.
     */
    public static String buildVerifyDiscount(String idCode, String currCode, String discountCode, String itemsPrice) {
        String params = "<xml>" +
                "<id>" + escape(idCode) + "</id>" +
                "<currcode>" + escape(currCode) + "</currcode>" +
                "<itemsprice>" + escape(itemsPrice) + "</itemsprice>" +
                "<discountcode>" + escape(discountCode) + "</discountcode>" +
                "</xml>";
        return params;
    }

}
