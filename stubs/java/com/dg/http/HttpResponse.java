// Stand-in for the com.dg.http client library, which no registry serves: the response of an
// HttpRequest, with only the members the app calls.
package com.dg.http;

public class HttpResponse {

    private final int statusCode;
    private final String responseText;

    HttpResponse(int statusCode, String responseText) {
        this.statusCode = statusCode;
        this.responseText = responseText;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponseText() {
        return responseText;
    }
}
