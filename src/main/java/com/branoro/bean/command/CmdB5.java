/*
 * Describes which features an air conditioner reports it supports, as boolean flags, temperature
 * limits and raw type codes. toBytes builds the four-byte 0xB5 query frame, and getB5DeviceBean or
 * getDeviceBean parses the reply: the frame is trimmed to a payload, its key-length-value records
 * are walked and each one is handed to setFuncEnable, which maps known keys onto fields. Fields
 * that no record touches keep their defaults, or the values set earlier by setBaseFunc or a preset
 * method; the presets assign only the flags they list and return the same instance for chaining.
 */
package com.branoro.bean.command;

import com.branoro.bean.base.DeviceBean;
import com.branoro.util.L;
import com.branoro.util.Utils;

import java.io.Serializable;
import java.util.Arrays;

public class CmdB5 extends DeviceBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private boolean power = true;  //开机
	private boolean mode = true;//模式
	private boolean temperature = true;//温度
	private boolean windSpeed = true;//风速
	
	private boolean airCheck = false;//空气质量检查
	
	private boolean indoor_temperature = false;//室内温度
	
	private boolean turbo = false;//强力
	
	private boolean outdoor_temperature = false;//室外温度
	public boolean updownFan = false;//上下扫风
	public boolean unitChangeable = true;//温标转换
	public boolean eco = false;//eco
	public boolean special_eco = false;
	public boolean leftrightFan = true;//左右扫风
	public boolean eightHot = false;//8度热
	public boolean cool = true;//制冷模式
	public boolean hot = true;//制热模式
	public boolean dry = true;//除湿模式
	public boolean auto = true;//自动模式
	public boolean wind = true;//通风模式
	public boolean mutilTemp = true;//多段温度
	
	public boolean powerCal = false;//电量统计
	public boolean powerCalSetting = false;
	
	public boolean selfcheck = true;//自检
	public boolean nestCheck = false;
	public boolean nestNeedChange = false;
	
	private boolean dishui = false;
	
	public boolean dianfure = false;//电辅热
	
	public boolean strongCool = true;//强制制冷
	public boolean strongHot = false;//强制制热
	
	public boolean hasNoWindFeel = false;//无风感
	
	public boolean hasNoWindSpeed = false;//无风速
	
	public boolean hasAutoClearHumidity = false;//自动自干燥
	public boolean hasHandClearHumidity = false;//手动自干燥

	/**
	 * 制冷时温度上下限
	 */
	public int cool_adjust_up_temp = 30;
	/**
	 * These defaults of 17 and 30 hold until a 0x25 range record of at least six bytes replaces
	 * all six limits at once.
	 */
	public int cool_adjust_down_temp = 17;
	
	/**
	 * 自动时温度上下限
	 */
	public int auto_adjust_up_temp = 30;
	public int auto_adjust_down_temp = 17;
	
	/**
	 * 制热时温度上下限
	 */
	public int hot_adjust_up_temp = 30;
	public int hot_adjust_down_temp = 17;
	public boolean isHavePoint = false; // 温度上下限是否有小数点
	
	/**
	 * Set from the third-from-last payload byte when at least three bytes follow the last parsed
	 * record, otherwise reset to 0 on every parse.
	 */
	public byte zNum = 0;
	/**
	 * Number of payload bytes after the last record; it is written only when that count is 3 or
	 * more, so a shorter tail leaves the previous value.
	 */
	public int leftNum = 0;
	
	public boolean hasBlowingPeople = false; // 有人吹风
	public boolean hasAvoidPeople = false; // 避开人吹风
	public boolean hasSelfClean = false; // 是否有自清洁功能
	public boolean hasOneKeyNoWindOnMe = false; // 是否有一键无风感功能
	public boolean hasBreeze = false; // 是否有微风功能
	public boolean hasSmartEye = false; // 是否有智能眼
	public boolean hasIndoorHumidity = true; // 是否有室内湿度传感器
	public int lightType = 0x00; // 灯光类型
	public boolean hasBuzzer = false; // 是否有蜂鸣器
	
	public boolean hasHorizontalWind = false; // 左右扫风
 	public boolean hasVerticalWind = false; // 上下扫风
 	
 	public boolean isTwins = false; // 是否是双聆听 0x32 0x01
 	
 	public boolean isFourDirection = false; // 是否是四边八方 0x33 0x01
	
	/**
	 * 基本功能全部有
	 */
	public void setBaseFunc(){
		// Resets only the general mode and feature flags; the has* fields, limits and codes filled
		// by a parsed reply are left as they are, and turbo becomes true here though its field
		// default is false.
		this.power = true;  //开机
		this.mode = true;//模式
		this.temperature = true;//温度
		this.windSpeed = true;//风速
		this.airCheck = false;//空气质量检查
		this.unitChangeable = true;//温标转换
		this.eco = false;//eco
		this.indoor_temperature = false;//室内温度
		this.turbo = true;//强力
		this.outdoor_temperature = false;//室外温度
		this.updownFan = false;//上下扫风
		this.leftrightFan = false;//左右扫风
		this.eightHot = false;//8度热
		this.cool = true;//制冷模式
		this.hot = true;//制热模式
		this.dry = true;//除湿模式
		this.auto = true;//自动模式
		this.wind = true;//送风
		this.mutilTemp = true;//多段温度
		this.powerCal = false;//电量统计
		this.strongCool = true;//强力制冷
		this.strongHot = false;//强力制热
	}
	
	/**
	 * 只有制冷
	 */
	public CmdB5 toSubCool() {
		// Differs from toOnlyCool only in turning auto and dry off; like the other presets it
		// leaves updownFan, wind and the parsed has* fields untouched.
		this.auto = false;//自动模式
		this.hot = false;//制热模式
		this.eightHot = false;//8度热
		this.cool = true;//制冷模式
		this.dry = false;//除湿模式
		this.eco = true;//eco
		
		this.leftrightFan = true; //左右扫风
		this.unitChangeable = true;//温标转换
		this.turbo = true;//强力
		
		this.strongCool = true;//强力制冷
		
		return this;
	}
	
	/**
	 * 单冷
	 */
	public CmdB5 toOnlyCool() {
		this.auto = true;//自动模式
		this.hot = false;//制热模式
		this.eightHot = false;//8度热
		this.cool = true;//制冷模式
		this.dry = true;//除湿模式
		this.eco = true;//eco
		
		this.leftrightFan = true; //左右扫风
		this.unitChangeable = true;//温标转换
		this.turbo = true;//强力
		
		this.strongCool = true;//强力制冷
		
		return this;
	}
	
	/**
	 * 只有制热
	 */
	public CmdB5 toOnlyHot() {
		// Disables cool and dry but keeps auto and turns eightHot on; strongCool is still set
		// true, as in every preset.
		this.auto = true;//自动模式
		this.cool = false;//制冷模式
		this.dry = false;//除湿模式
		this.hot = true;//制热模式
		this.eightHot = true;//8度热
		this.eco = true;//eco
		
		this.leftrightFan = true; //左右扫风
		this.unitChangeable = true;//温标转换
		this.turbo = true;//强力
		
		this.strongCool = true;//强力制冷
		
		return this;
	}
	
	/**
	 * 全部功能开启
	 */
	public CmdB5 toAllEnable(){
		// Turns every mode flag on together with eco, turbo and left-right swing; strongHot, wind
		// and updownFan are not assigned.
		this.auto = true;//自动模式
		this.hot = true;//制热模式
		this.eightHot = true;//8度热
		this.cool = true;//制冷模式
		this.dry = true;//除湿模式
		this.eco = true;//eco
		
		this.leftrightFan = true; //左右扫风
		this.unitChangeable = true;//温标转换
		this.turbo = true;//强力
		
		this.strongCool = true;//强力制冷
		
		return this;
	}

	@Override
	public byte[] toBytes() {
		// The frame is 0xB5, 0x01, 0x11 plus a checksum byte from Utils.getCRC over the first
		// three bytes; a clone is passed, taken while data[3] is still 0.
		byte[] data = new byte[4];
		data[0] = (byte)0xB5;
		data[1] = 0x01;
		data[2] = 0x11;
		data[3] = (byte) Utils.getCRC(data.clone(), 3);
		return data;

	}
	
	/**
	 * Renders each byte as two lowercase hex digits followed by a comma, trailing comma included;
	 * masking with 0xFF stops negative bytes from sign-extending, so {0x0B, (byte)0xB5} gives
	 * "0b,b5,".
	 */
	public static String printHexString(byte[] b) {
		StringBuilder sb =new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			sb.append(hex+",");
		}
		return sb.toString();
	}
	
	/**
	 * Fills cmdB5, or a new instance when it is null, from a raw reply. Frames shorter than 12
	 * bytes are returned unparsed, which also ensures the payload slice holds at least one byte.
	 */
	public CmdB5 getB5DeviceBean(byte[] result, CmdB5 cmdB5)
	{
		L.i("rawData", "result = " + printHexString(result));
		if (cmdB5 == null) {
			cmdB5 = new CmdB5();
		}
		if (result.length < 12) {
			return cmdB5;
		}
		// The payload drops the first ten bytes and the last byte of the frame; for example, a
		// 20-byte frame yields indexes 10 to 18, which is nine bytes.
		byte[] realResult = Arrays.copyOfRange(result, 10, result.length - 1);
		L.d("rawData", "realResult[0] = " + realResult[0]);
		
		// 最后一个功能数据的结束位置
		int i = 0;
		if ((realResult[0] & 0xFF) == 0xB5) {
			// Records start at index 2, each laid out as d2, d1, length, data. Example: B5 xx 15
			// 02 01 01 gives d2=0x15, d1=0x02, len=1, data={01}, i=5, and the next record starts at
			// pos 8.
			for (int pos = 4; pos < realResult.length - 1; pos = i + 3) {
				byte d2 = realResult[pos - 2];
				byte d1 = realResult[pos - 1];
				L.d("rawData", "d2 = " + d2);
				L.d("rawData", "d1 = " + d1);
				int len = realResult[pos] & 0xFF;
				// A record whose declared length runs past the payload end stops parsing, so a
				// truncated record and everything after it are ignored.
				if (pos + len >= realResult.length) {
					break;
				}
				byte[] data = new byte[len];
				
				for (int j = 0; j < len; j++) {
					data[j] = realResult[pos + j + 1];
				}
				
				setFuncEnable(d1, d2, data, cmdB5);
				
				// i marks the last data byte of this record, so the next key pair starts at i + 1
				// and its length byte is at i + 3.
				i = pos + len;
			}
		}
		
		// Counts the bytes after the last record's data: with a 10-byte payload and i = 5 that is
		// 4, so leftNum becomes 4 and zNum is payload byte 7. With no records, i is 0 and the
		// count is length - 1.
		int left = realResult.length - (i + 1);

		L.d("rawData", "cmdB5.leftNum = " + left);
		
		if (left >= 3) {
			cmdB5.leftNum = left;
			cmdB5.zNum = realResult[realResult.length - 3];
		} else {
			cmdB5.zNum = 0;
		}
		
		L.d("rawData", "cmdB5.zNum = " + cmdB5.zNum);
		
		return cmdB5;
	}
	
	@Override
	public DeviceBean getDeviceBean(byte[] result)
	{
		L.d("rawData", "result = " + printHexString(result));
		// Passes null, so every call parses into a fresh instance instead of this one.
		return getB5DeviceBean(result, null);
	}
	
	/**
	 * Keys arrive as signed bytes, but every case is below 0x80, so they compare directly. Only
	 * the d1 groups 0x00 and 0x02 are handled; other groups and unknown d2 values change nothing,
	 * and only data[0] is read except in the 0x25 range record.
	 */
	private void setFuncEnable(byte d1, byte d2, byte[] data, CmdB5 cmdB5) {
		L.i("JOHNDOEB5", "d1 = " + Integer.toHexString(d1) + "  d2 = " + Integer.toHexString(d2) + "  data = " + Arrays.toString(data));
		// A zero-length record carries no value and is skipped, so data[0] is read only when it
		// exists.
		if (data.length == 0) {
			return;
		}
		if (d1 == 0x00) {
			switch (d2) {
			
			case 0x09: // 上下扫风
				cmdB5.hasVerticalWind = (data[0] == 0x01);
				break;
			case 0x0A: // 左右扫风
				cmdB5.hasHorizontalWind = (data[0] == 0x01);
				break;
			
			case 0x15: // 湿度传感器
				// In this group, humidity and no-wind-feel accept any nonzero value, while the
				// other keys need exactly 0x01.
				cmdB5.hasIndoorHumidity = (data[0] != 0x00);
				break;
				
			case 0x18: // 无风感
				cmdB5.hasNoWindFeel = (data[0] != 0x00);
				break;
				
			case 0x30: // 智能眼
				cmdB5.hasSmartEye = (data[0] == 0x01);
				break;
				
			case 0x39: // 自清洁 0x39
				cmdB5.hasSelfClean = (data[0] == 0x01);
				break;
				
			case 0x32: // 有人吹风
				cmdB5.hasBlowingPeople = (data[0] == 0x01);
				break;
			case 0x33: // 避开人吹风
				cmdB5.hasAvoidPeople = (data[0] == 0x01);
				break;
				
			case 0x42: // 一键无风感 0x42
				cmdB5.hasOneKeyNoWindOnMe = (data[0] == 0x01);
				break;
			case 0x43: // 微风
				cmdB5.hasBreeze = (data[0] == 0x01);
				break;
			}
			
		} else if (d1 == 0x02) {
			switch (d2) {
			case 0x10: // 无风
				cmdB5.hasNoWindSpeed = (data[0] == 0x01);
				// hasWindSpeed keeps the raw value, while hasNoWindSpeed is true only for 0x01.
				cmdB5.hasWindSpeed = data[0];
				break;
			case 0x1F: // 自干燥
				// Values 1, 2 and 3 enable auto, both or manual self-drying, 0 disables both, and
				// any other value leaves the flags unchanged.
				switch (data[0]) {
				case 0x01:
					cmdB5.hasAutoClearHumidity = true;
					cmdB5.hasHandClearHumidity = false;
					break;
					
				case 0x02:
					cmdB5.hasAutoClearHumidity = true;
					cmdB5.hasHandClearHumidity = true;
					break;
				case 0x03:
					cmdB5.hasAutoClearHumidity = false;
					cmdB5.hasHandClearHumidity = true;
					break;
				case 0x00:
					cmdB5.hasAutoClearHumidity = false;
					cmdB5.hasHandClearHumidity = false;
					break;
				}
				break;
			case 0x24: // 灯光类型
				cmdB5.lightType = data[0];
				break;
				
			case 0x2C: // 蜂鸣器
				cmdB5.hasBuzzer = (data[0] != 0x00);
				break;
				
			case 0x19: // 电辅热
				cmdB5.dianfure = (data[0] == 0x01);
				break;
				
			case 0x22: // 温标转换
				// The flag is true for 0x00, so any nonzero value marks the temperature unit as
				// not switchable.
				cmdB5.unitChangeable = (data[0] == 0x00);
				L.d("rawData", "dealing unitChangeable = " + cmdB5.unitChangeable);
				break;
				
			case 0x12: // Eco
				// A value of 0x01 sets eco and 0x02 sets special_eco; any other value clears both.
				cmdB5.eco = (data[0] == 0x01);
				cmdB5.special_eco = (data[0] == 0x02);
				L.d("rawData", "eco = " + cmdB5.eco);
				break;
				
			case 0x13: // 8度热
				cmdB5.eightHot = (data[0] == 0x01);
				L.d("rawData", "eightHot = " + cmdB5.eightHot);
				break;
			
			case 0x14: // 制冷 制热
				byte type = data[0];
				// The raw code is kept for getDeviceType and lines up with the unit-type constants
				// COLD_AC (0) through COLD_AC_SUB_COLD (5); unknown codes fall back to the same
				// flags as 0.
				cmdB5.hotcold = type;
                switch (type) {
                case 0:
                	cmdB5.hot = false;
    				cmdB5.cool = true;
    				cmdB5.dry = true;
    				cmdB5.auto = true;
    				break;
                case 1:
                	cmdB5.cool = true;
    				cmdB5.hot = true;
    				cmdB5.dry = true;
    				cmdB5.auto = true;
    				break;
                case 2:
                	cmdB5.cool = false;
    				cmdB5.dry = false;
    				cmdB5.hot = true;
    				cmdB5.auto = true;
    				break;
                case 3:
                	cmdB5.cool = true;
    				cmdB5.dry = false;
    				cmdB5.hot = false;
    				cmdB5.auto = false;
    				break;
                case 4:
                	cmdB5.cool = true;
    				cmdB5.dry = false;
    				cmdB5.hot = true;
    				cmdB5.auto = false;
    				// wind is assigned only for codes 4 and 5, so for the other codes it keeps its
    				// earlier value.
    				cmdB5.wind = true;
    				break;
                case 5:
                	cmdB5.cool = true;
    				cmdB5.dry = true;
    				cmdB5.hot = false;
    				cmdB5.auto = false;
    				cmdB5.wind = true;
    				break;
                default:
                	cmdB5.hot = false;
    				cmdB5.cool = true;
    				cmdB5.dry = true;
    				cmdB5.auto = true;
    				break;
                }
				
				L.d("rawData", "cool = " + cmdB5.cool + " hot = " + cmdB5.hot + "  dry = " + cmdB5.dry);
				break;
				
			case 0x15: // 上下 左右扫风
				// 0 is vertical only, 1 is both, 2 is neither and 3 is horizontal only; other
				// values leave both flags as they were.
				switch (data[0]) {
				case 0:// 上下
					cmdB5.leftrightFan = false;
					cmdB5.updownFan = true;
					break;
				case 1:// 上下 左右
					cmdB5.leftrightFan = true;
					cmdB5.updownFan = true;
					break;
				case 2:// 均不扫
					cmdB5.leftrightFan = false;
					cmdB5.updownFan = false;
					break;
				case 3:// 左右
					cmdB5.leftrightFan = true;
					cmdB5.updownFan = false;
					break;
				default:
					break;
				}
				L.d("rawData", "leftright = " + cmdB5.leftrightFan);
				break;
				
			case 0x17: // nest check
				// 1 and 2 mean the check is available, 3 means only that a change is needed, 4
				// means both and 0 neither; other values change nothing.
				switch (data[0]) {
				case 1:
				case 2:
					cmdB5.nestCheck = true;
					cmdB5.nestNeedChange = false;
					break;
				case 3:
					cmdB5.nestCheck = false;
					cmdB5.nestNeedChange = true;
					break; 
				case 4:
					cmdB5.nestCheck = true;
					cmdB5.nestNeedChange = true;
					break;
				case 0:
					cmdB5.nestCheck = false;
					cmdB5.nestNeedChange = false;
					break;

				default:
					break;
				}
				L.d("rawData", "nest = " + cmdB5.nestCheck);
				break;

			case 0x16: // power cal
				// 0 and 1 clear both flags, 2 enables statistics only, and 3 adds the setting
				// option.
				switch (data[0]) {
				case 1:
				case 0:
					cmdB5.powerCal = false;
					cmdB5.powerCalSetting = false;
					break;
				case 2:
					cmdB5.powerCal = true;
					cmdB5.powerCalSetting = false;
					break;
				case 3:
					cmdB5.powerCal = true;
					cmdB5.powerCalSetting = true;
					break;

				default:
					break;
				}
				L.d("rawData", "powerCal = " + cmdB5.powerCal + "powerCalSetting = " + cmdB5.powerCalSetting);
				break;
			case 0x25: // 控制范围
				// Six bytes are required: the cool, auto and hot lower and upper limits in that
				// order, each stored doubled, so 34 and 60 become 17 and 30 degrees through
				// integer division.
				if (data.length < 6) {
					break;
				}
				cmdB5.cool_adjust_down_temp = data[0]/2;
				cmdB5.cool_adjust_up_temp = data[1]/2;
				cmdB5.auto_adjust_down_temp = data[2]/2;
				cmdB5.auto_adjust_up_temp = data[3]/2;
				cmdB5.hot_adjust_down_temp = data[4]/2;
				cmdB5.hot_adjust_up_temp = data[5]/2;
				// When a seventh byte is present, its nonzero value sets isHavePoint.
				if (data.length > 6) {
					cmdB5.isHavePoint = (data[6] != 0);
				} else {
					cmdB5.isHavePoint = (data[2] != 0);
				}
				break;

			case 0x1A: // 强制制冷 制热
				// 0 means forced cooling only, 1 both, 2 neither and 3 forced heating only; other
				// values leave the flags unchanged.
				switch (data[0]) {
				case 0:
					cmdB5.strongHot = false;
					cmdB5.strongCool = true;
					break;
				case 1:
					cmdB5.strongHot = true;
					cmdB5.strongCool = true;
					break;
				case 2:
					cmdB5.strongHot = false;
					cmdB5.strongCool = false;
					break;
				case 3:
					cmdB5.strongHot = true;
					cmdB5.strongCool = false;
				default:
					break;
				}
				break;
			case 0x32: // 双聆听 0x32
				// The same keys 0x32 and 0x33 under d1 0x00 set the blowing and avoid-people flags
				// instead, so the group decides the meaning.
				cmdB5.isTwins = (data[0] == 0x01);
				break;
			case 0x33: // 四边八方 0x33
				cmdB5.isFourDirection = (data[0] == 0x01);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public String toString() {
		// Prints hasNoWindFeel, hasBlowingPeople and hasAvoidPeople under the labels
		// isNoWindFeelOn, isBlowingPeopleOn and isAvoidPeopleOn, so log output does not match the
		// field names.
		return "CmdB5{" +
				"power=" + power +
				", mode=" + mode +
				", temperature=" + temperature +
				", windSpeed=" + windSpeed +
				", airCheck=" + airCheck +
				", indoor_temperature=" + indoor_temperature +
				", turbo=" + turbo +
				", outdoor_temperature=" + outdoor_temperature +
				", updownFan=" + updownFan +
				", unitChangeable=" + unitChangeable +
				", eco=" + eco +
				", special_eco=" + special_eco +
				", leftrightFan=" + leftrightFan +
				", eightHot=" + eightHot +
				", cool=" + cool +
				", hot=" + hot +
				", dry=" + dry +
				", auto=" + auto +
				", wind=" + wind +
				", mutilTemp=" + mutilTemp +
				", hotcold=" + hotcold +
				", powerCal=" + powerCal +
				", powerCalSetting=" + powerCalSetting +
				", selfcheck=" + selfcheck +
				", nestCheck=" + nestCheck +
				", nestNeedChange=" + nestNeedChange +
				", dishui=" + dishui +
				", dianfure=" + dianfure +
				", strongCool=" + strongCool +
				", strongHot=" + strongHot +
				", isNoWindFeelOn=" + hasNoWindFeel +
				", hasNoWindSpeed=" + hasNoWindSpeed +
				", hasAutoClearHumidity=" + hasAutoClearHumidity +
				", hasHandClearHumidity=" + hasHandClearHumidity +
				", cool_adjust_up_temp=" + cool_adjust_up_temp +
				", cool_adjust_down_temp=" + cool_adjust_down_temp +
				", auto_adjust_up_temp=" + auto_adjust_up_temp +
				", auto_adjust_down_temp=" + auto_adjust_down_temp +
				", hot_adjust_up_temp=" + hot_adjust_up_temp +
				", hot_adjust_down_temp=" + hot_adjust_down_temp +
				", isHavePoint=" + isHavePoint +
				", zNum=" + zNum +
				", leftNum=" + leftNum +
				", isBlowingPeopleOn=" + hasBlowingPeople +
				", isAvoidPeopleOn=" + hasAvoidPeople +
				", lightType=" + lightType +
				", hasWindSpeed=" + hasWindSpeed +
				'}';
	}
	// 整机类型
	public static final int COLD_AC = 0x00;
	public static final int COLD_HOT_AC = 0x01;
	public static final int HOT_AC = 0x02;
	public static final int COLD_AC_SUB = 0x03;
	public static final int COLD_AC_SUB_COLD_HOT = 0x04;
	public static final int COLD_AC_SUB_COLD = 0x05;
	 /**
	  * Raw code from the 0x14 record, 0 until one is parsed; compare it with the unit-type
	  * constants above.
	  */
	 public int hotcold;
	 public byte hasWindSpeed;

	public int getDeviceType() {
		return hotcold;
	}
}
