/*
 * Part of the stand-in for the Xing, LinkedIn and Facebook sign-in services, which are not
 * reachable here: the address of the stand-in sign-in service (stubs/server, SignInHandler) that
 * the provider definitions in this package point the app's OAuth flows at. Setting: system
 * property stub.signin.url (default http://127.0.0.1:8089/signin, the stand-in server's default
 * port).
 */
package com.github.scribejava.apis;

final class SignInStandIn {

    private SignInStandIn() {
    }

    static String url(String service, String path) {
        return System.getProperty("stub.signin.url", "http://127.0.0.1:8089/signin") + "/" + service + "/" + path;
    }
}
