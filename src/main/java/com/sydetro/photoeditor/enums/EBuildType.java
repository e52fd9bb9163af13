/*
 * Four int constants numbered 1 to 4; none takes 0.
 */
package com.sydetro.photoeditor.enums;

public class EBuildType {
    public final static int RELEASE = 1;
    public final static int SHOW_LOGS = 2;
    public final static int SEND_LOGS = 3;
    public final static int TEST = 4;
}
