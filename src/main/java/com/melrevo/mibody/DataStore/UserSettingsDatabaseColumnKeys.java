/*
 * Zero-based column positions for SELECT * rows of the icon and goal tables; each must match the
 * column order in that table's CREATE TABLE, where Id is 0 and UserId is 1.
 */
package com.melrevo.mibody.DataStore;

public class UserSettingsDatabaseColumnKeys
{
    public static final int IconsDbKeyMajor = 2;
    public static final int IconsDbKeyMinor = 3;
    public static final int IconsDbKeyPageIndex = 4;
    public static final int IconsDbKeyDockIndex = 5;

    public static final int GoalsDbKeyGoalKey = 2;
    public static final int GoalsDbKeyGoalValue = 3;
    public static final int GoalsDbKeyGoalSet = 4;
    public static final int GoalsDbKeyGoalEnd = 5;
    public static final int GoalsDbKeyGoalComment = 6;
}
