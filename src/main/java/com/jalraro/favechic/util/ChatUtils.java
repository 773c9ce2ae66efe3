/*
 * Converts between a customer ID and its chat username by appending or stripping the fixed
 * @social.example domain.
 */
package com.jalraro.favechic.util;

public class ChatUtils {

  public static final String getChatUsername(final String customerID) {
    return new StringBuilder(String.valueOf(customerID)).append("@social.example").toString();
  }

  public static final String getCustomerID(final String chatUsername) {
    // Keeps everything before the first '@'. For a name without '@', indexOf returns -1 and
    // substring throws.
    return chatUsername.substring(0, chatUsername.indexOf("@"));
  }

}
