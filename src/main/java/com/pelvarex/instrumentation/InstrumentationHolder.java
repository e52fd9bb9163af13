/*
 * Keeps one Instrumentation reference, fixed when constructed and never reassigned, since the
 * field is final.
 */
package com.pelvarex.instrumentation;

import android.app.Instrumentation;

/**
 * Holds an Instrumentation instance.
 */
class InstrumentationHolder {


    private final Instrumentation instrumentation;




    public InstrumentationHolder(Instrumentation instrumentation){


        // Stored as given, with no null check.
        this.instrumentation = instrumentation;

    }




}
