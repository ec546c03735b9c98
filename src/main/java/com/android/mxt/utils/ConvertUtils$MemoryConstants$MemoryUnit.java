/*
 * Four memory size units, ordered from smallest to largest.
 */
package com.android.mxt.utils;

public enum ConvertUtils$MemoryConstants$MemoryUnit {
    BYTE,
    KB,
    MB,
    GB,
}
