/*
 * Serializable base for beans that hold a progress status, a recorded time and an attached view
 * object, all volatile for cross-thread visibility.
 */
package com.mivador.happygrowup.framework.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {

    public static final int STATUS_INIT = 0;
    public static final int STATUS_RUN = 1;
    public static final int STATUS_DONE = 2;
    public static final int STATUS_PLAY = 3;

    /**
     * Starts at STATUS_INIT (0); the other values are the STATUS_ constants above.
     */
    public volatile int status = STATUS_INIT;

    public volatile long recordTime;

    public volatile Object holderView;
}
