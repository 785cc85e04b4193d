/*
 * Mutable holder for a single int voice-state code, set in the constructor and changeable later.
 */
package com.netease.pangu.tysite.userinfo.model;

public class VoiceState {
    private int voiceState;
    public VoiceState(int state) {
        voiceState = state;
    }
    public int getVoiceState() {
        return voiceState;
    }

    public void setVoiceState(int voiceState) {
        this.voiceState = voiceState;
    }

}
