/*
 * Stand-in for scribejava's Xing provider definition (same class, instance() and OAuth 1.0a
 * flow): the Xing sign-in service is not reachable here, so its request-token, authorization and
 * access-token endpoints are those of the stand-in sign-in service (SignInStandIn).
 */
package com.github.scribejava.apis;

import com.github.scribejava.core.builder.api.DefaultApi10a;
import com.github.scribejava.core.model.Token;

public class XingApi extends DefaultApi10a {

    private static final XingApi INSTANCE = new XingApi();

    protected XingApi() {
    }

    public static XingApi instance() {
        return INSTANCE;
    }

    @Override
    public String getRequestTokenEndpoint() {
        return SignInStandIn.url("xing", "request_token");
    }

    @Override
    public String getAccessTokenEndpoint() {
        return SignInStandIn.url("xing", "access_token");
    }

    @Override
    public String getAuthorizationUrl(Token requestToken) {
        return SignInStandIn.url("xing", "authorize") + "?oauth_token=" + requestToken.getToken();
    }
}
