/*
 * Sex choices; code tests only for Male, so None follows the female path.
 */
package com.melrevo.mibody.System;

public enum Gender {
    None,
    Male,
    Female,
}
