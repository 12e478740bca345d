// Stand-in for the Firebase instance id result (not the vendor's code).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
