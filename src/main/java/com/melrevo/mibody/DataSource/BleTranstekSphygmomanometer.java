/*
 * Decodes blood-pressure records that arrive as GATT indications from a two-user cuff, and
 * collects them into batches. Once the base class has handled discovery, onServicesDiscovered
 * finds the data service, registers its write characteristic and turns on indications for the
 * measurement and upload-information characteristics. Each measurement packet is parsed into a
 * SphygmomanometerData and appended to recordList_m, and the record timeout is restarted. When
 * sendCurrentResults runs, the batch is handed to notifyRecordsReceived and a fresh list is
 * started.
 */
package com.melrevo.mibody.DataSource;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;

import java.util.ArrayList;
import java.util.UUID;

import org.joda.time.DateTime;

public class BleTranstekSphygmomanometer extends BleTranstekDevice
{
    public static final String[] deviceNames = {"10146", "808A0" };

    //================================================================================================
    // Member variables
    //================================================================================================

    // List of new records received
    private ArrayList<SphygmomanometerData> recordList_m = new ArrayList< >();

    // Conversion factor
    private final static double mmHg2kPa_m = 7.500616851;

    // GATT characteristics of interest
    private BluetoothGattCharacteristic uploadInformationCharacteristic_m;
    /**
     * Packets are matched against this field with ==, so only the exact characteristic object
     * obtained during service discovery is parsed as a measurement.
     */
    private BluetoothGattCharacteristic newMeasurementCharacteristic_m;

    //================================================================================================
    // Construction
    //================================================================================================

    public BleTranstekSphygmomanometer(BluetoothDevice device,
                                       String serialNumber,
                                       String pairingCode,
                                       ProfileSetupData userSettings,
                                       int numSupportedUsers,
                                       String descriptor)
    {
        super(device,
                DeviceType.Sphymomanometer,
                serialNumber,
                pairingCode,
                userSettings,
                numSupportedUsers,
                descriptor);
    }

    //================================================================================================
    // Overridden methods
    //================================================================================================

    @Override
    public boolean onServicesDiscovered(BluetoothGatt gatt)
    {
        boolean servicesDiscovered = false;

        // The data service must be present. When it is missing, the short-circuit && means
        // super.onServicesDiscovered is never called and false is returned.
        BluetoothGattService dataService =
                gatt.getService(UUID.fromString("00007889-0000-1000-8000-00805f9b34fb"));

        if (dataService != null && super.onServicesDiscovered(gatt))
        {
            setWriteCharacteristic(
                    dataService.getCharacteristic(
                            UUID.fromString("00008a81-0000-1000-8000-00805f9b34fb")));

            uploadInformationCharacteristic_m =
                    dataService.getCharacteristic(
                            UUID.fromString("00008a82-0000-1000-8000-00805f9b34fb"));

            newMeasurementCharacteristic_m =
                    dataService.getCharacteristic(
                            UUID.fromString("00008a91-0000-1000-8000-00805f9b34fb"));

            enableNotificationsForCharacterisic(newMeasurementCharacteristic_m,
                    BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);

            enableNotificationsForCharacterisic(uploadInformationCharacteristic_m,
                    BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);

            servicesDiscovered = true;
        }

        return servicesDiscovered;
    }

