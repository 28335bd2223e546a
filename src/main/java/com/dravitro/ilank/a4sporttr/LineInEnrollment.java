/*
 * Holds one participant's enrollment as parsed from the web service: event, bib, chip, places,
 * names, timing and contact fields. The no-argument constructor sets img and Language, which have
 * no initializer, to "", but it leaves sectionName null. The full constructor does not touch img,
 * Language, aguda, CompDate, compName or sectionName, so img, Language and sectionName stay null
 * there.
 */
package com.dravitro.ilank.a4sporttr;

public class LineInEnrollment {

    public LineInEnrollment( ){
        comp = 0;
        number = 0;
        chip = "" ;
        SectionPlace =0 ;
        RollPlaceSex = 0 ;
        Fname = "" ;// first name.
        Pname =""; //surname.
        Rolls = 0 ;
        sex = "" ;
        birth = "" ;
        unfit = "" ;
        section = 0 ;
        startTime = "" ;
        endTime = "" ;
        score="";
        BstartTime= "" ;
        phone = "" ;
        img = "" ;
        Language = "" ;
        club = "" ;
        video = "" ;
        Field41 = "" ;
        Field42 = "" ;
    }

    /**
     * The 21 arguments are positional; fName fills Fname (first name) and pName fills Pname
     * (surname), so swapping the two arguments swaps the names.
     */
    public LineInEnrollment(int comp,
                     int number,
                     String chip,
                     int SectionPlace,
                     int RollPlaceSex,

                     String fName,
                     String pName,
                     int rolls,
                     String sex,
                     String birth,

                     String unfit,
                     int section,
                     String startTime,
                     String endTime,
                     String score,

                     String BstartTime,
                     String phone,
                     String club,
                     String video,
                     String Field41,

                     String Field42
    ) {
        this.comp = comp;
        this.number = number;
        this.chip = chip ;
        this.SectionPlace = SectionPlace ;
        this.RollPlaceSex = RollPlaceSex  ;

        this.Fname = fName ;
        this.Pname = pName ;
        this.Rolls = rolls  ;
        this.sex = sex;
        this.birth = birth ;

        this.unfit = unfit;
        this.section = section;
        this.startTime = startTime;
        this.endTime = endTime;
        this.score = score;

        this.BstartTime = BstartTime ;
        this.phone = phone ;
        this.club = club ;
        this.video = video ;
        this.Field41 = Field41 ;

        this.Field42 = Field42 ;
    }

    /**
     * Event number; FavoriteActivity keeps one per row in comps, beside the bib.
     */
    public int comp =  0 ;
    public int number = 0 ; // bib number.
    public String chip = "" ; // číslo transpondera .
    /**
     * FavoriteActivity passes this to its list adapter as text in the images array.
     */
    public int SectionPlace = 0 ; // Sectionplace
    public int RollPlaceSex = 0 ; // RollPlaceSex.

    public String Fname = "" ;// first name.
    public String Pname ="" ; //surname.
    public int Rolls = 0 ;
    public String sex = "" ; //sex
    public String birth = "" ; // birth year

    public String unfit = "" ;
    public int section = 0 ; // number of section the participant in
    public int aguda = 0 ;
    public String startTime = "" ;
    public String endTime = "" ;
    /**
     * Kept as text and shown unchanged in the favorites list.
     */
    public String score = "" ;

    public String BstartTime ="" ;
    public String phone = "" ;
    public String img ;
    public String Language ;

    public String club ;
    public String CompDate ="" ;
    public String compName ="" ;
    public  String video ="" ; // video link
    public String sectionName ;

    public String  Field41 = "" ;
    public String Field42 = "" ;

}
