/*
 * Builds a B1 query that asks for each property a CmdB5 capability bean reports. The constructor
 * fills mList with an (id, type) byte pair per set flag. toBytes emits 0xB1, the pair count, the
 * pairs and a CRC, wrapped by addHead with 0xAC.
 */
package com.branoro.api.command;

import com.branoro.bean.command.CmdB5;

import java.util.ArrayList;
import java.util.List;

public class DataBodyDevB1 extends DataBodyQueryB1 {

    List<Byte> mList;
    CmdB5 mB5;

    public DataBodyDevB1(CmdB5 cmdB5) {
        mB5 = cmdB5;
        // The inherited type field must be 0xB1 or toBytes returns null.
        type = 0xB1;
        initData();
    }

    /**
     * A null bean leaves the list empty, giving the frame B1 00 crc.
     */
    private void initData() {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        if (mB5 != null) {
            if (mB5.hasBlowingPeople) {
                mList.add((byte) 0x32);
                mList.add((byte) 0x00);
            }
            if (mB5.hasAvoidPeople) {
                mList.add((byte) 0x33);
                mList.add((byte) 0x00);
            }
            if (mB5.hasSelfClean) {
                mList.add((byte) 0x39);
                mList.add((byte) 0x00);
            }
            if (mB5.hasOneKeyNoWindOnMe) {
                mList.add((byte) 0x42);
                mList.add((byte) 0x00);
            }
            if (mB5.hasBreeze) {
                mList.add((byte) 0x43);
                mList.add((byte) 0x00);
            }
            if (mB5.hasSmartEye) {
                mList.add((byte) 0x30);
                mList.add((byte) 0x00);
            }
            if (mB5.hasBuzzer) {
                mList.add((byte) 0x2C);
                mList.add((byte) 0x02);
            }
            if (mB5.hasIndoorHumidity) {
                mList.add((byte) 0x15);
                mList.add((byte) 0x00);
            }
            if (mB5.hasVerticalWind) {
                mList.add((byte) 0x09);
                mList.add((byte) 0x00);
            }
            if (mB5.hasHorizontalWind) {
                mList.add((byte) 0x0A);
                mList.add((byte) 0x00);
            }
            if (mB5.isTwins) {
                mList.add((byte) 0x31);
                mList.add((byte) 0x02);
            }
            // Id 0x30 is also added for smart eye; the type byte, 0x00 or 0x02, tells the two
            // apart.
            if (mB5.isFourDirection) {
                mList.add((byte) 0x30);
                mList.add((byte) 0x02);
            }
        }

    }

    @Override
    public byte[] toBytes() {
        if ((type == 0xB1) && mList != null) {
            // Size is the list plus the type, count and CRC bytes; two flags give 4 list bytes, 7
            // bytes in all, and a count of 2.
            byte[] bytes = new byte[mList.size() + 3];
            bytes[0] = (byte) 0xB1;
            bytes[1] = (byte) (mList.size() / 2);
            for (int i = 0; i < mList.size(); i++) {
                bytes[i + 2] = mList.get(i);
            }
            int crc = getCRC(bytes, bytes.length - 1);
            bytes[bytes.length - 1] = (byte) crc;
            return addHead(bytes, (byte) 0xAC , true);
        }
        return null;
    }
}
