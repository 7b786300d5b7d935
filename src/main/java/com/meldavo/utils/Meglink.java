package com.meldavo.utils;

/**
 * Useful MEG link path constants
 */
public class Meglink {

    public static String SURVEYS = "surveys";
    /**
     * Unlike the other constants, this one ends with a slash, so it serves as a path prefix.
     */
    public static String ATTENDEES = "attendees/";
    public static String ATTENDEES_COLLECTION = "attendees/collection";


    /**
     * Useful MEG link actions
     */
    public interface MeglinkActions {

        public static String GENERAL = "general";
        public static String COLLECTION = "collection";
    }

}
