/*
 * Converts Celsius to Fahrenheit, e.g. 100 gives 9*100/5+32 = 212.
 */
package com.bralenex.ithermie.util;

public class UnitConvertor {

    public static double toFahrenheit(double celcius) {
        return 9 * celcius / 5 + 32;
    }

}
