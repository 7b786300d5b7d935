/*
 * Holds a home-screen card's title and CardType; only this package can build one, and it has no
 * setters.
 */
package com.meldavo.homescreen;

public class CardDataModel
{
    private String title;
    private CardType cardType;

    CardDataModel(String title, CardType cardType)
    {
        this.title = title;
        this.cardType = cardType;
    }

    public String getTitle()
    {
        return title;
    }

    public CardType getCardType()
    {
        return cardType;
    }
}
