/*
 * Four enum constants, NONE and three _MUTEX_AUTO_OFF variants, with no fields or behaviour.
 */
package com.branoro.aircondition.obm;

public enum WindOnOffMeMutexState {
    NONE,

    ON_ME_MUTEX_AUTO_OFF,

    OFF_ME_MUTEX_AUTO_OFF,

    ON_OFF_ME_MUTEX_AUTO_OFF,
}
