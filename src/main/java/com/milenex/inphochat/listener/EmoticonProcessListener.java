/*
 * Parameterless callbacks signalling emoticon processing progress and its finish.
 */
package com.milenex.inphochat.listener;

public interface EmoticonProcessListener {
    void onEmoticonProcessProgress();
    void onEmoticonProcessFinish();
}
