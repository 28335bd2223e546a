/*
 * Turns pairs of clock readings into elapsed time formatted as HH:MM:SS, rounded up to the whole
 * second. sandwich and sandwich24 parse two HH:MM:SS.FF strings into milliseconds, subtract start
 * from finish, wrap a negative result by one day, and pass it to split24 or split respectively.
 * Those break the milliseconds into two-digit fields and hand HH:MM:SS:FF to Leagel for rounding.
 * Empty or malformed strings yield an empty string rather than an exception, and the class keeps
 * no state.
 */
package com.dravitro.ilank.a4sporttr;

public class Culculator
{
    /**
     * Expects fixed positions: two-digit hours, minutes, seconds and hundredths at indexes 0-1,
     * 3-4, 6-7 and 9-10; the separator characters are not checked.
     */
    public String sandwich(String Start,String Finesh)
    {
        if(Start.equals("") || Finesh.equals(""))
        {
            return "";
        }
        else
        {
            try
            {
                String hoursText = "" + Finesh.charAt(0) + Finesh.charAt(1);
                String minutesText = "" + Finesh.charAt(3) + Finesh.charAt(4);
                String secondsText = "" + Finesh.charAt(6) + Finesh.charAt(7);
                String hundredthsText = "" + Finesh.charAt(9) + Finesh.charAt(10);
                long finish = 0;
                // Hundredths count 10 ms each, so 01:02:03.45 becomes 3,723,450 ms.
                finish = finish + Long.parseLong(hoursText) * 3600 * 1000;
                finish = finish + Long.parseLong(minutesText) * 60 * 1000;
                finish = finish + Long.parseLong(secondsText) * 1000;
                finish = finish + Long.parseLong(hundredthsText) * 10;
                hoursText = "" + Start.charAt(0) + Start.charAt(1);
                minutesText = "" + Start.charAt(3) + Start.charAt(4);
                secondsText = "" + Start.charAt(6) + Start.charAt(7);
                hundredthsText = "" + Start.charAt(9) + Start.charAt(10);
                long begin = 0;
                begin = begin + Long.parseLong(hoursText) * 3600 * 1000;
                begin = begin + Long.parseLong(minutesText) * 60 * 1000;
                begin = begin + Long.parseLong(secondsText) * 1000;
                begin = begin + Long.parseLong(hundredthsText) * 10;
                long difference = finish - begin;
                // A finish earlier in the day than the start is taken as crossing midnight: start
                // 23:59:50.00 and finish 00:00:10.00 give -86,380,000 + 86,400,000 = 20,000 ms,
                // formatted 00:00:20.
                if (difference < 0)
                {
                    difference = 24 * 3600 * 1000 + difference;
                }
                // Routes to split24, which keeps whole days inside the hour count.
                return split24(difference);
            }
            catch (Exception e)
            {
                // Any short string or non-digit field lands here and gives an empty string.
                return "";
            }
        }
    }
    /**
     * Same parsing and midnight wrap as sandwich, but formatted by split, which drops whole days.
     */
    public String sandwich24(String Start,String Finesh)
    {
        if(Start.equals("") || Finesh.equals(""))
        {
            return "";
        }
        else
        {
            try
            {
                String hoursText = "" + Finesh.charAt(0) + Finesh.charAt(1);
                String minutesText = "" + Finesh.charAt(3) + Finesh.charAt(4);
                String secondsText = "" + Finesh.charAt(6) + Finesh.charAt(7);
                String hundredthsText = "" + Finesh.charAt(9) + Finesh.charAt(10);
                long finish = 0;
                finish = finish + Long.parseLong(hoursText) * 3600 * 1000;
                finish = finish + Long.parseLong(minutesText) * 60 * 1000;
                finish = finish + Long.parseLong(secondsText) * 1000;
                finish = finish + Long.parseLong(hundredthsText) * 10;
                hoursText = "" + Start.charAt(0) + Start.charAt(1);
                minutesText = "" + Start.charAt(3) + Start.charAt(4);
                secondsText = "" + Start.charAt(6) + Start.charAt(7);
                hundredthsText = "" + Start.charAt(9) + Start.charAt(10);
                long begin = 0;
                begin = begin + Long.parseLong(hoursText) * 3600 * 1000;
                begin = begin + Long.parseLong(minutesText) * 60 * 1000;
                begin = begin + Long.parseLong(secondsText) * 1000;
                begin = begin + Long.parseLong(hundredthsText) * 10;
                long difference = finish - begin;
                if (difference < 0)
                {
                    difference = 24 * 3600 * 1000 + difference;
                }
                return split(difference);
            }
            catch (Exception e)
            {
                return "";
            }
        }
    }
    /**
     * Peels off whole days, which are discarded, then hours, minutes, seconds and hundredths in
     * turn. Example: 3,723,450 ms gives 1 h, 2 min, 3 s and 45 hundredths, so 01:02:03:45, which
     * Leagel turns into 01:02:04.
     */
    public String split(long timeline)
    {
        int day = (int) (timeline / 1000 / 3600) / 24;
        timeline = timeline - (day * 3600 * 24 * 1000);
        int hr = (int) timeline / 1000 / 3600;
        timeline = timeline - (hr * 3600 * 1000);
        int min = (int) timeline / 1000 / 60;
        timeline = timeline - (min * 60 * 1000);
        int sec = (int) timeline / 1000;
        timeline = timeline - (sec * 1000);
        timeline = timeline / 10;
        int hourTens =0;
        int hourUnits =0;
        int minuteTens =0;
        int minuteUnits =0;
        int secondTens =0;
        int secondUnits =0;
        int hundredthTens =0;
        int hundredthUnits =0;
        // Each field is split into a tens and a units digit so the string has two digits per
        // field; a value under 10 keeps a zero tens digit.
        if(hr > 9)
        {
            hourTens = hr/10;
            hourUnits = hr - (hourTens*10);
            hr = hourUnits;
        }
        if(min > 9)
        {
           minuteTens = min/10;
           minuteUnits = min-(minuteTens*10);
           min = minuteUnits;
        }
        if(sec > 9)
        {
            secondTens = sec/10;
            secondUnits = sec-(secondTens*10);
            sec = secondUnits;
        }
        if(timeline > 9)
        {
            hundredthTens = (int)timeline/10;
            hundredthUnits = (int)timeline-(hundredthTens*10);
            timeline = hundredthUnits;
        }
        return Leagel("" +hourTens+ hr + ":" + minuteTens + min + ":" + secondTens + sec + ":" + hundredthTens + timeline);
    }
    /**
     * Like split, but whole days are added back into the hours, so 90,000,000 ms (25 h) yields
     * hours 25 rather than 01.
     */
    public String split24(long timeline)
    {
        int day = (int) (timeline / 1000 / 3600) / 24;
        timeline = timeline - (day * 3600 * 24 * 1000);
        int hr = (int) timeline / 1000 / 3600;
        timeline = timeline - (hr * 3600 * 1000);
        int min = (int) timeline / 1000 / 60;
        timeline = timeline - (min * 60 * 1000);
        int sec = (int) timeline / 1000;
        timeline = timeline - (sec * 1000);
        timeline = timeline / 10;
        int hourTens =0;
        int hourUnits =0;
        int minuteTens =0;
        int minuteUnits =0;
        int secondTens =0;
        int secondUnits =0;
        int hundredthTens =0;
        int hundredthUnits =0;
        if (day > 0)
        {
            hr = hr+(day*24);
        }
        if(hr > 9)
        {
            hourTens = hr/10;
            hourUnits = hr - (hourTens*10);
            hr = hourUnits;
        }
        if(min > 9)
        {
            minuteTens = min/10;
            minuteUnits = min-(minuteTens*10);
            min = minuteUnits;
        }
        if(sec > 9)
        {
            secondTens = sec/10;
            secondUnits = sec-(secondTens*10);
            sec = secondUnits;
        }
        if(timeline > 9)
        {
            hundredthTens = (int)timeline/10;
            hundredthUnits = (int)timeline-(hundredthTens*10);
            timeline = hundredthUnits;
        }
        return Leagel("" +hourTens+ hr + ":" + minuteTens + min + ":" + secondTens + sec + ":" + hundredthTens + timeline);
    }
    // rounds "HH:MM:SS:FF" up to whole seconds and returns "HH:MM:SS"
    public String Leagel(String timeline)
    {
        String Shourse = timeline.substring(0,2);
        String Sminutes = timeline.substring(3,5);
        String Sseconds = timeline.substring(6,8);
        String Sfractions = timeline.substring(9,11);
        int hourse = Integer.parseInt(Shourse);
        int minutes = Integer.parseInt(Sminutes);
        int seconds = Integer.parseInt(Sseconds);
        int fractions = Integer.parseInt(Sfractions);
        // Any nonzero hundredths bumps the second, carrying into minutes and hours: 00:03:59:50
        // becomes 00:04:00 and 00:59:59:01 becomes 01:00:00.
        if(fractions != 0)
        {
            if(seconds == 59)
            {
                if(minutes == 59)
                {
                    hourse++;
                    minutes = 0;
                    seconds = 0;
                }
                else
                {
                    minutes++;
                    seconds = 0;
                }
            }
            else
            {
                seconds++;
            }
        }
        // Re-pads each field to two digits; an hour count of 100 or more comes out wider.
        Shourse = (hourse<10)?("0"+hourse):(""+hourse);
        Sminutes = (minutes<10)?("0"+minutes):(""+minutes);
        Sseconds = (seconds<10)?("0"+seconds):(""+seconds);
        return Shourse+":"+Sminutes+":"+Sseconds;
    }
}
