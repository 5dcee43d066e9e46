/*
 * Serializable holder for a server return code and message, built empty or from explicit values.
 */
package com.mivador.happygrowup.framework.response;

import java.io.Serializable;

public class BaseResponse implements Serializable {

    public int ret_code;
    public String ret_msg;

    public BaseResponse(String success, int ret_code, String ret_msg) {
        this.ret_code = ret_code;
        this.ret_msg = ret_msg;
    }

    public BaseResponse() {
        super();
    }
}
