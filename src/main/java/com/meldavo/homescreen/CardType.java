/*
 * Card kinds with fixed integer codes and a lookup from code back to kind; valueOf(int) returns
 * null for an unknown code such as 7.
 */
package com.meldavo.homescreen;

import java.util.HashMap;
import java.util.Map;

public enum CardType
{
    MESSAGE(0),
    AGENDA(1),
    MEETINGS(2),
    SPONSOR(3),
    RATE(4);

    private int value;
    private static Map<Integer, CardType> map = new HashMap<>();

    static
    {
        for (CardType pageType : values())
        {
            map.put(pageType.value, pageType);
        }
    }

    CardType(int value)
    {
        this.value = value;
    }

    public static CardType valueOf(int pageType)
    {
        return map.get(pageType);
    }

    public int getValue()
    {
        return value;
    }
}
