/*
 * Works with times of day written as HH:MM:SS:hh (the last field is hundredths) and with
 * epoch-millisecond stamps from System.currentTimeMillis. guntime, gunshot and ultralong read the
 * clock and reduce it to milliseconds since UTC midnight. gunshot returns now plus an offset as
 * text, and ultralong returns the same result as milliseconds. settime and sandwitch take the
 * difference between two clock strings, wrapping past midnight. milltime, split and splitlong
 * measure elapsed time from an earlier stamp. No fields are kept, so calls are independent and may
 * come in any order.
 */
package com.dravitro.ilank.a4sporttr;

////
// functions zum umgang mit Zeiten
////
public class Stoper {
    /**
     * Returns how long it is from now (per guntime) until toTime, as HH:MM:SS:hh. toTime needs
     * two-digit fields at positions 0-1, 3-4, 6-7 and 9-10, so a shorter string throws
     * StringIndexOutOfBoundsException and non-digits throw NumberFormatException.
     */
    public String settime(String toTime) {
        //to time - fromTime
        String fromTime=guntime();
        String addson="";
        String strFHr="";
        String strFMn="";
        String strFSc="";
        String strFS="";
        String strAHr="";
        String strAMn="";
        String strASc="";
        String strAS="";
        strFHr=strFHr+ fromTime.charAt(0)+fromTime.charAt(1);
        strFMn=strFMn+ fromTime.charAt(3)+fromTime.charAt(4);
        strFSc=strFSc+ fromTime.charAt(6)+fromTime.charAt(7);
        strFS=strFS+ fromTime.charAt(9)+fromTime.charAt(10);
        strAHr=strAHr+ toTime.charAt(0)+toTime.charAt(1);
        strAMn=strAMn+ toTime.charAt(3)+toTime.charAt(4);
        strASc=strASc+ toTime.charAt(6)+toTime.charAt(7);
        strAS=strAS+ toTime.charAt(9)+toTime.charAt(10);
        int fhr= Integer.parseInt(strFHr);
        int fmn= Integer.parseInt(strFMn);
        int fsc= Integer.parseInt(strFSc);
        int fs= Integer.parseInt(strFS);
        int ahr= Integer.parseInt(strAHr);
        int amn= Integer.parseInt(strAMn);
        int asc= Integer.parseInt(strASc);
        int as= Integer.parseInt(strAS);
        // the whole difference in hundredths, borrowing across the fields and past midnight
        int diff = ((ahr-fhr)*360000 + (amn-fmn)*6000 + (asc-fsc)*100 + (as-fs) + 8640000) % 8640000;
        // Example: now 23:59:50:00 and toTime 00:00:10:00 give -8638000; adding 8640000 leaves
        // 2000, printed as 00:00:20:00. diff is always 0..8639999, so hours stay 0..23.
        addson = String.format("%02d:%02d:%02d:%02d", diff/360000, diff/6000%60, diff/100%60, diff%100);
            return addson;
    }
    //get the time
    public String guntime() {
        String strMilS="10:06:15:22";
        String strStartHR = "";
        String strStartM = "";
        String strStartS = "";
        String strStartMS = "";
        int p = 0;
        strStartHR = strStartHR + strMilS.charAt(p) + strMilS.charAt(p + 1);    //hours
        strStartM = strStartM + strMilS.charAt(p + 3) + strMilS.charAt(p + 4);  //minutes
        strStartS = strStartS + strMilS.charAt(p + 6) + strMilS.charAt(p + 7);  //seconds
        strStartMS = strStartMS + strMilS.charAt(p + 9) + strMilS.charAt(p + 10);  //hundredths
        int gunHOUR = Integer.parseInt(strStartHR);
        int gunMIN = Integer.parseInt(strStartM);
        int gunSEC = Integer.parseInt(strStartS);
        int gunMILLS = Integer.parseInt(strStartMS);
        // Reads the clock and returns the current UTC time of day as HH:MM:SS:hh, with
        // milliseconds truncated to hundredths.
        long c = System.currentTimeMillis();
        //start of the current day, to get the milliseconds since midnight
        int hpos = (int) (c / 3600000);
        hpos = hpos / 24;
        hpos = hpos * 3600000 * 24;
        // hpos is the number of whole days times 86400000, which overflows int, and so does the
        // (int) cast of c. Both wrap by 2^32, so the difference is still the exact milliseconds
        // since UTC midnight, 0..86399999. Keep the two in int together or change both.
        int passedsum = (int) c - hpos;
        int hourG = passedsum / 3600000;
        int minutes = (passedsum - (hourG * 3600000)) / 60000;
        int seconds = (passedsum - (hourG * 3600000) - (minutes * 60000)) / 1000;
        // Example: passedsum 45296789 splits into 12 h, 34 min, 56 s and 789 ms, so MS is 78.
        int MS = (passedsum - (hourG * 3600000) - (minutes * 60000) - (seconds * 1000)) / 10;
        int tenhour = 0, tenmin = 0, tensec = 0, tenMs = 0;
        // Splitting each value into a tens digit and a ones digit zero-pads it to two places,
        // which is correct for values 0..99.
        if (hourG > 9) {
            tenhour = hourG / 10;
            hourG = hourG - 10 * tenhour;
        } else {
            tenhour = 0;
        }
        if (minutes > 9) {
            tenmin = minutes / 10;
            minutes = minutes - 10 * tenmin;
        } else {
            tenmin = 0;
        }
        if (seconds > 9) {
            tensec = seconds / 10;
            seconds = seconds - 10 * tensec;
        } else {
            tensec = 0;
        }
        if (MS > 9) {
            tenMs = MS / 10;
            MS = MS - 10 * tenMs;
        } else {
            tenMs = 0;
        }
        return "" + tenhour + hourG + ":" + tenmin + minutes + ":" + tensec + seconds + ":" + tenMs + MS;
    }
    /**
     * Adds an offset H:M:S:hh to the current UTC time of day and returns HH:MM:SS:hh. Parts are
     * split on ':', so they may have any length or a minus sign. Fewer than four parts leaves one
     * empty, and Integer.parseInt then throws NumberFormatException.
     */
    public String gunshot(String time) {
        //get a number to send back a time
        long c = System.currentTimeMillis();
        //time is high to low
        String strAddHR = "";
        String strAddM = "";
        String strAddS = "";
        String strAddMS = "";
        String addtime = time;
        int p = 0;
        while (p < addtime.length() && addtime.charAt(p) != ':') {
            strAddHR = strAddHR + addtime.charAt(p);
            p = p + 1;
        }
        p = p + 1;
        while (p < addtime.length() && addtime.charAt(p) != ':') {
            strAddM = strAddM + addtime.charAt(p);
            p = p + 1;
        }
        p = p + 1;
        while (p < addtime.length() && addtime.charAt(p) != ':') {
            strAddS = strAddS + addtime.charAt(p);
            p = p + 1;
        }
        p = p + 1;
        while (p<addtime.length() && addtime.charAt(p)!=':'){
            strAddMS=strAddMS+addtime.charAt(p);
            p=p+1;
        }
        int gH=Integer.parseInt(strAddHR);
        int gM=Integer.parseInt(strAddM);
        int gS=Integer.parseInt(strAddS);
        int gMS=Integer.parseInt(strAddMS);
        //start of the current day, to get the milliseconds since midnight
        int hpos=(int)(c/3600000);
        hpos=hpos/24;
        hpos=hpos*3600000*24;
        int passedsum=(int)c-hpos;
        int hourG=passedsum/3600000;
        int minutes=(passedsum-(hourG*3600000))/60000;
        int seconds=(passedsum-(hourG*3600000)-(minutes*60000))/1000;
        int MS=(passedsum-(hourG*3600000)-(minutes*60000)-(seconds*1000))/10+gMS;
        //correct for number over 100 or number under 0
        if(MS>=100 || MS<0) {
            // Example: at 10:00:59:95 with offset 0:0:0:10, MS becomes 105, so MS turns into 5 and
            // seconds into 60. The seconds step then makes that 0 and adds a minute, giving
            // 10:01:00:05.
            if (MS >= 100) {
                MS = MS - 100;
                seconds = seconds + 1;
            }else{
                MS = MS + 100;
                seconds = seconds - 1;
            }

        }
        //add S if possble
        seconds=seconds+gS;
        if( seconds>=60 || seconds<0){
            if(seconds>=60){
                seconds=seconds-60;
                minutes=minutes+1;
            }else{
                seconds=seconds+60;
                minutes=minutes-1;
            }

        }
        minutes=minutes+gM;
        if(minutes>=60 || minutes<0){
            if(minutes>=60){
                minutes=minutes-60;
                hourG=hourG+1;
            }else{
                minutes=minutes+60;
                hourG=hourG-1;
            }

        }
        hourG=hourG+gH;
        // Hours wrap by one day with no further carry, so a result past midnight shows the other
        // day's clock reading.
        if(hourG>=24 || hourG<0){
            if(hourG>=24){
                hourG=hourG-24;
            }else{
                hourG=hourG+24;
            }

        }
        int tenhour=0,tenmin=0,tensec=0,tenMs=0;
        if(hourG>9){
            tenhour=hourG/10;
            hourG=hourG-10*tenhour;
        }else{tenhour=0;}
        if(minutes>9){
            tenmin=minutes/10;
            minutes=minutes-10*tenmin;
        }else{tenmin=0;}
        if(seconds>9){
            tensec=seconds/10;
            seconds=seconds-10*tensec;
        }else{
            tensec=0;
        }
        if(MS>9){
            tenMs=MS/10;
            MS=MS-10*tenMs;
        }else{tenMs=0;}


        return ""+tenhour+hourG+":"+tenmin+minutes+":"+tensec+seconds+":"+tenMs+MS;
    }

