// Stand-in for the Facebook Graph API response (not the vendor's code). The app reads the
// answer from the callback's JSON object only, so the response carries nothing itself.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
