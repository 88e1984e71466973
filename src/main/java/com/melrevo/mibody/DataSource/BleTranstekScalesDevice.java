/*
 * Connects to a scale's service, sets up its write and indication characteristics, and turns
 * weight and body-composition packets into ScaleData records. A new-measurement packet adds a
 * record whose composition fields are -1.0, and an append packet rewrites the latest record with
 * fat, water and muscle values. Each packet restarts the base class's records timer. When it
 * fires, sendCurrentResults passes the gathered list on and starts an empty one.
 */
package com.melrevo.mibody.DataSource;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;
import com.melrevo.mibody.Utils.DateTimeUtils;
import com.melrevo.mibody.Utils.FileLog;
import com.melrevo.mibody.Utils.TextUtils;

import java.util.ArrayList;
import java.util.UUID;

import org.joda.time.DateTime;

public abstract class BleTranstekScalesDevice extends BleTranstekDevice {

    ////////////////////////////////////////////////////////////////////////////
    // device characteristics

    private BluetoothGattCharacteristic uploadInformationCharacteristic_m;
    /**
     * These references are compared by identity in onUploadDataPacketReceived to decide how a
     * packet is parsed.
     */
    private BluetoothGattCharacteristic newMeasurementCharacteristic_m;
    private BluetoothGattCharacteristic appendMeasurementCharacteristic_m;

    // list of recorded data
    private ArrayList<ScaleData> recordList_m = new ArrayList<ScaleData>();

    public BleTranstekScalesDevice(BluetoothDevice device, final String deviceName, final String identifier, ProfileSetupData data, int manufacturerId, String maskSerialNumber){
        super(device, DeviceType.Scales, deviceName, identifier, data, manufacturerId, maskSerialNumber);
    }

