/*
 * Converts ints to and from a base-52 positional string over a fixed alphabet of digits and
 * consonant letters; zero encodes as "0", and decode reverses encode for non-negative values.
 */
package com.jalvalia.android.utils;

public class Base52Encoder
{
    private static final char[] baseDigits = "0123456789BCDFGHJKLMNPQRSTVWXYZbcdfghjklmnpqrstvwxyz".toCharArray();

    public static String encode(int code) {
        StringBuilder b = new StringBuilder();

        Integer number = code;
        b.append(number == 0 ? "0" : "");
        while (number != 0) {
            // Takes the lowest digit first and inserts it at the front, e.g. 53 gives index 1,
            // then 53 / 52 = 1 gives index 1 again, so the result is "11".
            b.insert(0, baseDigits[number % baseDigits.length]);
            number /= baseDigits.length;
        }
        return b.toString();
    }

    public static int decode(String text)
    {
        int number = 0;

        // Reads right to left, multiplying the place value i by 52 each step, so "11" gives 1 + 1
        // × 52 = 53.
        for (int i = 1, c = text.length(); c > 0; i *= baseDigits.length, c--)
        {
            char ch = text.charAt(c - 1);
            // characters outside the alphabet count as -1
            int index = -1;
            for (int d = 0; d < baseDigits.length; d++)
            {
                if (baseDigits[d] == ch)
                {
                    index = d;
                    break;
                }
            }
            number += index * i;
        }

        return number;
    }
}
