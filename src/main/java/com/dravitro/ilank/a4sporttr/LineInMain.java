/*
 * Holds one record of integer flags and strings, with one constructor that copies every field from
 * another record and one that resets them to their defaults.
 */
package com.dravitro.ilank.a4sporttr;

public class LineInMain 
{
	int comp;
	String description;
	int OnStart;
	String DBname;
	String date;
	int showImages=0;
	int showVideos=0;
	int showPersonal=0;
	int isTriathlon=0;
	int T1_T2=0;
	int showLeaders=0;
	/**
	 * EbikeFirst and EswimFirst start at 1, while the other int flags start at 0.
	 */
	int EbikeFirst=1;
	int EswimFirst=1;
	int SplitsPersonal=0;
    String Field7;
	String Type;
	String Field9;
    int union=0;
    int access=0;

	LineInMain other=null;
	
	/**
	 * Passing null throws NullPointerException; other is copied as a reference, so both records
	 * then point to the same linked object.
	 */
	public LineInMain (LineInMain l)
	{
		this.comp=l.comp;
		this.description=l.description;
		this.OnStart=l.OnStart;
		this.DBname=l.DBname;
		this.date=l.date;
		this.showImages=l.showImages;
		this.showVideos=l.showVideos;
		this.showPersonal=l.showPersonal;
		this.isTriathlon=l.isTriathlon;
		this.T1_T2=l.T1_T2;
		this.showLeaders=l.showLeaders;
		this.EbikeFirst=l.EbikeFirst;
		this.EswimFirst=l.EswimFirst;
		this.SplitsPersonal=l.SplitsPersonal;
        this.Field7=l.Field7;
        this.Type=l.Type;
        this.Field9=l.Field9;
        this.union=l.union;
		this.other=l.other;
        this.access=l.access;
	}
	/**
	 * access is not assigned here, so it keeps its initializer value 0.
	 */
	LineInMain ()
	{
		this.comp=0;
		this.description="";
		this.OnStart=0;
		this.DBname="";
		this.date="";
		this.showImages=0;
		this.showVideos=0;
		this.showPersonal=0;
		this.isTriathlon=0;
		this.T1_T2=0;
		this.showLeaders=0;
		this.EbikeFirst=1;
		this.EswimFirst=1;
		this.SplitsPersonal=0;
        this.Field7="";
        this.Type="";
        this.Field9="";
        this.union=0;
		this.other=null;
	}

}
