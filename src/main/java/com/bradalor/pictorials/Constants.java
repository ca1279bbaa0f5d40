/*
 * Shared constants for Weibo sign-in settings, the request code for pictorial detail results, and
 * a broadcast action name.
 */
package com.bradalor.pictorials;

public interface Constants {

    String WEIBO_APP_KEY      = "YOUR_WEIBO_APP_KEY";
    String WEIBO_REDIRECT_URL = "http://redirect.example";
    String WEIBO_SCOPE        = "email,follow_app_official_microblog,friendships_groups_read";

    int REQUEST_CODE_PICTORIAL_DETAIL = 100;

    String BROADCAST_FAVORITE = "com.bradalor.pictorials.favorite";
}
