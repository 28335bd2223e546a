/*
 * Plain record of a Rolls count, start time and description; one constructor leaves it empty, the
 * other sets all three values.
 */
package com.dravitro.ilank.a4sporttr;

public class LineInComproll {

    int Rolls = 0 ;
    String TimeStart = "" ;
    String Description = "" ;

    LineInComproll( ) {
        Rolls = 0 ;
        TimeStart = "" ;
        Description = "" ;
    }
    LineInComproll(int Rolls  , String TimeStart , String Description ) {
        this.Rolls =  Rolls  ;
        this.TimeStart = TimeStart ;
        this.Description =  Description;
    }
}
