package com.branoro.api.command;

/**
 * Result of a B0 property control: the unit answers with the same record layout as a B1 query
 * (see {@link B1Status}), listing the properties it has just set.
 */
public class B0Status extends B1Status {

    /**
     * Fills this object from a B0 (or B1) reply frame and returns it. Records missing from the
     * frame keep their defaults.
     */
    public B0Status getB0Status(byte[] data) {
        B1Status parsed = getB1Status(data);
        isBuzzerOn = parsed.isBuzzerOn;
        DehumLight = parsed.DehumLight;
        isNoWindFeelOn = parsed.isNoWindFeelOn;
        isSoundOn = parsed.isSoundOn;
        isBlowingPeopleOn = parsed.isBlowingPeopleOn;
        isAvoidPeopleOn = parsed.isAvoidPeopleOn;
        isOneKeyNoWindOnMeOn = parsed.isOneKeyNoWindOnMeOn;
        isCombineBreezeOn = parsed.isCombineBreezeOn;
        breezeType = parsed.breezeType;
        isSelfCleanOn = parsed.isSelfCleanOn;
        indoorHumidity = parsed.indoorHumidity;
        isSmartEyeOn = parsed.isSmartEyeOn;
        hWindDirection = parsed.hWindDirection;
        vWindDirection = parsed.vWindDirection;
        mMasterValues = parsed.mMasterValues;
        mSlaveValues = parsed.mSlaveValues;
        return this;
    }
}
