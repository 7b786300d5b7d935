/*
 * Reuses MultiEventContentProvider as is, under this app's provider package.
 */
package de.meldavo.bigdataai.provider;

import com.meldavo.provider.MultiEventContentProvider;

public class ContentProvider extends MultiEventContentProvider {
}
