package com.meldavo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the NGN "my plan" server (not part of the app): POST /ngn/myplan stores the posted
 * document and answers 200; anything else there is 405.
 */
public class NgnMyplanHandler {

    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    static NgnMyplanHandler register(HttpServer server) {
        NgnMyplanHandler handler = new NgnMyplanHandler();
        server.createContext("/ngn/myplan", handler::handle);
        return handler;
    }

    /** The documents received so far, oldest first. */
    public List<String> getReceived() {
        return new ArrayList<>(received);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 405;
        if ("POST".equals(exchange.getRequestMethod())) {
            received.add(new String(NetworkingApiHandler.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            status = 200;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
