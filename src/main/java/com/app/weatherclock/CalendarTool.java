/*
 * setIranianDate converts a Shamsi date and keeps the result in three fields, which getGDate then
 * formats. getGDate therefore has to follow a setIranianDate call; before one, every field is 0.
 */
package com.app.weatherclock;

/**
 * Shamsi to Gregorian, the inverse of PersianDate.MiladiToShamsi: Farvardin 1 is day 80 of the
 * Gregorian year (March 21, or March 20 in a leap year), the first six months have 31 days, the
 * next five 30, and Esfand has 30 days when Shamsi year + 621 is a Gregorian leap year (29
 * otherwise).
 */
public class CalendarTool {

	private int gYear, gMonth, gDay;

	public void setIranianDate(int year, int month, int day)
	{
		// Days from Farvardin 1, counting it as 1.
		int dayCount;
		if(month<=6)
			dayCount=(month-1)*31+day;
		else
			dayCount=186+(month-7)*30+day;

		// Farvardin 1 is Gregorian day 80; days past the year's end fall in the next year.
		int year2=year+621;
		// Example: Dey 11 1402 (month 10) counts 186+90+11=287, which is day 366 of 2023. 2023 has
		// 365 days, so the date becomes day 1 of 2024, January 1.
		int dayOfYear=dayCount+79;
		int yearLength=isLeap(year2) ? 366 : 365;
		if(dayOfYear>yearLength)
		{
			dayOfYear-=yearLength;
			year2++;
		}

		int[] monthDays={31,isLeap(year2) ? 29 : 28,31,30,31,30,31,31,30,31,30,31};
		int m=0;
		// Subtracts whole months until the remainder fits. In a leap year, day 61 leaves 30 after
		// January, then 1 after February, which gives March 1.
		while(dayOfYear>monthDays[m])
		{
			dayOfYear-=monthDays[m];
			m++;
		}
		gYear=year2;
		gMonth=m+1;
		gDay=dayOfYear;
	}

	// yyyy, MM, dd joined by separator, e.g. 2023/04/01
	public String getGDate(String separator)
	{
		String M=String.valueOf(gMonth);
		if(M.length()==1)
			M="0"+M;
		String D=String.valueOf(gDay);
		if(D.length()==1)
			D="0"+D;
		return gYear+separator+M+separator+D;
	}

	// Gregorian leap year; the Shamsi year y has a 30-day Esfand when isLeap(y + 621).
	public boolean isLeap(int year)
	{
		return (year%4==0 && year%100!=0) || year%400==0;
	}
}
