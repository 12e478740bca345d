/*
 * Holds the numeric codes used for air-conditioner status values: operating modes 1 to 6,
 * power-statistics periods, temperature-unit flags and fan-speed levels. The set-temperature codes
 * run from 1 to 14 for 17 to 30 degrees, so a code equals the temperature minus 16; for example,
 * 24 degrees is code 8.
 */
package com.branoro.api.status;

public class IDataBodyDevStatus extends IDataBody
{
  public static final byte MODE_AUTO = 1;
  public static final byte MODE_COLD = 2;
  public static final byte MODE_DRY = 3;
  public static final byte MODE_HEAT = 4;
  public static final byte MODE_SMART_DRY = 6;
  public static final byte MODE_WIND = 5;
  public static final int POWER_MONTH = 2;
  public static final int POWER_WEEK = 1;
  public static final int POWER_YEAR = 3;
  /**
   * These carry the same 0 and 1 as UNIT_C and UNIT_F, but as int rather than byte.
   */
  public static final int TEMPERATURE_Celsius = 0;
  public static final int TEMPERATURE_Fahrenheit = 1;
  public static final byte TEMPRETURE_17 = 1;
  public static final byte TEMPRETURE_18 = 2;
  public static final byte TEMPRETURE_19 = 3;
  public static final byte TEMPRETURE_20 = 4;
  public static final byte TEMPRETURE_21 = 5;
  public static final byte TEMPRETURE_22 = 6;
  public static final byte TEMPRETURE_23 = 7;
  public static final byte TEMPRETURE_24 = 8;
  public static final byte TEMPRETURE_25 = 9;
  public static final byte TEMPRETURE_26 = 10;
  public static final byte TEMPRETURE_27 = 11;
  public static final byte TEMPRETURE_28 = 12;
  public static final byte TEMPRETURE_29 = 13;
  public static final byte TEMPRETURE_30 = 14;
  public static final byte UNIT_C = 0;
  public static final byte UNIT_F = 1;
  /**
   * The ordinary speed levels are 20, 40, 60 and 80, and the range values go up to 100, so the
   * fixed and auto settings at 101 and 102 sit above every other speed value.
   */
  public static final byte WIND_SPEED_AUTO = 102;
  public static final byte WIND_SPEED_FIXED = 101;
  public static final byte WIND_SPEED_HIGH = 80;
  public static final byte WIND_SPEED_LOW = 40;
  public static final byte WIND_SPEED_MIDDLE = 60;
  public static final byte WIND_SPEED_MUTE = 20;
  public static final byte WIND_SPEED_RANGE_HIGH = 100;
  public static final byte WIND_SPEED_RANGE_LOW = 50;
  public static final byte WIND_SPEED_RANGE_MIDDLE = 80;
}
