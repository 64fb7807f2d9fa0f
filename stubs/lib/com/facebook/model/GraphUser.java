/* Stand-in for Facebook SDK 3.x GraphUser (not served). */
package com.facebook.model;

import java.util.Map;

public interface GraphUser {
    String getId();

    /** The user's fields by Graph API name (id, name, email, gender, birthday). */
    Map<String, Object> asMap();
}
