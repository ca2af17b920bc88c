/*
 * Stand-in for Splunk MINT, a crash-reporting service that no registry serves: the session is
 * never started and nothing is reported.
 */
package com.splunk.mint;

import android.content.Context;

public final class Mint {

    private Mint() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
    }
}
