// Stand-in for the SIP engine library's callback interface (native engine facade).
package com.gl.softphone;

/** Engine events: registration result (type SoftManager.EVT_REGISTER) and hang-up (EVT_HANGUP). */
public interface CallBackListener {
    void callBack(int type, int code, String message);
}
