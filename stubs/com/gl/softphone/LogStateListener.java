// Stand-in for the SIP engine library's log interface (native engine facade).
package com.gl.softphone;

/** Engine log lines; level 4 = call-back/call summary. */
public interface LogStateListener {
    void logBack(String summary, String body, int level);
}