    @Override
    public boolean onServicesDiscovered(BluetoothGatt gatt) {
        // get the scale service
        BluetoothGattService service = gatt.getService(UUID.fromString("00007882-0000-1000-8000-00805f9b34fb"));
        // A device without this service is rejected before the base discovery runs, and the base
        // discovery must succeed before any characteristic is looked up.
        if (service == null)
            return false;

        if (!super.onServicesDiscovered(gatt))
            return false;

        // write characteristic at 8a81
        setWriteCharacteristic(service.getCharacteristic(UUID.fromString("00008a81-0000-1000-8000-00805f9b34fb")));

        // upload information characteristic
        uploadInformationCharacteristic_m = service.getCharacteristic(UUID.fromString("00008a82-0000-1000-8000-00805f9b34fb"));

        // get the characteristic where the scale notifies us of new measurements
        newMeasurementCharacteristic_m = service.getCharacteristic(UUID.fromString("00008a21-0000-1000-8000-00805f9b34fb"));

        // get the characteristic where the scale notifies us of data appended to a previous measurement
        appendMeasurementCharacteristic_m = service.getCharacteristic(UUID.fromString("00008a22-0000-1000-8000-00805f9b34fb"));

        // enable the notifications
        enableNotificationsForCharacterisic(appendMeasurementCharacteristic_m, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        enableNotificationsForCharacterisic(newMeasurementCharacteristic_m, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        enableNotificationsForCharacterisic(uploadInformationCharacteristic_m, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);

        return true;
    }

    @Override
    protected void onUploadDataPacketReceived(BluetoothGattCharacteristic characteristic) {
        // Packets from any characteristic other than the two checked below are ignored.
        byte[] data = characteristic.getValue();

        if (characteristic == newMeasurementCharacteristic_m) {

            logMessage("************************ New measurement characteristic report ***************************", false);

            // new weight
            double weight = byte2Float(new byte[]{data[1], data[2], data[3], data[4]});

            // work out the date/time
            DateTime timeStamp;
            // Bit 0 of the flags byte marks a timestamp at bytes 5 to 8; without it, the time of
            // arrival is used.
            if ((data[0] & 0x01) == 0x00) {
                // no timeStamp
                logMessage("No timestamp present in weight data", true);
                FileLog.log("BleTranstekScalesDevice", "onUploadDataPacketReceived", "No timestamp present in weight data", null);
                timeStamp = DateTime.now();
            } else {
                timeStamp = bytesToDateTime(data, 5);

                // validate date
                if (DateTimeUtils.isDateTimeSuspicious(timeStamp)){
                    FileLog.log("BleTranstekScalesDevice", "onUploadDataPacketReceived", "Odd date - " + TextUtils.bytesToString(data, 0, data.length), timeStamp);
                }

            }

            logMessage("New record: " + timeStamp.toString() + " weight=" + Double.toString(weight), false);

            // add record
            recordList_m.add(new ScaleData(getUserNumber(), timeStamp, weight, -1.0, -1.0, -1.0,
                    -1.0, -1.0, -1.0));

            // restart the records complete timeout
            kickRecordTimeout();

        }
        // if there is a body composition measurement characteristic element, parse it as follows.
        else if (characteristic == appendMeasurementCharacteristic_m) {

            logMessage("******************** Append measurement characteristic report *******************************", false);

            byte flags = data[0];

            // weight (kg)
            byte[] weightArray = new byte[]{data[1], data[2], data[3], data[4]};
            // The offset starts after the flags and weight bytes, one further when bit 0 is set,
            // and bit 1 skips two more. For example, flags 0x0D put body fat at bytes 6 to 7 and
            // water at bytes 8 to 9, while muscle stays 0.0.
            int offset = (byte) (flags & (byte) 0x01) == 1 ? 6 : 5;

            if ((byte) (flags & (byte) 0x02) == 2) {
                // skip time stamp
                offset += 2;
            }

            double bodyFatPercentage = 0.0;
            if ((byte) (flags & (byte) 0x04) == 4) {
                // extract body fat %
                bodyFatPercentage = sfloatBytestoFloat(new byte[]{data[offset], data[offset + 1]});
                offset += 2;
            }

            double totalBodyWaterpercentage = 0.0;
            if ((byte) (flags & (byte) 0x08) == 8) {
                // extract total body water %
                totalBodyWaterpercentage = sfloatBytestoFloat(new byte[]{data[offset], data[offset + 1]});
                offset += 2;
            }

            if ((byte) (flags & (byte) 0x10) == 0x10) {
                // skip visceral fat level
                offset += 2;
            }

            double muscleMassPercentage = 0.0;
            if ((byte) (flags & (byte) 0x20) == 0x20) {
                // extract muscle mass %
                muscleMassPercentage = sfloatBytestoFloat(new byte[]{data[offset], data[offset + 1]});
            }

            // Only the latest record is amended: its time, weight, bmi, bone mass and bmr are
            // kept, and fat, water and muscle are replaced, with 0.0 for any field the flags left
            // out.
            if (recordList_m.size() > 0) {

                // update the latest record with the body composition information
                logMessage("Amending record: body fat=" + Double.toString(bodyFatPercentage) + ", body water=" + Double.toString(totalBodyWaterpercentage) + ", muscle mass=" + Double.toString(muscleMassPercentage), false);
                ScaleData latestRecord = recordList_m.get(recordList_m.size() - 1);

                // build the amended record
                ScaleData amendedRecord = new ScaleData(getUserNumber(), latestRecord.timeStamp, latestRecord.weight, latestRecord.bmi, bodyFatPercentage, totalBodyWaterpercentage,
                        muscleMassPercentage, latestRecord.boneMass, latestRecord.bmr);

                // update the record list
                recordList_m.set(recordList_m.size() - 1, amendedRecord);

            } else {
                // With no earlier record, the composition data is logged and dropped.
                logMessage("Amended measurement received without the original measurement data", true);
            }

            // restart the records complete timeout
            kickRecordTimeout();
        }
    }

    @Override
    protected void sendCurrentResults() {
        if (!recordList_m.isEmpty()) {

            logMessage("Records complete: " + Integer.toString(recordList_m.size()) + " records received", false);

            notifyRecordsReceived(recordList_m);

            // clear the record list
            recordList_m = new ArrayList<ScaleData>();
        }
    }

    @Override
    public int getNumSupportedUsers() {
        return 4;
    }
}
