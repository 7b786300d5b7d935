/*
 * Holds one tab of the My Event pager: a display name, a type string, and, for entity tabs, a
 * meglink and a DatabaseEntityAliases value that the page factory receives with the item. toString
 * returns the name, which the tab strip uses as its label.
 */
package com.meldavo.favorites;

import android.content.Context;

import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;

public class MyEventPagerItem {
    private Context context;
    private String name;
    private String type;
    private String meglink;
    private DatabaseEntityAliases alias;
    /**
     * Leaves meglink and alias null; the setters can fill them later.
     */
    public MyEventPagerItem(Context context, String name, String type) {
        this.context = context;
        this.name = name;
        this.type = type;
    }
    public MyEventPagerItem(Context context, String name, String type, String meglink, DatabaseEntityAliases alias) {
        this.context = context;
        this.name = name;
        this.type = type;
        this.meglink = meglink;
        this.alias = alias;
    }
    public String getName() {
        return name;
    }
    public String getType() {
        return type;
    }
    public String getMeglink() {
        return meglink;
    }
    public DatabaseEntityAliases getAlias() {
        return alias;
    }
    @Override
    public String toString() {
        return getName();
    }
    public void setMeglink(String meglink) {
        this.meglink = meglink;
    }
    public void setAlias(DatabaseEntityAliases alias) {
        this.alias = alias;
    }
}