    @Override
    protected void onUploadDataPacketReceived(BluetoothGattCharacteristic characteristic)
    {
        // Only measurement packets are parsed here; a packet from any other characteristic,
        // including upload information, has no effect in this method.
        if (characteristic == newMeasurementCharacteristic_m)
        {
            byte[] recordBytes = characteristic.getValue();

            // The fixed part is seven bytes: one flags byte and three two-byte pressure values
            // (systolic, diastolic, mean arterial). Shorter packets are dropped.
            if (recordBytes == null || recordBytes.length < 7)
            {
                logMessage("Record too short", true);
                return;
            }

            byte flags = recordBytes[0];

            // Decode blood pressure
            byte[] systolicPressureBytes = new byte[] {recordBytes[1], recordBytes[2]};
            byte[] diastolicPressureBytes = new byte[] {recordBytes[3], recordBytes[4]};
            byte[] meanArterialPressureBytes = new byte[] {recordBytes[5], recordBytes[6]};

            // bytePtr_lm marks where the optional fields begin and moves past each one present, so
            // the pulse sits at offset 7 without a timestamp and at 11 with one.
            int bytePtr_lm = 7;

            double systolicPressureRaw_lm = sfloatBytestoFloat(systolicPressureBytes);
            double diastolicPressureRaw_lm = sfloatBytestoFloat(diastolicPressureBytes);

            // Each raw pressure is divided by 7.500616851, the number of mmHg in one kPa; a raw
            // 120 becomes about 16.0.
            double systolicPressure_lm = systolicPressureRaw_lm / mmHg2kPa_m;

            double diastolicPressure_lm = diastolicPressureRaw_lm / mmHg2kPa_m;

            // Get timestamp from the record
            DateTime timestamp_lm;

            // Flag bit 0x02 marks a timestamp; when it is clear, the reading is stamped with the
            // phone's current time instead of being rejected.
            if ((byte)(flags & 0x02) == 0x00)
            {
                logMessage("No timestamp present in record", true);
                timestamp_lm = DateTime.now();
            }
            else
            {
                // bytesToDateTime reads from offset 7, and this check reserves four bytes there,
                // so a packet with the timestamp flag needs at least 11 bytes.
                if (recordBytes.length < bytePtr_lm + 4)
                {
                    logMessage("Record too short for timestamp", true);
                    // Returning here discards the whole record, already-decoded pressures
                    // included, and skips the timeout kick; the pulse check below does the same.
                    return;
                }

                timestamp_lm = bytesToDateTime(recordBytes, bytePtr_lm);
                bytePtr_lm += 4;
            }

            // Check if the pulse has been reported
            double pulse_lm = 0.0;
            // Flag bit 0x04 marks a two-byte pulse at bytePtr_lm. With flags 0x06 it occupies
            // offsets 11-12 and needs 13 bytes; with 0x04 alone it is at 7-8 and needs 9. If the
            // flag is clear, pulse_lm stays 0.0.
            if ((byte)(flags & 0x04) == 0x00)
            {
                logMessage("No pulse in record", true);
            }
            else
            {
                if (recordBytes.length < bytePtr_lm + 2)
                {
                    logMessage("Record too short for pulse", true);
                    return;
                }

                // Get pulse data
                byte[] pulseBytes = new byte[] {recordBytes[bytePtr_lm], recordBytes[bytePtr_lm + 1]};

                pulse_lm = sfloatBytestoFloat(pulseBytes);
            }

            // Report received record as string message
            logMessage("New record: "
                      + "time stamp=" + timestamp_lm.toString()
                      + ", heart rate=" + pulse_lm
                      + ", blood pressure="
                      + systolicPressure_lm + "/" + diastolicPressure_lm
                      + " (" + systolicPressureRaw_lm + "/" + diastolicPressureRaw_lm + ")", false);

            // Add new record to the list
            recordList_m.add(new SphygmomanometerData(getUserNumber(),
                    timestamp_lm,
                    pulse_lm,
                    systolicPressure_lm,
                    diastolicPressure_lm));

            // Kick the timeout
            kickRecordTimeout();
        }
    }

    @Override
    protected void sendCurrentResults()
    {
        // Nothing is sent when no record has arrived since the last batch.
        if (!recordList_m.isEmpty())
        {
            logMessage("Records complete: " + recordList_m.size() + " records received", false);

            // Send the list of new records to the handler
            notifyRecordsReceived(recordList_m);

            // A new list replaces the old one instead of clearing it, so later records never empty
            // or extend the list already passed to notifyRecordsReceived.
            recordList_m = new ArrayList<>();
        }
    }

    //================================================================================================
    // Public methods
    //================================================================================================

    @Override
    public int getNumSupportedUsers()
    {
        // Always two, whatever numSupportedUsers was passed to the constructor.
        return 2;
    }
}
