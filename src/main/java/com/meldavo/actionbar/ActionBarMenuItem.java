/*
 * Wraps one MenuItem and forwards each getter and setter to it, and the setters return this
 * wrapper so that calls can chain. The title and icon setters are declared to return
 * ActionBarMenuItem, so a chain through them keeps the wrapper type. The other setters are
 * declared as MenuItem, so a chain continued after them sees only the MenuItem interface. setIcon
 * with a resource id is the one method that does more than forward: it loads the Drawable itself
 * through the Resources it was built with.
 */
package com.meldavo.actionbar;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * An item of ActionBarMenu. It changes the wrapped item; its setters return this item so that
 * the fragments can chain them.
 */
public class ActionBarMenuItem implements MenuItem {

    /**
     * The item that every call goes to; ActionBarMenu gets it from the platform menu's add and
     * passes it in.
     */
    private MenuItem menuItem;
    /**
     * Read only by setIcon(int) to load drawables; no other method uses it.
     */
    private Resources resources;

    public ActionBarMenuItem(MenuItem menuItem, Resources resources) {
        this.menuItem = menuItem;
        this.resources = resources;
    }

    @Override
    public int getItemId() {
        return menuItem.getItemId();
    }

    @Override
    public int getGroupId() {
        return menuItem.getGroupId();
    }

    @Override
    public int getOrder() {
        return menuItem.getOrder();
    }

    /**
     * The covariant ActionBarMenuItem return type lets a chain such as
     * add(title).setTitle(other).setIcon(id) keep the wrapper type at each step.
     */
    @Override
    public ActionBarMenuItem setTitle(CharSequence title) {
        menuItem.setTitle(title);
        return this;
    }

    @Override
    public ActionBarMenuItem setTitle(int title) {
        menuItem.setTitle(title);
        return this;
    }

    @Override
    public CharSequence getTitle() {
        return menuItem.getTitle();
    }

    /**
     * Declared to return MenuItem, so a chain continued from here sees only MenuItem methods, even
     * though the returned object is still this wrapper.
     */
    @Override
    public MenuItem setTitleCondensed(CharSequence title) {
        menuItem.setTitleCondensed(title);
        return this;
    }

    @Override
    public CharSequence getTitleCondensed() {
        return menuItem.getTitleCondensed();
    }

    @Override
    public ActionBarMenuItem setIcon(Drawable icon) {
        menuItem.setIcon(icon);
        return this;
    }

    @Override
    public ActionBarMenuItem setIcon(int iconRes) {
        // Loads the drawable here, with a null theme, instead of forwarding the id, so the icon
        // comes from the Resources given at construction; getDrawable throws
        // Resources.NotFoundException for an id that has no drawable.
        menuItem.setIcon(resources.getDrawable(iconRes, null));
        return this;
    }

    @Override
    public Drawable getIcon() {
        return menuItem.getIcon();
    }

    @Override
    public MenuItem setIntent(Intent intent) {
        menuItem.setIntent(intent);
        return this;
    }

    @Override
    public Intent getIntent() {
        return menuItem.getIntent();
    }

    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar) {
        menuItem.setShortcut(numericChar, alphaChar);
        return this;
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar) {
        menuItem.setNumericShortcut(numericChar);
        return this;
    }

    @Override
    public char getNumericShortcut() {
        return menuItem.getNumericShortcut();
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar) {
        menuItem.setAlphabeticShortcut(alphaChar);
        return this;
    }

    @Override
    public char getAlphabeticShortcut() {
        return menuItem.getAlphabeticShortcut();
    }

    @Override
    public MenuItem setCheckable(boolean checkable) {
        menuItem.setCheckable(checkable);
        return this;
    }

    @Override
    public boolean isCheckable() {
        return menuItem.isCheckable();
    }

    @Override
    public MenuItem setChecked(boolean checked) {
        menuItem.setChecked(checked);
        return this;
    }

    @Override
    public boolean isChecked() {
        return menuItem.isChecked();
    }

    @Override
    public MenuItem setVisible(boolean visible) {
        menuItem.setVisible(visible);
        return this;
    }

    @Override
    public boolean isVisible() {
        return menuItem.isVisible();
    }

    @Override
    public MenuItem setEnabled(boolean enabled) {
        menuItem.setEnabled(enabled);
        return this;
    }

    @Override
    public boolean isEnabled() {
        return menuItem.isEnabled();
    }

    @Override
    public boolean hasSubMenu() {
        return menuItem.hasSubMenu();
    }

    @Override
    public SubMenu getSubMenu() {
        return menuItem.getSubMenu();
    }

    /**
     * The listener is set on the wrapped item, so on a click it receives the wrapped MenuItem, not
     * this wrapper.
     */
    @Override
    public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        menuItem.setOnMenuItemClickListener(menuItemClickListener);
        return this;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return menuItem.getMenuInfo();
    }

    /**
     * The one setter here with no return value, as the MenuItem interface declares it, so it
     * cannot sit inside a chain.
     */
    @Override
    public void setShowAsAction(int actionEnum) {
        menuItem.setShowAsAction(actionEnum);
    }

    /**
     * Unlike setShowAsAction, this returns the item, so it can be used within a chain.
     */
    @Override
    public MenuItem setShowAsActionFlags(int actionEnum) {
        menuItem.setShowAsActionFlags(actionEnum);
        return this;
    }

    @Override
    public MenuItem setActionView(View view) {
        menuItem.setActionView(view);
        return this;
    }

    @Override
    public MenuItem setActionView(int resId) {
        menuItem.setActionView(resId);
        return this;
    }

    @Override
    public View getActionView() {
        return menuItem.getActionView();
    }

    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        menuItem.setActionProvider(actionProvider);
        return this;
    }

    @Override
    public ActionProvider getActionProvider() {
        return menuItem.getActionProvider();
    }

    @Override
    public boolean expandActionView() {
        return menuItem.expandActionView();
    }

    @Override
    public boolean collapseActionView() {
        return menuItem.collapseActionView();
    }

    @Override
    public boolean isActionViewExpanded() {
        return menuItem.isActionViewExpanded();
    }

    @Override
    public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
        menuItem.setOnActionExpandListener(listener);
        return this;
    }
}
