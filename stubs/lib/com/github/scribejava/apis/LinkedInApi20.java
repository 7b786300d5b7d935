/*
 * Stand-in for scribejava's LinkedIn (OAuth 2) provider definition (same class, instance() and OAuth 2
 * authorization-code flow): the LinkedIn sign-in service is not reachable here, so its
 * authorization and access-token endpoints are those of the stand-in sign-in service
 * (SignInStandIn), which answers the token request in JSON.
 */
package com.github.scribejava.apis;

import com.github.scribejava.core.builder.api.DefaultApi20;
import com.github.scribejava.core.extractors.AccessTokenExtractor;
import com.github.scribejava.core.extractors.JsonTokenExtractor;
import com.github.scribejava.core.model.OAuthConfig;
import com.github.scribejava.core.model.Verb;
import com.github.scribejava.core.utils.OAuthEncoder;

public class LinkedInApi20 extends DefaultApi20 {

    private static final LinkedInApi20 INSTANCE = new LinkedInApi20();

    protected LinkedInApi20() {
    }

    public static LinkedInApi20 instance() {
        return INSTANCE;
    }

    @Override
    public Verb getAccessTokenVerb() {
        return Verb.POST;
    }

    @Override
    public String getAccessTokenEndpoint() {
        return SignInStandIn.url("linkedin", "access_token");
    }

    @Override
    public String getAuthorizationUrl(OAuthConfig config) {
        StringBuilder url = new StringBuilder(SignInStandIn.url("linkedin", "authorize"))
                .append("?response_type=code&client_id=").append(OAuthEncoder.encode(config.getApiKey()))
                .append("&redirect_uri=").append(OAuthEncoder.encode(config.getCallback()));
        if (config.hasScope()) {
            url.append("&scope=").append(OAuthEncoder.encode(config.getScope()));
        }
        if (config.getState() != null) {
            url.append("&state=").append(OAuthEncoder.encode(config.getState()));
        }
        return url.toString();
    }

    @Override
    public AccessTokenExtractor getAccessTokenExtractor() {
        return new JsonTokenExtractor();
    }
}
