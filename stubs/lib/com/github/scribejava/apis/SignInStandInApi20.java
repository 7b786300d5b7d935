/*
 * Part of the stand-in for the LinkedIn and Facebook sign-in services, which are not reachable
 * here: the OAuth 2 authorization-code flow of their provider definitions, with the authorization
 * and access-token endpoints of the stand-in sign-in service (SignInStandIn), which answers the
 * token request in JSON.
 */
package com.github.scribejava.apis;

import com.github.scribejava.core.builder.api.DefaultApi20;
import com.github.scribejava.core.extractors.AccessTokenExtractor;
import com.github.scribejava.core.extractors.JsonTokenExtractor;
import com.github.scribejava.core.model.OAuthConfig;
import com.github.scribejava.core.model.Verb;
import com.github.scribejava.core.utils.OAuthEncoder;

abstract class SignInStandInApi20 extends DefaultApi20 {

    private final String service;

    SignInStandInApi20(String service) {
        this.service = service;
    }

    @Override
    public Verb getAccessTokenVerb() {
        return Verb.POST;
    }

    @Override
    public String getAccessTokenEndpoint() {
        return SignInStandIn.url(service, "access_token");
    }

    @Override
    public String getAuthorizationUrl(OAuthConfig config) {
        StringBuilder url = new StringBuilder(SignInStandIn.url(service, "authorize"))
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
