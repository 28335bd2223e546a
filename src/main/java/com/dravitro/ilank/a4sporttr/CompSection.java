/*
 * Holds one section's number, name, Rolls count and sex text. The copy constructor copies all four
 * fields from another instance and shares its strings.
 */
package com.dravitro.ilank.a4sporttr;

public class CompSection {
    int section = 0;
    String name = "";
    int Rolls = 0;
    String sex = "";

    public CompSection()
    {
        section = 0;
        name = "";
        Rolls = 0;
        sex = "";
    }

    public CompSection(CompSection compSection)
    {
        this.section = compSection.section;
        this.name = compSection.name;
        this.Rolls = compSection.Rolls;
        this.sex = compSection.sex;
    }
}
