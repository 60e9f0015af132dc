/*
 * Checks IntegertoRoman.intToRoman on values that need subtractive pairs, such as 4 as IV, 9 as IX
 * and 1994 as MCMXCIV, and that 0 gives an empty string.
 */
package com.nordaza.code.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The numbering of a homework's big questions. */
public class IntegertoRomanTest {

    @Test
    public void subtractsBeforeTheNextSymbol() {
        assertEquals("I", IntegertoRoman.intToRoman(1));
        assertEquals("IV", IntegertoRoman.intToRoman(4));
        assertEquals("IX", IntegertoRoman.intToRoman(9));
        assertEquals("XIV", IntegertoRoman.intToRoman(14));
        assertEquals("XL", IntegertoRoman.intToRoman(40));
        assertEquals("MCMXCIV", IntegertoRoman.intToRoman(1994));
        assertEquals("", IntegertoRoman.intToRoman(0));
    }
}
