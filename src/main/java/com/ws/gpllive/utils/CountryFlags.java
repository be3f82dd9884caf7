package com.ws.gpllive.utils;

public class CountryFlags {

    // The flag emoji of a two-letter country code: one regional indicator symbol per letter.
    public static String getCountryFlagByCountryCode(String countryCode) {
        String code = countryCode.toUpperCase();
        if (!code.matches("[A-Z]{2}")) {
            return "";
        }
        StringBuilder flag = new StringBuilder();
        for (char letter : code.toCharArray()) {
            flag.appendCodePoint(0x1F1E6 + letter - 'A');
        }
        return flag.toString();
    }
}
