// Stand-in for the SIP engine library's call-state interface (native engine facade).
package com.gl.softphone;

/** Call progress: code 183 connecting, 180 ringing, 200 connected, 4xx-6xx failure. */
public interface CallStateListener {
    void callState(int callId, int callStatus, String message, int code);
}