    /**
     * Gives the current epoch milliseconds, the kind of start stamp that split and splitlong
     * subtract from the clock.
     */
    public long milltime(){
        return System.currentTimeMillis();
    }

    //split string of time, from now to when
    public String split(long ms){
        // Formats the time elapsed since stamp ms as HH:MM:SS:hh with whole days removed; e.g. a
        // stamp 90500 ms old gives 00:01:30:50.
        long c=System.currentTimeMillis();
        int hpos=(int)((c-ms)/3600000);
        hpos=hpos/24;
        hpos=hpos*3600000*24;
        // Uses the same int wrapping as guntime: (int)c, (int)ms and hpos all wrap by 2^32, so the
        // result is the elapsed time modulo one day.
        int passedsum=(int)c-(int)ms-hpos;
        int hourG=passedsum/3600000;
        int minutes=(passedsum-(hourG*3600000))/60000;
        int seconds=(passedsum-(hourG*3600000)-(minutes*60000))/1000;
        int MS=(passedsum-(hourG*3600000)-(minutes*60000)-(seconds*1000))/10;
        int tenhour=0,tenmin=0,tensec=0,tenMs=0;
        if(hourG>9){
            tenhour=hourG/10;
            hourG=hourG-10*tenhour;
        }else{tenhour=0;}
        if(minutes>9){
            tenmin=minutes/10;
            minutes=minutes-10*tenmin;
        }else{tenmin=0;}
        if(seconds>9){
            tensec=seconds/10;
            seconds=seconds-10*tensec;
        }else{
            tensec=0;
        }
        if(MS>9){
            tenMs=MS/10;
            MS=MS-10*tenMs;
        }else{tenMs=0;}

        String strHr=""+tenhour+""+hourG;
        String strMin=""+tenmin+""+minutes;
        String strSec=""+tensec+""+seconds;
        String strMS=""+tenMs+""+MS;
        return strHr+":"+strMin+":"+strSec+":"+strMS;
    }
    public long splitlong(long ms){
        // Raw elapsed milliseconds, not reduced to a day, and negative when ms lies ahead of the
        // clock.
        return System.currentTimeMillis()-ms;
    }
    /**
     * Returns aTime minus fTime in milliseconds. Both need the fixed-position HH:MM:SS:hh form
     * that settime also requires.
     */
    public long sandwitch(String fTime,String aTime){
        //from start time , to finish time
        String strAHr="", strAMn="", strASc="",strAS="";
        strAHr=strAHr+ aTime.charAt(0)+aTime.charAt(1);
        strAMn=strAMn+ aTime.charAt(3)+aTime.charAt(4);
        strASc=strASc+ aTime.charAt(6)+aTime.charAt(7);
        strAS=strAS+ aTime.charAt(9)+aTime.charAt(10);
        long ahr= Long.parseLong(strAHr);
        long amn= Long.parseLong(strAMn);
        long asc= Long.parseLong(strASc);
        long as= Long.parseLong(strAS);
        // Builds the value in steps, hours to minutes to seconds to milliseconds, adding
        // hundredths times 10; 01:02:03:04 becomes 3723040.
        long inMills=ahr;//hours
        inMills=inMills*60;//minutes
        inMills=inMills+amn;
        inMills=inMills*60;//seconds
        inMills=inMills+asc;
        inMills=inMills*1000;//millisecond
        inMills=inMills+(as*10);
        String strFHr="", strFMn="", strFSc="",strFS="";
        strFHr=strFHr+ fTime.charAt(0)+fTime.charAt(1);
        strFMn=strFMn+ fTime.charAt(3)+fTime.charAt(4);
        strFSc=strFSc+ fTime.charAt(6)+fTime.charAt(7);
        strFS=strFS+ fTime.charAt(9)+fTime.charAt(10);
        long fhr= Long.parseLong(strFHr);
        long fmn= Long.parseLong(strFMn);
        long fsc= Long.parseLong(strFSc);
        long fs= Long.parseLong(strFS);
        long int2mills=fhr;//hours
        int2mills=int2mills*60;//minutes
        int2mills=int2mills+fmn;
        int2mills=int2mills*60;//seconds
        int2mills=int2mills+fsc;
        int2mills=int2mills*1000;//millisecond
        int2mills=int2mills+(fs*10);
        long addson= inMills- int2mills;
        // Example: fTime 23:59:00:00 and aTime 00:01:00:00 give -86280000; adding one day makes
        // 120000, i.e. two minutes. Equal times give 0.
        if (addson<0){
            addson=addson+86400000;
        }
        return addson;
    }
    /**
     * Parses and carries exactly like gunshot, with the same offset ranges, but returns
     * milliseconds since UTC midnight instead of text.
     */
    public long ultralong(String time){
        String addtime = "";
        String strAddHR="";
        String strAddM="";
        String strAddS="";
        String strAddMS="";
        addtime=time;
        int p=0;
        while (p<addtime.length() && addtime.charAt(p)!=':'){
            strAddHR=strAddHR+addtime.charAt(p);
            p=p+1;
        }
        p=p+1;
        while (p<addtime.length() && addtime.charAt(p)!=':'){
            strAddM=strAddM+addtime.charAt(p);
            p=p+1;
        }
        p=p+1;
        while (p<addtime.length() && addtime.charAt(p)!=':'){
            strAddS=strAddS+addtime.charAt(p);
            p=p+1;
        }
        p=p+1;
        while (p<addtime.length() && addtime.charAt(p)!=':'){
            strAddMS=strAddMS+addtime.charAt(p);
            p=p+1;
        }
        int gH=Integer.parseInt(strAddHR);
        int gM=Integer.parseInt(strAddM);
        int gS=Integer.parseInt(strAddS);
        int gMS=Integer.parseInt(strAddMS);
        long c=System.currentTimeMillis();
        //start of the current day, to get the milliseconds since midnight
        int hpos=(int)(c/3600000);
        hpos=hpos/24;
        hpos=hpos*3600000*24;
        int passedsum=(int)c-hpos;
        int hourG=passedsum/3600000;
        int minutes=(passedsum-(hourG*3600000))/60000;
        int seconds=(passedsum-(hourG*3600000)-(minutes*60000))/1000;
        int MS=(passedsum-(hourG*3600000)-(minutes*60000)-(seconds*1000))/10+gMS;
        if(MS>=100 || MS<0) {
            if (MS >= 100) {
                MS = MS - 100;
                seconds = seconds + 1;
            }else{
                MS = MS + 100;
                seconds = seconds - 1;
            }

        }
        seconds=seconds+gS;
        if( seconds>=60 || seconds<0){
            if(seconds>=60){
                seconds=seconds-60;
                minutes=minutes+1;
            }else{
                seconds=seconds+60;
                minutes=minutes-1;
            }

        }
        minutes=minutes+gM;
        if(minutes>=60 || minutes<0){
            if(minutes>=60){
                minutes=minutes-60;
                hourG=hourG+1;
            }else{
                minutes=minutes+60;
                hourG=hourG-1;
            }

        }
        hourG=hourG+gH;
        if(hourG>=24 || hourG<0){
            if(hourG>=24){
                hourG=hourG-24;
            }else{
                hourG=hourG+24;
            }

        }
        int tenhour=0,tenmin=0,tensec=0,tenMs=0;
        if(hourG>9){
            tenhour=hourG/10;
            hourG=hourG-10*tenhour;
        }else{tenhour=0;}
        if(minutes>9){
            tenmin=minutes/10;
            minutes=minutes-10*tenmin;
        }else{tenmin=0;}
        if(seconds>9){
            tensec=seconds/10;
            seconds=seconds-10*tensec;
        }else{
            tensec=0;
        }
        if(MS>9){
            tenMs=MS/10;
            MS=MS-10*tenMs;
        }else{tenMs=0;}

        //time of day in milliseconds
        long timeis=36000000*tenhour+3600000*hourG+600000*tenmin+60000*minutes+10000*tensec+1000*seconds+100*tenMs+10*MS;


        // timeis is a multiple of 10 below 86400000; e.g. 12:01:00:00 yields 43260000.
        return timeis;
    }

}
