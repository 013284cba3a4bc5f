/*
 * Supplies text for a wheel of consecutive integers from minValue to maxValue, where index 0 maps
 * to minValue. The format string set at construction decides the label. A null format gives the
 * plain number, and several formats add a suffix to the number. The lunar year format spells the
 * number digit by digit, and the remaining formats look the text up in the supplied list or in the
 * Utils lunar tables. getItemsCount gives the size of the range, and getMaximumLength gives the
 * widest plain number, which the WheelAdapter contract uses to size the wheel.
 */
package com.briveno.calendar.ui.adapters;

import com.briveno.calendar.utils.Utils;

import java.util.List;

public class NumericWheelAdapter implements WheelAdapter {

    /** The default max value */
    public static final int DEFAULT_MAX_VALUE = 9;

    /** The default min value */
    private static final int DEFAULT_MIN_VALUE = 0;

    // Values
    private int minValue;
    private int maxValue;

    // format
    private String format;

    /**
     * Only the year-month format reads this list, returning its entries by index. The other
     * constructors leave it null.
     */
    private List<String> mStr;

    /**
     * Default constructor Creates a NumericWheelAdapter with the default values
     * 0 and 9
     */
    public NumericWheelAdapter() {
        this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
    }

    /**
     * Constructor
     * 
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     */
    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    /**
     * Constructor
     * 
     * @param minValue the wheel min value
     * @param maxValue the wheel max value
     * @param format the format string
     */
    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    /**
     * getItemsCount is computed from minValue and maxValue, not from pStr. If the range is longer
     * than the list, getItem throws for the extra indexes under the year-month format.
     */
    public NumericWheelAdapter(int minValue, int maxValue, List<String> pStr,
                               String format) { // 年 月
        mStr = pStr;
        this.format = format;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public String getItem(int index) {
        // The formats are tested one after another rather than as a chain. An unknown non-null
        // format leaves the empty string as the result.
        int value = minValue + index;
        String result = "";
        if ("月".equals(format)) {
            result = value + "月";
        }
        if ("年".equals(format)) {
            result = value + "年";
        }
        if ("农历年".equals(format)) {
            // Splits value into thousands, hundreds, tens and units. For 2014 that gives 2, 0, 1
            // and 4, spelled as the characters for two, zero, one and four.
            int b1 = value / 1000;
            int b2 = (value - b1 * 1000) / 100;
            int b3 = (value - b1 * 1000 - b2 * 100) / 10;
            int b4 = (value - b1 * 1000 - b2 * 100 - b3 * 10) / 1;
            String vQ = "";
            String vB = "";
            String vS = "";
            String vG = "";
            switch (b1) {
                case 1:
                    vQ = "一";
                    break;
                case 2:
                    vQ = "二";
                    break;
                case 3:
                    break;
                case 4:
                    break;
                case 5:
                    break;
                case 6:
                    break;
                case 7:
                    break;
                case 8:
                    break;
                case 9:
                    break;
            }
            switch (b2) {
                case 0:
                    vB = "零";
                    break;
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    break;
                case 4:
                    break;
                case 5:
                    break;
                case 6:
                    break;
                case 7:
                    break;
                case 8:
                    break;
                case 9:
                    vB = "九";
                    break;
            }
            switch (b3) {
                case 0:
                    vS = "零";
                    break;
                case 1:
                    vS = "一";
                    break;
                case 2:
                    vS = "二";
                    break;
                case 3:
                    vS = "三";
                    break;
                case 4:
                    vS = "四";
                    break;
                case 5:
                    vS = "五";
                    break;
                case 6:
                    vS = "六";
                    break;
                case 7:
                    vS = "七";
                    break;
                case 8:
                    vS = "八";
                    break;
                case 9:
                    vS = "九";
                    break;
            }
            switch (b4) {
                case 0:
                    vG = "零";
                    break;
                case 1:
                    vG = "一";
                    break;
                case 2:
                    vG = "二";
                    break;
                case 3:
                    vG = "三";
                    break;
                case 4:
                    vG = "四";
                    break;
                case 5:
                    vG = "五";
                    break;
                case 6:
                    vG = "六";
                    break;
                case 7:
                    vG = "七";
                    break;
                case 8:
                    vG = "八";
                    break;
                case 9:
                    vG = "九";
                    break;
            }
            result = vQ + vB + vS + vG;
        }
        if ("年月".equals(format)) {
            result = mStr.get(index);
        }
        if ("日".equals(format)) {
            result = value + "日";
        }
        if ("时".equals(format)) {
            result = value + " :";
        }
        if (format == null) {
            result = Integer.toString(value);

        }
        if ("农历月".equals(format)) {
            // The lunar month and day tables are indexed by position, not by value, so minValue
            // does not shift them.
            result = Utils.MONTH[index];

        }
        if ("农历日".equals(format)) {
            result = Utils.LUNAR_DATE[index];
        }
        return result;
    }

    @Override
    public int getItemsCount() {
        // The range is inclusive: 1 to 12 gives 12 items, and equal bounds give one item.
        return maxValue - minValue + 1;
    }

    @Override
    public int getMaximumLength() {
        // Compares absolute values so that a large negative bound also counts. For -5 to 12 the
        // widest is 12, which is two characters, plus one for the minus sign, giving 3.
        int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        int maxLen = Integer.toString(max).length();
        if (minValue < 0) {
            maxLen++;
        }
        return maxLen;
    }
}
