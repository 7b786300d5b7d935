/*
 * Exposes the app's custom permission name as a string constant.
 */
package de.meldavo.bigdataai;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="de.meldavo.bigdataai.permission.C2D_MESSAGE";
    }
}
