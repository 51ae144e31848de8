// Stand-in for the UnauthorizedException that the app's Volley build carried in this package (no
// published Volley has it): the cause of a VolleyError for a request the server refused as
// unauthorized without a response.
package com.android.volley.toolbox;

public class UnauthorizedException extends Exception {
    public UnauthorizedException() {
    }

    public UnauthorizedException(String message) {
        super(message);
    }
}
