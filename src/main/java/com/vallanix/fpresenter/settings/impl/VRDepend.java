/*
 * Reads and writes voice-assistant preferences stored as Android system settings, and turns
 * changes to those settings into handler messages. Boolean options are stored as ints where 1
 * means on, and each getter supplies its own default for a missing key. Sound-source location is
 * split across an enable flag and a position string, and the setter and getter translate between
 * them and one enum. After startObserve, one ContentObserver per watched key posts a MSG_ code to
 * the handler given at construction, until stopObserve unregisters them all.
 */
package com.vallanix.fpresenter.settings.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.vallanix.common.settings.constant.EnumConstant;
import com.vallanix.component.log.Trace;

import java.util.ArrayList;

public class VRDepend {
    private static final String TAG = "VRDepend";
    /**
     * Keys in Settings.System shared with whatever process reads these options; both the getters
     * here and the observers below address settings only through these names.
     */
    public static final String SETTING_WAKEUP_ENABLE = "com.iflytek.autofly.mvw.enable";

    public static final String SETTING_TTROLE = "com.iflytek.autofly.tts.speaker";
    public static final String SETTING_CUSTOM_NAME = "com.iflytek.autofly.mvw.custom_name";
    public static final String SETTING_CUSTOM_NAME_ENABLE = "com.iflytek.autofly.mvw.custom_name.enable";
    public static final String SETTING_TTROLE_NAME = "com.iflytek.autofly.tts.speaker_name";
    public static final String SETTING_VOICE_WAKEUP_INTERVAL = "com.iflytek.autofly.sr.interval";
    public static final String SETTING_VOICE_WAKEUP_CORPUS = "com.iflytek.autofly.oneshot.enable";
    public static final String SETTING_SOUND_SOURCE_LOCATION = "com.iflytek.autofly.sr.direct";
    public static final String SETTING_SOUND_SOURCE_LOCATION_ENABLE = "com.iflytek.autofly.man.enable";
    public static final String SETTING_SPEECH_TO_TEXT_ENABLE = "com.iflytek.autofly.sr.pgs.enable";
    public static final String SETTINGWAKEUPSR = "com.iflytek.autofly.wakeupSR";
    public static final String SETTINGSPEECHREMIND = "com.iflytek.autofly.speechRemind";
    public static final String SETTINGANDIDENTYFY = "com.iflytek.autofly.identify";

    /**
     * What codes the observers send to mHandler. Observers post them as empty messages, so the
     * receiver learns only which setting changed and must call the matching getter for the new
     * value.
     */
    public static final int MSG_WAKEUP_CORPUS = 0x01;
    public static final int MSG_VOICE_WAKEUP = 0x02;
    public static final int MSG_MultiRoundsRecognize = 0x03;
    public static final int MSG_WakeUpAndRecognizeState = 0x04;
    public static final int MSG_WakeUpCorpusState = 0x05;
    public static final int MSG_DisplayType = 0x06;
    public static final int MSG_updateSpeaker = 0x07;
    public static final int MSG_SoundSourceLocation = 0x08;
    public static final int MSG_VoiceWakeUpInterval = 0x09;
    public static final int MSG_SpeechToTextEnable = 0x0A;
    public static final int MSG_REMIND = 0x0B;
    public static final int MSG_ContinuouslySpeak = 0x0c;

    /**
     * Holds every observer registered by startObserve so that stopObserve can unregister exactly
     * those; only those two methods touch it.
     */
    ArrayList<VRSettingsObserver> mObservers = new ArrayList<>();
    private final Context mContext;
    /**
     * Passed to every VRSettingsObserver's super constructor, so change callbacks run on this
     * handler's thread and the messages go to the same handler.
     */
    Handler mHandler;

    /**
     * No registration happens here; observation starts only when startObserve is called.
     */
    public VRDepend(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;

    }


    /**
     * A missing key counts as on, because the default passed is 1; any stored value other than 1,
     * such as 2, reads as off.
     */
    public boolean getVoiceWakeUpState() {
        int state = Settings.System.getInt(mContext.getContentResolver(), SETTING_WAKEUP_ENABLE, 1);
        Trace.d(TAG, "getVoiceWakeUpState() state " + state);
        return state == 1;
    }

