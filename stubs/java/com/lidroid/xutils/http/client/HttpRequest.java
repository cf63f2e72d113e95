/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: only the members this app calls. */
package com.lidroid.xutils.http.client;

/**
 * Holds the request method enum; the app only sends GET.
 */
public class HttpRequest {

    public enum HttpMethod {
        GET
    }
}
