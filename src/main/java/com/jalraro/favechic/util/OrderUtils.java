/*
 * Maps the stored currency code to the order channel, the country code and the PayPal currency
 * used for orders.
 */
package com.jalraro.favechic.util;

import android.content.Context;

import java.util.Locale;

public class OrderUtils {

  public static final String getOrderChoice(Context context) {
    String currCode = PrefUtils.getCurrency(context).toUpperCase(Locale.getDefault());
    String orderChoice = null;
    // Substring checks on the upper-cased code are tried in the order IDR, MY, SG. For example,
    // "sgd" becomes "SGD" and gives "CUCKOO.SG"; a code that matches none returns null.
    if (currCode.contains("IDR")) {
      orderChoice = "CUCKOO.ID";
    } else if (currCode.contains("MY")) {
      orderChoice = "CUCKOO.MY";
    } else if (currCode.contains("SG")) {
      orderChoice = "CUCKOO.SG";
    }
    return orderChoice;
  }

  public static final String getOrderCode(Context context) {
    String currCode = PrefUtils.getCurrency(context).toUpperCase(Locale.getDefault());
    String codeChoice = null;
    // Same matching order as getOrderChoice; a code that matches none returns null.
    if (currCode.contains("IDR")) {
      codeChoice = "ID";
    } else if (currCode.contains("MY")) {
      codeChoice = "MY";
    } else if (currCode.contains("SG")) {
      codeChoice = "SG";
    }
    return codeChoice;
  }

  public static final String getPaypalCurrency(Context context) {
    String currCode = PrefUtils.getCurrency(context).toUpperCase(Locale.getDefault());
    // IDR and MYD are replaced by USD; any other code, such as SGD, is returned upper-cased and
    // otherwise unchanged.
    if (currCode.contains("IDR") || currCode.contains("MYD"))
      currCode = "USD";
    return currCode;
  }
}
