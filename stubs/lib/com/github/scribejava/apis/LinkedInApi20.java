/*
 * Stand-in for scribejava's LinkedIn (OAuth 2) provider definition (same class and instance()): the
 * sign-in service is not reachable here, so its OAuth 2 flow goes to the stand-in sign-in service
 * (SignInStandInApi20).
 */
package com.github.scribejava.apis;

public class LinkedInApi20 extends SignInStandInApi20 {

    private static final LinkedInApi20 INSTANCE = new LinkedInApi20();

    protected LinkedInApi20() {
        super("linkedin");
    }

    public static LinkedInApi20 instance() {
        return INSTANCE;
    }
}
