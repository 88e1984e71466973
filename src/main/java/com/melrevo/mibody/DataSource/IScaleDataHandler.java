package com.melrevo.mibody.DataSource;

import java.util.ArrayList;

/**
 * Interface for handling new scale data
 */
public interface IScaleDataHandler
{
    /**
     * Receives a whole batch of scale measurements in one call.
     */
    void onNewData(ArrayList<ScaleData> scaleDataList);
}
