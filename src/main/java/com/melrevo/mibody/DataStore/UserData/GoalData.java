/*
 * Describes one goal: a target value, the dates it was set and expires, a comment, and the metric
 * it targets as a major type plus an integer minor type. The constructor stores each argument as
 * given, without checks.
 */
package com.melrevo.mibody.DataStore.UserData;

import com.melrevo.mibody.System.Metrics;

import org.joda.time.DateTime;

public class GoalData {

    public DateTime SetDate;
    public DateTime ExpiryDate;
    public double GoalValue;
    public String GoalComment;

    public Metrics.MajorType GoalMajorType;
    public int GoalMinorType;

    public GoalData(Metrics.MajorType majorType, int minorType, DateTime setDate, DateTime expiryDate, double goal, String comment) {

        SetDate = setDate;
        ExpiryDate = expiryDate;
        GoalValue = goal;
        GoalComment = comment;
        GoalMajorType = majorType;
        GoalMinorType = minorType;
    }
}
