/*
 * Saves a user's length, mass and pressure units to a private file as three integer indices joined
 * by underscores. A TimestampFileHandler tracks whether they changed since the flag was last
 * cleared. Metrics turns each unit into its index on save and back on load. The constructor writes
 * default units when nothing can be loaded and then clears the flag, while SaveMeasurementUnits
 * sets it, so within this class only a save turns the flag on.
 */
package com.melrevo.mibody.DataStore.FileHandlers;

import android.content.Context;
import android.util.Log;

import com.melrevo.mibody.DataStore.UserData.MeasurementUnits;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.System.Units;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This class is used to handle the serialisation of measurement units. The data is converted to an int representing enumerated values which can be stored in the file.
 */
public class UnitsFileHandler {

    private Context context_m;

    private String measurementUnitsFile_m;
    private TimestampFileHandler timestampHandler_m;

    // Indices for the params being stored
    private final int lengthIndex_c = 0;
    private final int massIndex_c = 1;
    private final int pressureIndex_c = 2;

    public UnitsFileHandler(String userID, Context context) {
        context_m = context;

        String savePrefix = userID;
        measurementUnitsFile_m = String.format("%s_measurementUnits.txt", savePrefix);
        // The timestamp file is named after the same user, for example "u1_unitsTimestamp.txt".
        timestampHandler_m = new TimestampFileHandler(context_m, savePrefix, "unitsTimestamp.txt");

        // Null covers both a missing file and a record that fails to parse, so a damaged file is
        // replaced with defaults.
        if (GetMeasurementUnits() == null) {
            MeasurementUnits units = new MeasurementUnits();
            units.UnitsLength = Units.Length.Centimeters;
            units.UnitsMass = Units.Mass.Kilograms;
            units.UnitsPressure = Units.Pressure.mmHg;
            SaveMeasurementUnits(units);
            // This must come after the save, which sets the flag, so the defaults are not reported
            // as a user change.
            clearModified();
        }
    }

    public void SaveMeasurementUnits(MeasurementUnits units) {
        if (units == null) {
            return;
        }

        int lengthIndex = Metrics.getLengthUnitIndexForUnit(units.UnitsLength);
        int massIndex = Metrics.getMassUnitIndexForUnit(units.UnitsMass);
        int pressureIndex = Metrics.getPressureUnitIndexForUnit(units.UnitsPressure);

        // For example indices 0, 1 and 2 are written as "0_1_2".
        String data = String.format("%d_%d_%d", lengthIndex, massIndex, pressureIndex);

        try {
            FileOutputStream outputStream = context_m.openFileOutput(measurementUnitsFile_m, Context.MODE_PRIVATE);
            outputStream.write(data.getBytes());
            outputStream.close();
        }
        catch (FileNotFoundException ex) {
            Log.e("Error", "Error saving measurement data, file not found");
        }
        catch (IOException ex) {
            Log.e("Error", "Error saving measurement data, error writing to file");
        }

        // Mark the units data as modified.
        timestampHandler_m.setIsModified(true);
    }

    public MeasurementUnits GetMeasurementUnits() {
        try {
            InputStream inputStream = context_m.openFileInput(measurementUnitsFile_m);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();

                String receiveString = "";
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }
                inputStream.close();

                String unitsData = stringBuilder.toString();

                // A record with fewer than three tokens throws ArrayIndexOutOfBoundsException, and
                // an empty one makes parseInt fail on ""; both are caught below and lead to null.
                String[] tokens = unitsData.split("_");
                int lengthToken = Integer.parseInt(tokens[lengthIndex_c]);
                int massToken = Integer.parseInt(tokens[massIndex_c]);
                int pressureToken = Integer.parseInt(tokens[pressureIndex_c]);

                MeasurementUnits measurementUnits = new MeasurementUnits();
                measurementUnits.UnitsLength = Metrics.getLengthFromToken(lengthToken);
                measurementUnits.UnitsMass = Metrics.getMassFromToken(massToken);
                measurementUnits.UnitsPressure = Metrics.getPressureFromToken(pressureToken);

                return measurementUnits;
            }
        } catch (FileNotFoundException e) {
            Log.e("TimestampFile", "Error reading profile picture timestamp");
        } catch (IOException ex) {
            Log.e("TimestampFile", "Error reading profile picture timestamp");
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex2) {
            Log.e("TimestampFile", "Error parsing unit data");
        }

        return null;
    }

    public boolean isModified() {
        return timestampHandler_m.isModified();
    }

    // Clears the flag in the timestamp file handler which is used to indicate that the units data has been modified.
    public void clearModified() {
        // This rewrites the timestamp file with the flag false and keeps its stored time.
        timestampHandler_m.setIsModified(false);
    }
}
