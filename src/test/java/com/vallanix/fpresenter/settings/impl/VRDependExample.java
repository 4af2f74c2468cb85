/*
 * Prints each change code that VRDepend posts while five settings are set, together with the
 * current value behind that code.
 */
package com.vallanix.fpresenter.settings.impl;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vallanix.common.settings.constant.EnumConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: a caller that watches the voice settings while it changes a few of them.
 * Run it with: mvn -q test -Dtest=VRDependExample
 */
@RunWith(RobolectricTestRunner.class)
public class VRDependExample {
    /**
     * Held in a field so that valueFor, which the handler calls, can reach the getters.
     */
    private VRDepend mDepend;

    @Test
    public void run() {
        // Messages wait on the main looper until idle() below, so every printed value is read
        // after all five sets, not at the time of its own change.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                System.out.println("message " + msg.what + ": " + valueFor(msg.what));
            }
        };
        mDepend = new VRDepend(RuntimeEnvironment.getApplication(), handler);
        mDepend.startObserve();
        mDepend.setVoiceWakeUpState(false);
        mDepend.setWakeUpCorpus("hello car");
        mDepend.setSpeaker("xiaoyan");
        mDepend.setSoundSourceLocation(EnumConstant.SOUND_SOURCE_LOCATION.PASSENGER);
        mDepend.setVoiceWakeUpInterval(45);
        // Runs the queued messages; without this line nothing prints.
        shadowOf(Looper.getMainLooper()).idle();
        mDepend.stopObserve();
    }

    /**
     * Maps a change code to its getter; a code with no case prints as an empty string.
     */
    private Object valueFor(int what) {
        switch (what) {
            case VRDepend.MSG_VOICE_WAKEUP:
                return mDepend.getVoiceWakeUpState();
            case VRDepend.MSG_WAKEUP_CORPUS:
                return mDepend.getWakeUpCorpus();
            case VRDepend.MSG_updateSpeaker:
                return mDepend.getSpeaker();
            case VRDepend.MSG_SoundSourceLocation:
                return mDepend.getSoundSourceLocation();
            case VRDepend.MSG_VoiceWakeUpInterval:
                return mDepend.getVoiceWakeUpInterval();
            default:
                return "";
        }
    }
}
