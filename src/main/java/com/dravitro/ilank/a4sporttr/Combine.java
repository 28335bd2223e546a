/*
 * Groups the main, roll and section arrays so they can be passed as one object. The constructor
 * stores the given references as they are.
 */
package com.dravitro.ilank.a4sporttr;

public class Combine {
    LineInMain[] lineInMain;
    LineInComproll[] lineInComprolls;
    CompSection[] compSections;

    public Combine(LineInMain[] lineInMain, LineInComproll[] lineInComprolls, CompSection[] compSections)
    {
        this.lineInMain = lineInMain;
        this.lineInComprolls = lineInComprolls;
        this.compSections = compSections;
    }
}
