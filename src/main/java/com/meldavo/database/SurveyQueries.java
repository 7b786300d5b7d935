/*
 * An empty class: it declares no fields, methods or constructors.
 */
package com.meldavo.database;

public class SurveyQueries {

}
