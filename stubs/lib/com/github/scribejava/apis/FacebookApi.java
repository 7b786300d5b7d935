/*
 * Stand-in for scribejava's Facebook provider definition (same class and instance()): the
 * sign-in service is not reachable here, so its OAuth 2 flow goes to the stand-in sign-in service
 * (SignInStandInApi20).
 */
package com.github.scribejava.apis;

public class FacebookApi extends SignInStandInApi20 {

    private static final FacebookApi INSTANCE = new FacebookApi();

    protected FacebookApi() {
        super("facebook");
    }

    public static FacebookApi instance() {
        return INSTANCE;
    }
}
