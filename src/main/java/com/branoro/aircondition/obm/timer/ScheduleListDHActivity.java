package com.branoro.aircondition.obm.timer;

import com.branoro.ac.oversea.beans.Schedule;

/**
 * The schedules of the current dehumidifier. Same list as ScheduleListActivity; a new schedule
 * switches the dehumidifier on in its manual (target humidity) mode with a middle fan speed.
 */
public class ScheduleListDHActivity extends ScheduleListActivity {

    @Override
    protected Schedule newSchedule() {
        Schedule schedule = super.newSchedule();
        schedule.setMode(1);
        schedule.setFanSpeed(60);
        return schedule;
    }
}
