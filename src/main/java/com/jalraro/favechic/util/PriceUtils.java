/*
 * Turns a price string into a display price by optionally applying a currency factor, then
 * formatting it by currency code. IDR prices are truncated to whole units and rounded up to the
 * next thousand, MYR and SGD are truncated, and other codes keep the float text.
 */
package com.jalraro.favechic.util;

public class PriceUtils {

    /**
     * Parses with Integer.parseInt, so the text must be a whole number. Values below 1000 and
     * exact multiples of 1000 come back unchanged. For example, 12345 has remainder 345, so the
     * result is 12345 + 655 = 13000.
     */
    public static String roundPrice(String actualPrice){
        int harga = Integer.parseInt(actualPrice);
        int harga_akhir;
        if(harga >= 1000){
            harga_akhir = harga % 1000;
            if(harga_akhir > 0){
                harga_akhir = harga + (1000 - harga_akhir);
                actualPrice = String.valueOf(harga_akhir);

            }
        }

        return actualPrice;
    }

    public static String getActualPrice(String price, float currfactor, String currCode) {
        return getActualPrice(price, currfactor, currCode, true);
    }
    
    /**
     * For example, price "9.9" with factor 1234 and code "IDR" gives about 12216.6, which is cast
     * to 12216 and rounded to "13000". With "MYR" the same value gives "12216", and with "USD" it
     * gives the float text.
     */
    public static String getActualPrice(String price, float currfactor, String currCode, boolean multiply) {
        float rawPrice;
        if (multiply) {
            rawPrice = Float.valueOf(price) * currfactor;
        } else {
            rawPrice = Float.valueOf(price);
        }
        String actualPrice = String.valueOf(rawPrice);
        if (currCode.equalsIgnoreCase("IDR")) {
            actualPrice = roundPrice(String.valueOf((int) rawPrice));
        } else if (currCode.equalsIgnoreCase("MYR")) {
            actualPrice = String.valueOf((int) rawPrice);
        } else if (currCode.equalsIgnoreCase("SGD")) {
            actualPrice = String.valueOf((int) rawPrice);
        }
        return actualPrice;
    }

}
