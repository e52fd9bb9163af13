/*
 * Logging contract: initialize with a context, optionally with explicit project settings, then log
 * messages or report messages and throwables.
 */
package com.sydetro.photoeditor;

import android.content.Context;

public interface IFirebaseLogger {

    boolean initializeApp(Context context);

    boolean initializeApp(Context context,String google_app_id,String project_id,String api_key,String database_url,String storage_bucket);

    void report(final String msg);

    void log(final String msg);

    void report(final Throwable msg);
}
