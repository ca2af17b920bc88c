/*
 * Starts a Mint crash-reporting session when the application process is created.
 */
package com.torvelin.fitjournal_ru.activities;

import android.app.Application;

import com.splunk.mint.Mint;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
    }
}
