/*
 * Plain record for one chip timing entry, with fields defaulting to empty or zero.
 */
package com.dravitro.ilank.a4sporttr;

public class LineInChipAllTimes {
    String triPlaces ="" ;
    String chipNumber = "" ;
    int Step = 0 ;
    String Time = "";
    String stepName = "";

    LineInChipAllTimes(){     }
}
