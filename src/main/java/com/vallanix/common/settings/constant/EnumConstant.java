/*
 * Two nested enums; SOUND_SOURCE_LOCATION's six values are what VRDepend's sound source setter
 * takes and its getter returns.
 */
package com.vallanix.common.settings.constant;

/**
 * Value sets of the voice settings.
 */
public class EnumConstant {

    public enum VR_DISPLAY {
        PORTION
    }

    public enum SOUND_SOURCE_LOCATION {
        CLOSE,
        OPEN,
        DRIVER,
        PASSENGER,
        FULL_CAR,
        AUTO
    }
}