    /**
     * The boolean from putInt reports whether the write was accepted and is only logged; callers
     * get no signal of failure.
     */
    public void setVoiceWakeUpState(boolean open) {
        boolean res = Settings.System.putInt(mContext.getContentResolver(), SETTING_WAKEUP_ENABLE, open ? 1 : 0);
        Trace.i(TAG, "setVoiceWakeUpState() called with: open = [" + open + "] res " + res);
    }


    public boolean getMultiRoundsRecognizeState() {
        return false;

    }


    public void setMultiRoundsRecognizeState(boolean open) {

    }

    /**
     * Defaults to 1, so an unset key reads as true.
     */
    public boolean getWakeUpAndRecognizeState() {
        int res = Settings.System.getInt(mContext.getContentResolver(), SETTINGANDIDENTYFY, 1);
        Trace.d(TAG, "getWakeUpAndRecognizeState() state " + res);
        return res == 1;
    }


    public void setWakeUpAndRecognizeState(boolean open) {

        boolean res = Settings.System.putInt(mContext.getContentResolver(), SETTINGANDIDENTYFY, open ? 1 : 0);
        Trace.d(TAG, "setWakeUpAndRecognizeState() called with: open = [" + open + "]  res " + res);
    }


    public EnumConstant.VR_DISPLAY getDisplayType() {
        return EnumConstant.VR_DISPLAY.PORTION;
    }


    public void setDisplayType(EnumConstant.VR_DISPLAY type) {

    }


    /**
     * Defaults to 1 like the other enable flags, so the feature reads as on until something writes
     * 0.
     */
    public boolean getWakeUpCorpusState() {
        int state = Settings.System.getInt(mContext.getContentResolver(), SETTING_VOICE_WAKEUP_CORPUS, 1);
        Trace.d(TAG, "getWakeUpCorpusState() state " + state);
        return state == 1;
    }


    /**
     * Unlike the other setters, the result of putInt is neither logged nor returned.
     */
    public void setWakeUpCorpusState(boolean open) {
        Trace.d(TAG, "setWakeUpCorpusState() called with: open = [" + open + "]");
        Settings.System.putInt(mContext.getContentResolver(), SETTING_VOICE_WAKEUP_CORPUS, open ? 1 : 0);
    }


    /**
     * A null from getString, meaning the key was never written, becomes an empty string, so
     * callers never receive null.
     */
    public String getWakeUpCorpus() {
        String res = Settings.System.getString(mContext.getContentResolver(), SETTING_CUSTOM_NAME);
        if (res == null) {
            res = "";
        }
        Trace.d(TAG, "getWakeUpCorpus() corpus " + res);
        return res;
    }


    /**
     * Storing a name also forces the custom-name enable flag to 1 first; no method here ever
     * writes 0 to that flag. Only the name key is observed, so the flag write sends no message.
     */
    public void setWakeUpCorpus(String corpus) {
        Settings.System.putInt(mContext.getContentResolver(), SETTING_CUSTOM_NAME_ENABLE, 1);
        boolean res = Settings.System.putString(mContext.getContentResolver(), SETTING_CUSTOM_NAME, corpus);
        Trace.i(TAG, "setWakeUpCorpus() called with: corpus = [" + corpus + "] res " + res);
    }


    /**
     * Returns an empty string for a missing key, and in that case skips the log line.
     */
    public String getSpeaker() {
        String speaker = Settings.System.getString(mContext.getContentResolver(), SETTING_TTROLE);
        if (speaker == null) {
            return "";
        }
        Trace.d(TAG, "getSpeaker() speaker " + speaker);
        return speaker;
    }


    /**
     * The stored value is one comma-separated string; for example "a,b,c" yields three entries,
     * and an unset key yields an empty array rather than null.
     */
    public String[] getSpeakers() {
        String speakers = Settings.System.getString(mContext.getContentResolver(), SETTING_TTROLE_NAME);
        if (speakers == null) {
            Trace.i(TAG, "getSpeakers() called , get null");
            return new String[0];
        }
        String[] allSpeaker = speakers.split(",");
        Trace.i(TAG, "getSpeakers() called " + allSpeaker);
        if (allSpeaker != null) {
            return allSpeaker;
        }
        return new String[0];
    }

    /**
     * Writes the same key as setSpeaker(int) and getCurrentSpeakerID, but as a string; both forms
     * land on one settings key.
     */
    public void setSpeaker(String speaker) {
        boolean res = Settings.System.putString(mContext.getContentResolver(), SETTING_TTROLE, speaker);
        Trace.i(TAG, "setSpeaker() called with: speaker = [" + speaker + "] res " + res);
    }


