package com.melrevo.mibody.DataSource;

import java.util.ArrayList;

/**
 * Interface for handling new sphygmomanometer data
 */
public interface ISphygmomanometerDataHandler
{
    /**
     * Receives a whole batch of blood pressure records in one call.
     */
    void onNewData(ArrayList<SphygmomanometerData> spmDataList);
}
