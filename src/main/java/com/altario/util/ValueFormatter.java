/*
 * Phone number helpers that keep the first ten digits of the input and return the input unchanged
 * when it has fewer than ten digits or is null.
 */
package com.altario.util;

public class ValueFormatter {
    public static String formatPhoneNumber(String phoneNumber){
        String value = phoneNumber;
        try{
            String digits = phoneNumber.replaceAll("[\\D]", "");
            // For example, "555.123.4567" becomes "(555) 123-4567".
            value = String.format("(%s) %s-%s", digits.substring(0, 3), digits.substring(3, 6), digits.substring(6, 10));
        }catch(Exception e){

        }
        return value;
    }

    public static String toDigits(String phoneNumber){
        String value = phoneNumber;
        try{
            value = String.format("%s", phoneNumber.replaceAll("[\\D]", "").substring(0, 10));
        }catch(Exception e){

        }
        return value;
    }
}