    /**
     * Maps the enum onto two keys: an int enable flag and a position string ("left", "right",
     * "all" or "auto").
     */
    public void setSoundSourceLocation(EnumConstant.SOUND_SOURCE_LOCATION source) {
        Trace.d(TAG, "setSoundSourceLocation() called with: source = [" + source + "]");
        // A missing flag counts as 0 here, so choosing any position when the key was never written
        // also writes the flag as 1.
        int enable = Settings.System.getInt(mContext.getContentResolver(), SETTING_SOUND_SOURCE_LOCATION_ENABLE, 0);
        // CLOSE and OPEN change only the flag and leave the stored position as it was, so after
        // OPEN the getter reports whatever position was last stored.
        switch (source) {
            case CLOSE:
                Settings.System.putInt(mContext.getContentResolver(), SETTING_SOUND_SOURCE_LOCATION_ENABLE, 0);
                break;
            case OPEN:
                Settings.System.putInt(mContext.getContentResolver(), SETTING_SOUND_SOURCE_LOCATION_ENABLE, 1);
                break;
            // Position cases enable the flag only when it reads 0; a nonzero flag is left
            // untouched before the position is written.
            case DRIVER:
                if (enable == 0) {
                    Settings.System.putInt(mContext.getContentResolver(), SETTING_SOUND_SOURCE_LOCATION_ENABLE, 1);
                }
                Settings.System.putString(mContext.getContentResolver(), SETTING_SOUND_SOURCE_LOCATION, "left");
                break;
            case PASSENGER:
                if (enable == 0) {
                    Settings.System.putInt(mContext.getContentResolver(), SETTING_SOUND_SOURCE_LOCATION_ENABLE, 1);
                }
                Settings.System.putString(mContext.getContentResolver(), SETTING_SOUND_SOURCE_LOCATION, "right");
                break;
            case FULL_CAR:
                if (enable == 0) {
                    Settings.System.putInt(mContext.getContentResolver(), SETTING_SOUND_SOURCE_LOCATION_ENABLE, 1);
                }
                Settings.System.putString(mContext.getContentResolver(), SETTING_SOUND_SOURCE_LOCATION, "all");
                break;
            case AUTO:
                if (enable == 0) {
                    Settings.System.putInt(mContext.getContentResolver(), SETTING_SOUND_SOURCE_LOCATION_ENABLE, 1);
                }
                Settings.System.putString(mContext.getContentResolver(), SETTING_SOUND_SOURCE_LOCATION, "auto");
                break;
            default:
                break;
        }
    }


