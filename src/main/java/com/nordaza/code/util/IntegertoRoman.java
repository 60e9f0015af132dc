package com.nordaza.code.util;

/**
 * 整数转罗马数字: the numbering of the big questions of a homework (1 gives "I", 4 "IV",
 * 9 "IX", 14 "XIV"). Numbers below 1 give "".
 */
public class IntegertoRoman {

    private static final int[] VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
    private static final String[] SYMBOLS = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};

    public static String intToRoman(int num) {
        StringBuilder roman = new StringBuilder();
        // VALUES runs from largest to smallest, with the subtractive pairs (900, 400, 90, ...) in
        // between, so greedy subtraction gives the standard form. For 14 this is X (10), then IV
        // (4).
        for (int i = 0; i < VALUES.length; i++) {
            while (num >= VALUES[i]) {
                num -= VALUES[i];
                roman.append(SYMBOLS[i]);
            }
        }
        return roman.toString();
    }
}
