/*
 * Holds one process-wide Apache CookieStore, created on first request and shared by callers for
 * session cookies.
 */
package com.example.shoubiao.util;

import android.content.SharedPreferences;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;

public class SessionInfo {
    
    private static CookieStore cookieStore;
    public static final String PREFERENCE_NAME = "local_userinfo";
    private static SessionInfo mPreferenceUtils;
    private static SharedPreferences.Editor editor;
     
   
  
    public static CookieStore getCookieStore(){
        if (cookieStore == null){
            cookieStore = new BasicCookieStore();
        }

        return cookieStore;
    }
 
    public static void releaseCookieStore(){
        // Clears and drops the store, so the next getCookieStore() returns a new empty one. A
        // repeat call with no get in between does nothing.
        if (cookieStore != null){
            cookieStore.clear();
            cookieStore = null;
        } 
      
    }

}