    /**
     * Reverses the setter's mapping. Flag 0 returns CLOSE; otherwise the position string decides,
     * e.g. flag 1 with "right" gives PASSENGER.
     */
    public EnumConstant.SOUND_SOURCE_LOCATION getSoundSourceLocation() {
        int enable;
        try {
            // This overload throws for a missing key instead of taking a default, so absence can
            // be told apart from 0.
            enable = Settings.System.getInt(mContext.getContentResolver(), SETTING_SOUND_SOURCE_LOCATION_ENABLE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            // A missing flag becomes -1, which is not 0, so the method goes on to read the
            // position instead of returning CLOSE.
            enable = -1;
        }
        if (enable == 0) {
            return EnumConstant.SOUND_SOURCE_LOCATION.CLOSE;
        }
        String lo = Settings.System.getString(mContext.getContentResolver(), SETTING_SOUND_SOURCE_LOCATION);
        Trace.d(TAG, "getSoundSourceLocation() enable " + enable + " source " + lo);
        // A null or empty position, as when only OPEN was ever set, reads as AUTO.
        if (TextUtils.isEmpty(lo)) {
            return EnumConstant.SOUND_SOURCE_LOCATION.AUTO;
        } else if (lo.equals("auto")) {
            return EnumConstant.SOUND_SOURCE_LOCATION.AUTO;
        } else if (lo.equals("left")) {
            return EnumConstant.SOUND_SOURCE_LOCATION.DRIVER;
        } else if (lo.equals("right")) {
            return EnumConstant.SOUND_SOURCE_LOCATION.PASSENGER;
        } else if (lo.equals("all")) {
            return EnumConstant.SOUND_SOURCE_LOCATION.FULL_CAR;
        } else {
            // Any other string, for example "front", falls through to OPEN.
            return EnumConstant.SOUND_SOURCE_LOCATION.OPEN;
        }
    }


    /**
     * Stores the value as given, with no range check; the observer then posts
     * MSG_VoiceWakeUpInterval.
     */
    public void setVoiceWakeUpInterval(int time_s) {
        Trace.d(TAG, "setVoiceWakeUpInterval() called with: time_s = [" + time_s + "]");
        Settings.System.putInt(mContext.getContentResolver(), SETTING_VOICE_WAKEUP_INTERVAL, time_s);
    }

    /**
     * Returns 30 when the key was never written.
     */
    public int getVoiceWakeUpInterval() {
        int time = Settings.System.getInt(mContext.getContentResolver(), SETTING_VOICE_WAKEUP_INTERVAL, 30);
        Trace.d(TAG, "getVoiceWakeUpInterval() time " + time);
        return time;
    }


    public void setSpeechToTextEnable(boolean enable) {
        Settings.System.putInt(mContext.getContentResolver(), SETTING_SPEECH_TO_TEXT_ENABLE, enable ? 1 : 0);
        Trace.d(TAG, "setSpeechToTextEnable() called with: enable = [" + enable + "]");
    }


    /**
     * Defaults to 1, so speech-to-text reads as enabled until set otherwise.
     */
    public boolean getSpeechToTextEnable() {
        int enable = Settings.System.getInt(mContext.getContentResolver(), SETTING_SPEECH_TO_TEXT_ENABLE, 1);
        Trace.d(TAG, "getSpeechToTextEnable() enable " + enable);
        return enable == 1;
    }

    /**
     * Reads the speaker key as an int and returns 9 when it is missing.
     */
    public int getCurrentSpeakerID() {
        int id = Settings.System.getInt(mContext.getContentResolver(), SETTING_TTROLE, 9);
        Trace.d(TAG, "getSpeaker() speaker " + id);
        return id;

    }

    /**
     * Int form of setSpeaker, writing the same key that getCurrentSpeakerID reads.
     */
    public void setSpeaker(int speaker) {
        boolean res = Settings.System.putInt(mContext.getContentResolver(), SETTING_TTROLE, speaker);
        Trace.i(TAG, "setSpeaker() called with: speaker = [" + speaker + "] res " + res);
    }


    /**
     * Forwards changes of one system setting key to the handler as the matching message.
     */
    class VRSettingsObserver extends ContentObserver {
        /**
         * One settings key per observer; onChange compares it against the key constants to choose
         * the message.
         */
        private String mKey;

        VRSettingsObserver(String key) {
            // Uses the outer class's handler, so this must be non-null when startObserve runs.
            super(mHandler);
            this.mKey = key;
        }

        /**
         * Each observer watches one key, so it dispatches on its own key rather than the URI. Both
         * sound-source keys map to one message, and so do both speaker keys.
         */
        @Override
        public void onChange(boolean selfChange) {
            Trace.d(TAG, "onChange()" + mKey);
            if (mKey.equals(SETTING_CUSTOM_NAME)) {
                mHandler.sendEmptyMessage(MSG_WAKEUP_CORPUS);
            } else if (mKey.equals(SETTING_SOUND_SOURCE_LOCATION)) {
                mHandler.sendEmptyMessage(MSG_SoundSourceLocation);
            } else if (mKey.equals(SETTING_SOUND_SOURCE_LOCATION_ENABLE)) {
                mHandler.sendEmptyMessage(MSG_SoundSourceLocation);
            } else if (mKey.equals(SETTING_VOICE_WAKEUP_CORPUS)) {
                mHandler.sendEmptyMessage(MSG_WakeUpCorpusState);
            } else if (mKey.equals(SETTING_SPEECH_TO_TEXT_ENABLE)) {
                mHandler.sendEmptyMessage(MSG_SpeechToTextEnable);
            } else if (mKey.equals(SETTING_TTROLE)) {
                mHandler.sendEmptyMessage(MSG_updateSpeaker);
            } else if (mKey.equals(SETTING_TTROLE_NAME)) {
                mHandler.sendEmptyMessage(MSG_updateSpeaker);
            } else if (mKey.equals(SETTING_VOICE_WAKEUP_INTERVAL)) {
                mHandler.sendEmptyMessage(MSG_VoiceWakeUpInterval);
            } else if (mKey.equals(SETTING_WAKEUP_ENABLE)) {
                mHandler.sendEmptyMessage(MSG_VOICE_WAKEUP);
            } else if (mKey.equals(SETTINGSPEECHREMIND)) {
                mHandler.sendEmptyMessage(MSG_REMIND);
            } else if (mKey.equals(SETTINGWAKEUPSR)) {
                mHandler.sendEmptyMessage(MSG_ContinuouslySpeak);
            } else if (mKey.equals(SETTINGANDIDENTYFY)) {
                mHandler.sendEmptyMessage(MSG_WakeUpAndRecognizeState);
            }
        }
    }

    /**
     * Registers twelve observers, one per key, and keeps them in mObservers. Calling it twice
     * without stopObserve registers a second set, and each change then posts its message twice.
     */
    public void startObserve() {
        Trace.d(TAG, "startObserve() called");
        mObservers.add(registerVRSettingsObserver(SETTING_CUSTOM_NAME));
        mObservers.add(registerVRSettingsObserver(SETTING_SOUND_SOURCE_LOCATION));
        mObservers.add(registerVRSettingsObserver(SETTING_SOUND_SOURCE_LOCATION_ENABLE));
        mObservers.add(registerVRSettingsObserver(SETTING_SPEECH_TO_TEXT_ENABLE));
        mObservers.add(registerVRSettingsObserver(SETTING_TTROLE));
        mObservers.add(registerVRSettingsObserver(SETTING_TTROLE_NAME));
        mObservers.add(registerVRSettingsObserver(SETTING_VOICE_WAKEUP_CORPUS));
        mObservers.add(registerVRSettingsObserver(SETTING_VOICE_WAKEUP_INTERVAL));
        mObservers.add(registerVRSettingsObserver(SETTING_WAKEUP_ENABLE));
        mObservers.add(registerVRSettingsObserver(SETTINGWAKEUPSR));
        mObservers.add(registerVRSettingsObserver(SETTINGSPEECHREMIND));
        mObservers.add(registerVRSettingsObserver(SETTINGANDIDENTYFY));
    }

    /**
     * Unregisters every observer in the list and then empties it, so a later startObserve begins
     * with a fresh set.
     */
    public void stopObserve() {
        Trace.d(TAG, "stopObserve() called");
        ContentResolver resolver = mContext.getContentResolver();

        for (VRSettingsObserver observer : mObservers) {
            resolver.unregisterContentObserver(observer);
        }
        mObservers.clear();
    }


    private VRSettingsObserver registerVRSettingsObserver(String key) {
        ContentResolver resolver = mContext.getContentResolver();
        VRSettingsObserver observer = new VRSettingsObserver(key);
        // Passing false for descendants limits each observer to its exact key URI.
        resolver.registerContentObserver(Settings.System.getUriFor(key), false, observer);
        return observer;
    }

    /**
     * Stored as 1 or 0; the observer on this key posts MSG_ContinuouslySpeak.
     */
    public void setWakeupCorpusContinuouslySpeak(boolean state) {
        Trace.d(TAG, "setWakeupCorpusContinuouslySpeak() called with: state = [" + state + "]");
        Settings.System.putInt(mContext.getContentResolver(), SETTINGWAKEUPSR, state ? 1 : 0);
    }


    /**
     * Unlike most flags here, a missing key reads as off, since the default is 0.
     */
    public boolean getWakeupCorpusContinuouslySpeak() {
        int wakeupSR = Settings.System.getInt(mContext.getContentResolver(), SETTINGWAKEUPSR, 0);
        Trace.d(TAG, "getWakeupCorpusContinuouslySpeak() " + wakeupSR);
        return wakeupSR == 1;
    }


    /**
     * Stored as 1 or 0; the matching observer posts MSG_REMIND.
     */
    public void setInitiativeRemind(boolean state) {
        Trace.d(TAG, "setInitiativeRemind() called with: state = [" + state + "]");
        Settings.System.putInt(mContext.getContentResolver(), SETTINGSPEECHREMIND, state ? 1 : 0);
    }


    /**
     * Also defaults to 0, so the reminder reads as off until explicitly enabled.
     */
    public boolean getInitiativeRemind() {
        int res = Settings.System.getInt(mContext.getContentResolver(), SETTINGSPEECHREMIND, 0);
        Trace.d(TAG, "getInitiativeRemind() res " + res);
        return res == 1;
    }

}
