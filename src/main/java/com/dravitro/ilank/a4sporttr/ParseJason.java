/*
 * Turns JSON text, a flat array of objects, into arrays of row objects. Firstparse, or its static
 * twin FirstparseStatic, cuts the text into JSONObjects, and each JasonTo method copies named keys
 * from them into the fields of one row type. Parsing failures are swallowed everywhere, so a bad
 * object, a missing key or a wrongly typed value never throws to the caller. Depending on the
 * method, such a failure shows up as a dropped row or a default field. JasonToLineInMainSmart and
 * JasonToSectionsAndRolls split one response into several row kinds by marker rows and return them
 * together in a Combine. The class has no fields, so its methods share no state and can be called
 * in any order.
 */
package com.dravitro.ilank.a4sporttr;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public class ParseJason {


	/**
	 * Returns the "COUNT(*)" integer of the last parsed object that has one, or 0 when no object
	 * has it or the input holds no objects. Each object overwrites the previous result, so
	 * [{"COUNT(*)":5},{"COUNT(*)":7}] gives 7.
	 */
	public int JasonToCunt(String inputJason)
	{
		int num=0;
		ConcurrentLinkedQueue<JSONObject> res = Firstparse(inputJason);

		for(JSONObject jsonOb:res)
		{
			try {
				num=jsonOb.getInt("COUNT(*)");
			} catch (Exception e) {

			}
		}

		return num;
	}
	/**
	 * Splits one response into three row kinds by the integer "comp" markers and returns them in a
	 * Combine. Each of the three passes walks the whole queue from the start and fills a
	 * same-sized array by row position. Rows that don't match leave null slots, which are squeezed
	 * out at the end. Trace: rows A (comp 0), B (comp 1), C (roll), D (comp 2), E (section) give
	 * main [A], rolls [C] and sections [E].
	 */
	public Combine JasonToLineInMainSmart(String inputJason)
	{
		int i=0,j=0;
		int k=0;
		int startComp=0;

		ConcurrentLinkedQueue<JSONObject> res = Firstparse(inputJason);

		// Sized to the object count so every pass can index by row position; any slot left null
		// here is dropped before returning.
		LineInMain[] lnm = new LineInMain[res.size()];
		LineInComproll[] lnc = new LineInComproll[res.size()];
		CompSection[] cmp = new CompSection[res.size()];



		// Competition rows come first, until a row with comp==1
		for(JSONObject jsonOb:res)
		{
			LineInMain h=new LineInMain();
			try {
				// A row without an integer "comp" throws here and is skipped. So is a row missing
				// any later key, because lnm[i] is set only after every key has been read.
				h.comp= jsonOb.getInt("comp");
				// The marker row itself is not stored and ends the main rows; if no row has comp
				// 1, every row is tried as a main row.
				if (h.comp==1)
					break;

				h.description=jsonOb.getString("description");
				h.OnStart=jsonOb.getInt("OnStart");
				h.DBname=jsonOb.getString("DBname");
				h.date=jsonOb.getString("date");
				h.showImages=jsonOb.getInt("showImages");
				h.showVideos=jsonOb.getInt("showVideos");
				h.showPersonal=jsonOb.getInt("showPersonal");
				h.isTriathlon=jsonOb.getInt("isTriathlon");
				h.T1_T2=jsonOb.getInt("T1_T2");
				h.showLeaders=jsonOb.getInt("showLeaders");
				h.EbikeFirst=jsonOb.getInt("EbikeFirst");
				h.EswimFirst=jsonOb.getInt("EswimFirst");
				h.SplitsPersonal=jsonOb.getInt("SplitsPersonal");
				h.Field7=jsonOb.getString("Field7");
				h.Type=jsonOb.getString("Type");
				h.union=jsonOb.getInt("union");
				h.access=jsonOb.getInt("access");
				lnm[i]=h;

			} catch (Exception e) {
			}
			// Advances for skipped rows too, leaving a null slot at that position.
			i++;

		}

		// Roll rows lie between the comp==1 marker and the comp==2 marker
		for(JSONObject jsonOb:res)
		{
			LineInComproll h=new LineInComproll();
			// A missing or non-integer "comp" counts as 0, so ordinary roll rows need no "comp"
			// key.
			int comp=0;
			try {
				comp = jsonOb.getInt("comp");
			} catch (Exception e) {
			}
			// Stops at the section marker even if no comp 1 marker came before it, which leaves no
			// roll rows.
			if (comp==2)
				break;
			if (comp==1)
			{
				startComp=1;
				// The continue skips j++, so the marker takes no slot; rows before the marker
				// still advance j and leave nulls.
				continue;
			}
			if(startComp==1)
			{
				try {
					h.Description=jsonOb.getString("description");
					h.Rolls=jsonOb.getInt("Rolls");
					h.TimeStart=jsonOb.getString("TimeStart");
					lnc[j]=h;
				} catch (Exception e) {
				}
			}
			j++;

		}
		// Reset so that this pass tracks only whether the comp 2 marker has been seen.
		startComp=0;
		// Section rows follow the comp==2 marker
		for(JSONObject jsonOb:res)
		{
			CompSection h=new CompSection();
			int comp=0;
			try {
				comp = jsonOb.getInt("comp");
			} catch (Exception e) {
			}
			if (comp==2)
			{
				startComp=1;
				// Once set, startComp stays 1, so every later row up to the end of the input is
				// tried as a section.
				continue;
			}

			if(startComp==1)
			{
				try {
					h.section=jsonOb.getInt("section");
					h.name=jsonOb.getString("name");
					h.Rolls=jsonOb.getInt("Rolls");
					h.sex=jsonOb.getString("sex");
					cmp[k]=h;
				} catch (Exception e) {
				}
			}
			// Counts every row except comp 2 markers, matching positions in cmp.
			k++;

		}


		LinkedList<LineInMain> mainList = new LinkedList<LineInMain>();
		LinkedList<LineInComproll> rollList = new LinkedList<LineInComproll>();
		LinkedList<CompSection> sectionList = new LinkedList<CompSection>();
		// Copies only the non-null slots, in order, so rows keep their input order.
		for (j=0;j<lnm.length;j++)
		{
			if (lnm[j]!=null)
				mainList.add(lnm[j]);

		}

		for (j=0;j<lnc.length;j++)
		{
			if (lnc[j]!=null)
				rollList.add(lnc[j]);

		}
		for (k=0;k<cmp.length;k++)
		{
			if (cmp[k]!=null)
				sectionList.add(cmp[k]);

		}

		// Sized exactly to each list, so toArray fills these arrays and returns them.
		LineInMain[] mainArray = new LineInMain[mainList.size()];
		LineInComproll[] rollArray = new LineInComproll[rollList.size()];
		CompSection[] sectionArray = new CompSection[sectionList.size()];

		return new Combine(mainList.toArray(mainArray),rollList.toArray(rollArray),sectionList.toArray(sectionArray));

	}

	/**
	 * Maps every parsed object to one LineInMain, so the result length equals the object count.
	 * Keys are read in order inside one try, so the first missing or mistyped key leaves that
	 * field and all later ones at their defaults.
	 */
	public LineInMain[] JasonToLineInMain(String inputJason)
	{
		int i=0;
		ConcurrentLinkedQueue<JSONObject> res = Firstparse(inputJason);
		LineInMain[] lnm = new LineInMain[res.size()];
		for(JSONObject jsonOb:res)
		{
			// Created before the try so the slot is filled even when reading fails.
			lnm[i]=new LineInMain();
			LineInMain h=lnm[i];

			try {
				h.comp= jsonOb.getInt("comp");
				h.description=jsonOb.getString("description");
				h.OnStart=jsonOb.getInt("OnStart");
				h.DBname=jsonOb.getString("DBname");
				h.date=jsonOb.getString("date");
				h.showImages=jsonOb.getInt("showImages");
				h.showVideos=jsonOb.getInt("showVideos");
				h.showPersonal=jsonOb.getInt("showPersonal");
				h.isTriathlon=jsonOb.getInt("isTriathlon");
				h.T1_T2=jsonOb.getInt("T1_T2");
				h.showLeaders=jsonOb.getInt("showLeaders");
				h.EbikeFirst=jsonOb.getInt("EbikeFirst");
				h.EswimFirst=jsonOb.getInt("EswimFirst");
				h.SplitsPersonal=jsonOb.getInt("SplitsPersonal");
				h.Field7=jsonOb.getString("Field7");
				h.Type=jsonOb.getString("Type");
				h.union=jsonOb.getInt("union");
				h.access=jsonOb.getInt("access");
				lnm[i]=h;

			} catch (Exception e) {
			}
			i++;

		}

		return lnm;

	}

	/**
	 * Maps every parsed object to one LineInChipAllTimes in input order. The first key that fails
	 * leaves the later fields unset; for example, a bad "Step" leaves stepName, Time and triPlaces
	 * at their defaults.
	 */
	public LineInChipAllTimes[] JasonToLineInChipAllTimes(String inputJason) {
		int i = 0;
		ConcurrentLinkedQueue<JSONObject> res = Firstparse(inputJason);
		LineInChipAllTimes[] lnm = new LineInChipAllTimes[res.size()];
		for (JSONObject jsonOb : res) {
			lnm[i] = new LineInChipAllTimes();
			LineInChipAllTimes h = lnm[i];
			try {
				h.chipNumber = jsonOb.getString("chipNumber");
				// Integer.parseInt throws NumberFormatException on text such as "3a", which ends
				// reading for this row.
				h.Step = Integer.parseInt(jsonOb.getString("Step"));
				h.stepName = jsonOb.getString("description");
				h.Time = jsonOb.getString("Time");
				h.triPlaces = jsonOb.getString("competition");
			} catch (Exception e) {
			}
			i++;
		}
		return lnm;
	}

	/**
	 * Static, so it parses with FirstparseStatic. Rows are taken as rolls while they carry every
	 * roll key, including "Dimploma". The first row that fails switches to sections for the rest
	 * of the input, and that same row is then tried as a section. The main-row array passed to
	 * Combine is null.
	 */
	public static Combine JasonToSectionsAndRolls(String inputJason)
	{
		int i=0;
		// Stays true only until the first row that lacks a roll key; it is never set back.
		boolean flag=true;
		ConcurrentLinkedQueue<JSONObject> res = FirstparseStatic(inputJason);
		ConcurrentLinkedQueue<CompSection> resSection = new ConcurrentLinkedQueue<CompSection>();
		ConcurrentLinkedQueue<LineInComproll> resRoll = new ConcurrentLinkedQueue<LineInComproll>();
		LineInComproll roll;
		for(JSONObject jsonOb:res)
		{
			CompSection section =new CompSection();
			if (flag==true)
			 {
				roll= new LineInComproll();
				try
				{
					// Roll rows carry "Dimploma"; the first row without it starts the sections
					jsonOb.getString("Dimploma");

					roll.Description=jsonOb.getString("description");
					roll.Rolls=jsonOb.getInt("Rolls");
					roll.TimeStart=jsonOb.getString("TimeStart");
					resRoll.add(roll);
				}
				catch (Exception e) {
					// Any failure here flips to sections, not only a missing "Dimploma"; a roll
					// row whose "Rolls" is not an integer does it too.
					flag=false;
				}		 
			 }
			// Checked after the roll block, so the row that cleared the flag is parsed as a
			// section in the same iteration.
			if (flag==false)
			{
				try {
					
					section.section=jsonOb.getInt("section");
					section.name=jsonOb.getString("name");
					section.Rolls=jsonOb.getInt("Rolls");
					section.sex=jsonOb.getString("sex");
					// A section that fails is dropped rather than stored as an empty row.
					resSection.add(section);
				} catch (Exception e) {
				}
			}

		}

		// Copies the queue order into arrays sized to the stored counts.
		LineInComproll[] rollArray= new LineInComproll[resRoll.size()];
		i=0;
		for(LineInComproll roll1: resRoll)
		{

			rollArray[i]=roll1;
			i++;
		}

		CompSection[] sectionArray= new CompSection[resSection.size()];
		i=0;
		for(CompSection compSection: resSection)
		{

			sectionArray[i]=compSection;
			i++;
		}

		return new Combine(null,rollArray,sectionArray);
	}

	/**
	 * Maps every parsed object to one LineInEnrollment. Each key has its own try with a default of
	 * "" for text or 0 for numbers, so a missing key affects only its field. For example, an
	 * object with only "number":12 gives number 12, comp 0 and sectionName "".
	 */
	public LineInEnrollment[] JasonToLineInEnrollment(String inputJason) {
		int i = 0;

		ConcurrentLinkedQueue<JSONObject> res = Firstparse(inputJason);

		LineInEnrollment[] lnm = new LineInEnrollment[res.size()];

		for (JSONObject jsonOb : res) {

			lnm[i] = new LineInEnrollment();
			LineInEnrollment h = lnm[i];
			try {

				try {
					h.sectionName = jsonOb.getString("SectionName");
				} catch (Exception e) {
					h.sectionName = "";
				}

				try {
					h.comp = jsonOb.getInt("comp");
				} catch (Exception e) {
					h.comp = 0;
				}

				try {
					h.number = jsonOb.getInt("number");
				} catch (Exception e) {
					h.number = 0;
				}

				try {
					h.chip = jsonOb.getString("chip");
				} catch (Exception e) {
					h.chip = "";
				}

				try {
					h.SectionPlace = jsonOb.getInt("SectionPlace");
				} catch (Exception e) {
					h.SectionPlace = 0;
				}

				try {
					h.RollPlaceSex = jsonOb.getInt("RollPlaceSex");
				} catch (Exception e) {
					h.RollPlaceSex = 0;
				}

				try {
					h.Fname = jsonOb.getString("Fname");
				} catch (Exception e) {
					h.Fname = "";
				}

				try {
					h.Pname = jsonOb.getString("Pname");
				} catch (Exception e) {
					h.Pname = "";
				}

				try {
					h.Rolls = jsonOb.getInt("Rolls");
				} catch (Exception e) {
					h.Rolls = 0;
				}
				
				try {
					h.sex = jsonOb.getString("sex");
				} catch (Exception e) {
					h.sex = "";
				}
				
				try {
					h.birth = jsonOb.getString("birth");
				} catch (Exception e) {
					h.birth = "";
				}

				try {
					h.unfit = jsonOb.getString("unfit");
				} catch (Exception e) {
					h.unfit = "";
				}

				try {
					h.section = jsonOb.getInt("section");
				} catch (Exception e) {
					h.section = 0;
				}

				try {
					h.img = jsonOb.getString("img");
				} catch (Exception e) {
					h.img = "";
				}

				try {
					h.startTime = jsonOb.getString("startTime");
				} catch (Exception e) {
					h.startTime = "";
				}

				try {
					h.endTime = jsonOb.getString("endTime");
				} catch (Exception e) {
					h.endTime = "";
				}

				try {
					h.score = jsonOb.getString("score");
				} catch (Exception e) {
					h.score = "";
				}

				try {
					h.BstartTime = jsonOb.getString("BstartTime");
				} catch (Exception e) {
					h.BstartTime = "";
				}

				try {
					h.phone = jsonOb.getString("mobile");
				} catch (Exception e) {
					h.phone = "";
				}

				try {
					h.Language = jsonOb.getString("Language");
				} catch (Exception e) {
					h.Language = "";
				}

				try {
					h.club = jsonOb.getString("club");
				} catch (Exception e) {
					h.club = "";
				}

				try {
					h.video = jsonOb.getString("video");
				} catch (Exception e) {
					h.video = "";
				}

				try {
					h.Field41 = jsonOb.getString("Field41");
				} catch (Exception e) {
					h.Field41 = "";
				}

				try {
					h.Field42 = jsonOb.getString("Field42");
				} catch (Exception e) {
					h.Field42 = "";
				}

				try {
					h.aguda = jsonOb.getInt("aguda");
				} catch (Exception e) {
					h.aguda = 0;
				}


			} catch (Exception e) {
			}
			i++;
		}
		return lnm;

	}

	/**
	 * Uses the same per-key defaults as JasonToLineInEnrollment, but does not read "aguda". It
	 * also adds CompDate from the "date" key and compName from the "description" key.
	 */
	public LineInEnrollment[] JasonToLineInEnrollmentBigSearch(String inputJason) {
		int i = 0;

		ConcurrentLinkedQueue<JSONObject> res = Firstparse(inputJason);

		LineInEnrollment[] lnm = new LineInEnrollment[res.size()];

		for (JSONObject jsonOb : res) {

			lnm[i] = new LineInEnrollment();
			LineInEnrollment h = lnm[i];
			try {

				try {
					h.sectionName = jsonOb.getString("SectionName");
				} catch (Exception e) {
					h.sectionName = "";
				}

				try {
					h.comp = jsonOb.getInt("comp");
				} catch (Exception e) {
					h.comp = 0;
				}

				try {
					h.number = jsonOb.getInt("number");
				} catch (Exception e) {
					h.number = 0;
				}

				try {
					h.chip = jsonOb.getString("chip");
				} catch (Exception e) {
					h.chip = "";
				}

				try {
					h.SectionPlace = jsonOb.getInt("SectionPlace");
				} catch (Exception e) {
					h.SectionPlace = 0;
				}

				try {
					h.RollPlaceSex = jsonOb.getInt("RollPlaceSex");
				} catch (Exception e) {
					h.RollPlaceSex = 0;
				}

				try {
					h.Fname = jsonOb.getString("Fname");
				} catch (Exception e) {
					h.Fname = "";
				}

				try {
					h.Pname = jsonOb.getString("Pname");
				} catch (Exception e) {
					h.Pname = "";
				}

				try {
					h.Rolls = jsonOb.getInt("Rolls");
				} catch (Exception e) {
					h.Rolls = 0;
				}

				try {
					h.sex = jsonOb.getString("sex");
				} catch (Exception e) {
					h.sex = "";
				}

				try {
					h.birth = jsonOb.getString("birth");
				} catch (Exception e) {
					h.birth = "";
				}

				try {
					h.unfit = jsonOb.getString("unfit");
				} catch (Exception e) {
					h.unfit = "";
				}

				try {
					h.section = jsonOb.getInt("section");
				} catch (Exception e) {
					h.section = 0;
				}

				try {
					h.img = jsonOb.getString("img");
				} catch (Exception e) {
					h.img = "";
				}

				try {
					h.startTime = jsonOb.getString("startTime");
				} catch (Exception e) {
					h.startTime = "";
				}

				try {
					h.endTime = jsonOb.getString("endTime");
				} catch (Exception e) {
					h.endTime = "";
				}

				try {
					h.score = jsonOb.getString("score");
				} catch (Exception e) {
					h.score = "";
				}

				try {
					h.BstartTime = jsonOb.getString("BstartTime");
				} catch (Exception e) {
					h.BstartTime = "";
				}

				try {
					h.phone = jsonOb.getString("mobile");
				} catch (Exception e) {
					h.phone = "";
				}

				try {
					h.Language = jsonOb.getString("Language");
				} catch (Exception e) {
					h.Language = "";
				}

				try {
					h.club = jsonOb.getString("club");
				} catch (Exception e) {
					h.club = "";
				}

				try {
					h.video = jsonOb.getString("video");
				} catch (Exception e) {
					h.video = "";
				}

				try {
					h.Field41 = jsonOb.getString("Field41");
				} catch (Exception e) {
					h.Field41 = "";
				}

				try {
					h.Field42 = jsonOb.getString("Field42");
				} catch (Exception e) {
					h.Field42 = "";
				}

				try {
					h.CompDate = jsonOb.getString("date");
				} catch (Exception e) {
					h.CompDate = "";
				}

				try {
					h.compName = jsonOb.getString("description");
				} catch (Exception e) {
					h.compName = "";
				}


			} catch (Exception e) {
			}
			i++;
		}
		return lnm;

	}

	/**
	 * Every parsed object yields one LineInComproll. A failing key leaves it and later fields at
	 * their defaults; for example, a non-integer "Rolls" leaves TimeStart unset.
	 */
	public LineInComproll[] JasonToLineInComproll(String inputJason)
	{
		int i=0;
		ConcurrentLinkedQueue<JSONObject> res = Firstparse(inputJason);
		LineInComproll[] lnm = new LineInComproll[res.size()];
		for(JSONObject jsonOb:res)
		{
			lnm[i]=new LineInComproll();
			LineInComproll h=lnm[i];
			try {
				h.Description=jsonOb.getString("description");
				h.Rolls=jsonOb.getInt("Rolls");
				h.TimeStart=jsonOb.getString("TimeStart");

			} catch (Exception e) {
			}
			i++;

		}

		return lnm;

	}

	/**
	 * One CompSection per object, read in the order section, name, Rolls, sex and stopping at the
	 * first key that fails.
	 */
	public CompSection[] JasonToLineInSection(String inputJason)
	{
		int i=0;
		ConcurrentLinkedQueue<JSONObject> res = Firstparse(inputJason);
		CompSection[] lnm = new CompSection[res.size()];
		for(JSONObject jsonOb:res)
		{
			lnm[i]=new CompSection();
			CompSection h=lnm[i];
			try {
				h.section=jsonOb.getInt("section");
				h.name=jsonOb.getString("name");
				h.Rolls=jsonOb.getInt("Rolls");
				h.sex=jsonOb.getString("sex");

			} catch (Exception e) {
			}
			i++;

		}
		return lnm;
	}




	// Splits a flat JSON array into its objects, each taken from '{' up to the next '}'
	public ConcurrentLinkedQueue<JSONObject> Firstparse(String inputJason)
	{

		// Objects come out in input order. Callers size their arrays from this queue, and text
		// that fails to parse is dropped, so the size counts only parsed objects.
		ConcurrentLinkedQueue<JSONObject> res = new ConcurrentLinkedQueue<JSONObject>();




		int i=0;

		// Each pass copies from a '{' up to but not including the next '}', then appends the '}'
		// itself. i is left on that '}', and the next pass skips past it to the following '{'. So
		// [{"a":1},{"b":2}] yields two objects. The last pass finds no '{' and builds only "}",
		// which fails to parse and is discarded.
		while (i<inputJason.length())
		{

			String objectText="";
			if (inputJason.charAt(i)==']')
				break;
			while (i<inputJason.length() && inputJason.charAt(i)!='{')
				i++;
			while (i<inputJason.length() && inputJason.charAt(i)!='}')
			{
				objectText += inputJason.charAt(i);
				i++;
			}

			objectText+="}";
			try
			{
				res.add(new JSONObject(objectText));

			} catch (Exception e)
			{
			}
		}


		return res;
	}

	/**
	 * Same scan as Firstparse, made static so JasonToSectionsAndRolls can call it without an
	 * instance.
	 */
	public static ConcurrentLinkedQueue<JSONObject> FirstparseStatic(String inputJason)
	{

		ConcurrentLinkedQueue<JSONObject> res = new ConcurrentLinkedQueue<JSONObject>();




		int i=0;

		while (i<inputJason.length())
		{

			String objectText="";
			if (inputJason.charAt(i)==']')
				break;
			while (i<inputJason.length() && inputJason.charAt(i)!='{')
				i++;
			while (i<inputJason.length() && inputJason.charAt(i)!='}')
			{
				objectText += inputJason.charAt(i);
				i++;
			}

			objectText+="}";
			try
			{
				res.add(new JSONObject(objectText));

			} catch (Exception e)
			{
			}
		}


		return res;
	}


}
