/*
 * Wraps an Android Menu so that the four add overloads hand back ActionBarMenuItem wrappers that
 * carry the Resources. Every other Menu call, the addSubMenu overloads included, goes straight to
 * the wrapped menu and returns that menu's own result. The wrapper keeps no items of its own, so
 * findItem and getItem return the wrapped menu's plain MenuItem objects, not the wrappers that add
 * gave out.
 */
package com.meldavo.actionbar;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

/**
 * The activity's options menu as the fragments build it: items added here are added to the
 * wrapped menu and come back as ActionBarMenuItem, whose setters chain.
 */
public class ActionBarMenu implements Menu {

    /**
     * The menu that every call is delegated to; all items live here, not in this wrapper.
     */
    private Menu menu;
    /**
     * Passed to each new ActionBarMenuItem, which uses it to turn an icon resource id into a
     * Drawable.
     */
    private Resources resources;
    private Activity activity;

    public ActionBarMenu(Menu menu, Resources resources, Activity activity) {
        this.menu = menu;
        this.resources = resources;
        this.activity = activity;
    }

    @Override
    public ActionBarMenuItem add(CharSequence title) {
        // Each call makes a new wrapper around the item the wrapped menu just created, so every
        // add gives a fresh ActionBarMenuItem object.
        return new ActionBarMenuItem(menu.add(title), resources);
    }

    @Override
    public ActionBarMenuItem add(int titleRes) {
        return new ActionBarMenuItem(menu.add(titleRes), resources);
    }

    @Override
    public ActionBarMenuItem add(int groupId, int itemId, int order, CharSequence title) {
        return new ActionBarMenuItem(menu.add(groupId, itemId, order, title), resources);
    }

    @Override
    public ActionBarMenuItem add(int groupId, int itemId, int order, int titleRes) {
        return new ActionBarMenuItem(menu.add(groupId, itemId, order, titleRes), resources);
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        // Submenus are returned unwrapped, so their items are plain MenuItem objects without the
        // chaining setters of ActionBarMenuItem.
        return menu.addSubMenu(title);
    }

    @Override
    public SubMenu addSubMenu(int titleRes) {
        return menu.addSubMenu(titleRes);
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        return menu.addSubMenu(groupId, itemId, order, title);
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        return menu.addSubMenu(groupId, itemId, order, titleRes);
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
        return menu.addIntentOptions(groupId, itemId, order, caller, specifics, intent, flags, outSpecificItems);
    }

    @Override
    public void removeItem(int id) {
        menu.removeItem(id);
    }

    @Override
    public void removeGroup(int groupId) {
        menu.removeGroup(groupId);
    }

    @Override
    public void clear() {
        // Empties the wrapped menu; wrappers handed out earlier still hold references to the items
        // that were removed.
        menu.clear();
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        menu.setGroupCheckable(group, checkable, exclusive);
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
        menu.setGroupVisible(group, visible);
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
        menu.setGroupEnabled(group, enabled);
    }

    @Override
    public boolean hasVisibleItems() {
        return menu.hasVisibleItems();
    }

    @Override
    public MenuItem findItem(int id) {
        // Returns the wrapped menu's own item, which is a different object from the
        // ActionBarMenuItem that add returned for it.
        return menu.findItem(id);
    }

    @Override
    public int size() {
        return menu.size();
    }

    @Override
    public MenuItem getItem(int index) {
        return menu.getItem(index);
    }

    @Override
    public void close() {
        menu.close();
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        return menu.performShortcut(keyCode, event, flags);
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return menu.isShortcutKey(keyCode, event);
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        return menu.performIdentifierAction(id, flags);
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
        menu.setQwertyMode(isQwerty);
    }
}
