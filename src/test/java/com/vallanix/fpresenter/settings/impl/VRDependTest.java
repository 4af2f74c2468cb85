/*
 * Robolectric tests that pin how VRDepend reads and writes Settings.System and reports changes to
 * a Handler. Each test gets a new VRDepend whose main-looper Handler appends every message's what
 * code to mMessages, and received drains and clears those codes. Several tests write raw values
 * with Settings.System to fix the stored form: fallbacks for absent keys, a stored 2 reading as
 * false, comma-split speaker lists and the direction strings behind the sound source.
 */
package com.vallanix.fpresenter.settings.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.vallanix.common.settings.constant.EnumConstant.SOUND_SOURCE_LOCATION;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VRDependTest {
    private final List<Integer> mMessages = new ArrayList<>();
    private ContentResolver mResolver;
    private VRDepend mDepend;

    @Before
    public void setUp() {
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The Callback returns add's result, which is true, so the message counts as handled and
        // the Handler's own handleMessage is skipped.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> mMessages.add(msg.what));
        mDepend = new VRDepend(RuntimeEnvironment.getApplication(), handler);
    }

    /**
     * Idles the main looper first because posted messages reach the Handler only when it runs.
     * Copying before clearing means the next call starts empty. For example, one set under
     * startObserve returns [MSG_VOICE_WAKEUP], and a call straight after returns [].
     */
    private List<Integer> received() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> messages = new ArrayList<>(mMessages);
        mMessages.clear();
        return messages;
    }

    @Test
    public void voiceWakeUpState() {
        // False goes first because an absent key reads true, so a read of true alone could not
        // show that the write worked; the other flags that default to true follow the same order.
        mDepend.setVoiceWakeUpState(false);
        assertFalse(mDepend.getVoiceWakeUpState());
        mDepend.setVoiceWakeUpState(true);
        assertTrue(mDepend.getVoiceWakeUpState());
    }

    @Test
    public void wakeUpAndRecognizeState() {
        mDepend.setWakeUpAndRecognizeState(false);
        assertFalse(mDepend.getWakeUpAndRecognizeState());
        mDepend.setWakeUpAndRecognizeState(true);
        assertTrue(mDepend.getWakeUpAndRecognizeState());
    }

    @Test
    public void wakeUpCorpusState() {
        mDepend.setWakeUpCorpusState(false);
        assertFalse(mDepend.getWakeUpCorpusState());
        mDepend.setWakeUpCorpusState(true);
        assertTrue(mDepend.getWakeUpCorpusState());
    }

    @Test
    public void wakeUpCorpus() {
        mDepend.setWakeUpCorpus("hello car");
        assertEquals("hello car", mDepend.getWakeUpCorpus());
    }

    @Test
    public void speakerByName() {
        mDepend.setSpeaker("xiaoyan");
        assertEquals("xiaoyan", mDepend.getSpeaker());
        // The list is written straight to SETTING_TTROLE_NAME as comma-joined text, and
        // getSpeakers gives back the two names in stored order.
        Settings.System.putString(mResolver, VRDepend.SETTING_TTROLE_NAME, "xiaoyan,xiaofeng");
        assertArrayEquals(new String[] {"xiaoyan", "xiaofeng"}, mDepend.getSpeakers());
    }

    @Test
    public void speakerById() {
        mDepend.setSpeaker(3);
        assertEquals(3, mDepend.getCurrentSpeakerID());
    }

    @Test
    public void soundSourceLocation() {
        // OPEN is left out because after OPEN the getter returns the kept direction rather than
        // OPEN, as soundSourceEnableFlag shows; every other value reads back as itself.
        for (SOUND_SOURCE_LOCATION source : Arrays.asList(SOUND_SOURCE_LOCATION.DRIVER,
                SOUND_SOURCE_LOCATION.PASSENGER, SOUND_SOURCE_LOCATION.FULL_CAR,
                SOUND_SOURCE_LOCATION.AUTO, SOUND_SOURCE_LOCATION.CLOSE)) {
            mDepend.setSoundSourceLocation(source);
            assertEquals(source, mDepend.getSoundSourceLocation());
        }
    }

    @Test
    public void voiceWakeUpInterval() {
        // 45 differs from the absent default of 30, so the read proves the write.
        mDepend.setVoiceWakeUpInterval(45);
        assertEquals(45, mDepend.getVoiceWakeUpInterval());
    }

    @Test
    public void speechToTextEnable() {
        mDepend.setSpeechToTextEnable(false);
        assertFalse(mDepend.getSpeechToTextEnable());
        mDepend.setSpeechToTextEnable(true);
        assertTrue(mDepend.getSpeechToTextEnable());
    }

    @Test
    public void wakeupCorpusContinuouslySpeak() {
        // True goes first because this key reads false when absent, so only a stored true could
        // pass the first check.
        mDepend.setWakeupCorpusContinuouslySpeak(true);
        assertTrue(mDepend.getWakeupCorpusContinuouslySpeak());
        mDepend.setWakeupCorpusContinuouslySpeak(false);
        assertFalse(mDepend.getWakeupCorpusContinuouslySpeak());
    }

    @Test
    public void initiativeRemind() {
        mDepend.setInitiativeRemind(true);
        assertTrue(mDepend.getInitiativeRemind());
        mDepend.setInitiativeRemind(false);
        assertFalse(mDepend.getInitiativeRemind());
    }

    @Test
    public void changeReports() {
        mDepend.startObserve();
        mDepend.setVoiceWakeUpState(false);
        assertEquals(Arrays.asList(VRDepend.MSG_VOICE_WAKEUP), received());
        mDepend.stopObserve();
        // After stopObserve a set posts no code, so received comes back empty.
        mDepend.setVoiceWakeUpState(true);
        assertEquals(Arrays.asList(), received());
    }

    @Test
    public void absentKeysReadAsDefaults() {
        // Nothing is stored yet, so each getter returns its fallback: true for the first four
        // flags, false for the next two, then 30, 9 and empty values. An absent speaker list gives
        // zero names, not the one empty name that a stored empty string gives.
        assertTrue(mDepend.getVoiceWakeUpState());
        assertTrue(mDepend.getWakeUpAndRecognizeState());
        assertTrue(mDepend.getWakeUpCorpusState());
        assertTrue(mDepend.getSpeechToTextEnable());
        assertFalse(mDepend.getWakeupCorpusContinuouslySpeak());
        assertFalse(mDepend.getInitiativeRemind());
        assertEquals(30, mDepend.getVoiceWakeUpInterval());
        assertEquals(9, mDepend.getCurrentSpeakerID());
        assertEquals("", mDepend.getWakeUpCorpus());
        assertEquals("", mDepend.getSpeaker());
        assertEquals(0, mDepend.getSpeakers().length);
    }

    @Test
    public void booleanIsTrueOnlyForOne() {
        for (String key : Arrays.asList(VRDepend.SETTING_WAKEUP_ENABLE, VRDepend.SETTINGANDIDENTYFY,
                VRDepend.SETTING_VOICE_WAKEUP_CORPUS, VRDepend.SETTING_SPEECH_TO_TEXT_ENABLE,
                VRDepend.SETTINGWAKEUPSR, VRDepend.SETTINGSPEECHREMIND)) {
            // 2 is stored under every boolean key, including those whose absent default is true,
            // and each getter must then read false.
            Settings.System.putInt(mResolver, key, 2);
        }
        assertFalse(mDepend.getVoiceWakeUpState());
        assertFalse(mDepend.getWakeUpAndRecognizeState());
        assertFalse(mDepend.getWakeUpCorpusState());
        assertFalse(mDepend.getSpeechToTextEnable());
        assertFalse(mDepend.getWakeupCorpusContinuouslySpeak());
        assertFalse(mDepend.getInitiativeRemind());
    }

    @Test
    public void wakeUpCorpusTurnsCustomNameOnEvenWhenEmpty() {
        mDepend.setWakeUpCorpus("");
        // The 0 fallback passed to getInt makes an absent key fail the check, so this proves that
        // even an empty corpus stores 1.
        assertEquals(1, Settings.System.getInt(mResolver, VRDepend.SETTING_CUSTOM_NAME_ENABLE, 0));
    }

    @Test
    public void speakerListSplitsOnCommas() {
        // As with String.split on a comma, the trailing empty piece of "a,b," is dropped, while an
        // empty string yields one empty name.
        Settings.System.putString(mResolver, VRDepend.SETTING_TTROLE_NAME, "a,b,");
        assertArrayEquals(new String[] {"a", "b"}, mDepend.getSpeakers());
        Settings.System.putString(mResolver, VRDepend.SETTING_TTROLE_NAME, "");
        assertArrayEquals(new String[] {""}, mDepend.getSpeakers());
    }

    @Test
    public void speakerIdSharesKeyWithName() {
        mDepend.setSpeaker("xiaoyan");
        // After a name is set, the ID still reads 9, the same value an absent key gives, so a name
        // does not yield a usable ID.
        assertEquals(9, mDepend.getCurrentSpeakerID());
    }

    @Test
    public void soundSourceEnableFlag() {
        mDepend.setSoundSourceLocation(SOUND_SOURCE_LOCATION.PASSENGER);
        // CLOSE leaves the stored direction as "right" from the earlier PASSENGER, and OPEN then
        // reads back as PASSENGER rather than OPEN.
        mDepend.setSoundSourceLocation(SOUND_SOURCE_LOCATION.CLOSE);
        assertEquals("right", Settings.System.getString(mResolver, VRDepend.SETTING_SOUND_SOURCE_LOCATION));
        mDepend.setSoundSourceLocation(SOUND_SOURCE_LOCATION.OPEN);
        assertEquals(SOUND_SOURCE_LOCATION.PASSENGER, mDepend.getSoundSourceLocation());
        mDepend.setSoundSourceLocation(SOUND_SOURCE_LOCATION.CLOSE);
        // A side set straight after CLOSE reads back as itself, with no OPEN needed in between.
        mDepend.setSoundSourceLocation(SOUND_SOURCE_LOCATION.DRIVER);
        assertEquals(SOUND_SOURCE_LOCATION.DRIVER, mDepend.getSoundSourceLocation());
    }

    @Test
    public void soundSourceReadsStoredDirection() {
        // "left" maps to DRIVER, the empty string falls back to AUTO, and an unmatched string
        // falls back to OPEN.
        Settings.System.putString(mResolver, VRDepend.SETTING_SOUND_SOURCE_LOCATION, "left");
        assertEquals(SOUND_SOURCE_LOCATION.DRIVER, mDepend.getSoundSourceLocation());
        Settings.System.putString(mResolver, VRDepend.SETTING_SOUND_SOURCE_LOCATION, "");
        assertEquals(SOUND_SOURCE_LOCATION.AUTO, mDepend.getSoundSourceLocation());
        Settings.System.putString(mResolver, VRDepend.SETTING_SOUND_SOURCE_LOCATION, "sideways");
        assertEquals(SOUND_SOURCE_LOCATION.OPEN, mDepend.getSoundSourceLocation());
    }

    @Test
    public void changeReportCodes() {
        mDepend.startObserve();
        // Raw Settings writes are reported like setter calls, one code per write and in write
        // order. Both sound source keys give MSG_SoundSourceLocation, and both the speaker name
        // and the speaker list give MSG_updateSpeaker.
        Settings.System.putInt(mResolver, VRDepend.SETTING_SOUND_SOURCE_LOCATION_ENABLE, 1);
        Settings.System.putString(mResolver, VRDepend.SETTING_SOUND_SOURCE_LOCATION, "left");
        mDepend.setSpeaker("xiaoyan");
        Settings.System.putString(mResolver, VRDepend.SETTING_TTROLE_NAME, "xiaoyan");
        mDepend.setWakeUpAndRecognizeState(false);
        assertEquals(Arrays.asList(VRDepend.MSG_SoundSourceLocation, VRDepend.MSG_SoundSourceLocation,
                VRDepend.MSG_updateSpeaker, VRDepend.MSG_updateSpeaker, VRDepend.MSG_WakeUpAndRecognizeState),
                received());
    }

    @Test
    public void eachRegistrationReportsOnce() {
        // A start after a stop reports once per change, but a second start without a stop doubles
        // every report, so start and stop calls need to stay paired.
        mDepend.startObserve();
        mDepend.stopObserve();
        mDepend.startObserve();
        mDepend.setVoiceWakeUpInterval(45);
        assertEquals(Arrays.asList(VRDepend.MSG_VoiceWakeUpInterval), received());
        mDepend.startObserve();
        mDepend.setVoiceWakeUpInterval(50);
        assertEquals(Arrays.asList(VRDepend.MSG_VoiceWakeUpInterval, VRDepend.MSG_VoiceWakeUpInterval),
                received());
    }
}
