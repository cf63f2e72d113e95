/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: only the members this app calls. */
package com.lidroid.xutils.http;

/**
 * Request parameters. The app only passes an empty instance to download, so it holds nothing.
 */
public class RequestParams {
}
