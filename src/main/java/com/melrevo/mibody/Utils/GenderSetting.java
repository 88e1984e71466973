/*
 * Converts Gender values to and from the lowercase strings "female", "male" and "none", falling
 * back to none or Gender.None for anything unrecognised.
 */
package com.melrevo.mibody.Utils;

import com.melrevo.mibody.System.Gender;

public class GenderSetting {

    public static String GetGenderAsStr(Gender gender) {
        switch (gender) {
            case Female:
                return "female";
            case Male:
                return "male";
            default:
                return "none";
        }
    }

    /**
     * Matching is case-sensitive, so "Male" gives Gender.None; a null string throws because equals
     * is called on it.
     */
    public static Gender GetGenderFromStr(String genderStr) {
        if (genderStr.equals("none"))
            return Gender.None;
        if (genderStr.equals("male"))
            return Gender.Male;
        if (genderStr.equals("female"))
            return Gender.Female;

        return Gender.None;
    }
}
