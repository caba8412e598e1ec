/*
 * Converts Gregorian dates to the Persian solar (Shamsi) calendar with a day-of-year calculation
 * and extracts the parts the notification title uses. Inputs are year/month/day strings separated
 * by "/". MiladiToShamsi returns a zero-padded year, month and day string. getShamsiday,
 * getShamsiyear and getShamsiMonth cut fixed positions out of that string, so they depend on its
 * four-digit year and two-digit fields. getShamsiDayName instead parses the Gregorian date and
 * maps its English weekday abbreviation to a Persian name. All members are static.
 */
package com.app.weatherclock;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PersianDate {
	
	
	 /**
	  * Returns today's Gregorian date. Calendar.MONTH is zero-based, hence the +1, and month and
	  * day are padded to two digits, e.g. 5 March 2024 with "-" gives 2024-03-05.
	  */
	 public static String getMiladi(String Seprator) { 
	        Calendar c = Calendar.getInstance();

	        String Y = Integer.toString(c.get(Calendar.YEAR));
	        String M = Integer.toString(c.get(Calendar.MONTH)+1);
	        if (M.length() == 1) {
	            M = "0" + M;
	        }
	        String D = Integer.toString(c.get(Calendar.DAY_OF_MONTH));
	        if (D.length() == 1) {
	            D = "0" + D;
	        }
	        return (Y + Seprator + M + Seprator + D);
	    }


	    public static String getMiladi() {
	        return getMiladi("/");
	    }
	    
	    
	    public static String getShamsi(String sourcedate) {
	        return MiladiToShamsi(sourcedate );
	    }
	    
	    
	    /**
	     * The separator only shapes the output; the input must still use "/".
	     */
	    public static String getShamsi(String MiladiDate, String Seprator) {
	        return MiladiToShamsi(MiladiDate, Seprator);
	    }
	    
	    

	    /**
	     * Gregorian rule: a century year is leap only when divisible by 400 (1900 is not, 2000
	     * is); any other year is leap when divisible by 4.
	     */
	    private static boolean MiladiIsLeap(int tt) {
	        return ((tt % 100) == 0 && (tt % 400) == 0) || ((tt % 100) != 0 && (tt % 4) == 0);
	    }

	    
	    /**
	     * Characters 8 and 9 of yyyy/MM/dd hold the day; parsing drops the pad, so "05" becomes
	     * "5".
	     */
	    public static String getShamsiday(String sourcedate) {
	    	return String.valueOf(Integer.parseInt(getShamsi(sourcedate).substring(8, 10)));
	    }
	    
	    /**
	     * Characters 0 to 3 hold the year, which is returned unchanged for four-digit years.
	     */
	    public static String getShamsiyear(String sourcedate) {
	    	return String.valueOf(Integer.parseInt(getShamsi(sourcedate).substring(0, 4)));
	    }

	    /**
	     * The weekday is taken from the Gregorian date, since a given day has the same weekday in
	     * both calendars.
	     */
	    public static String getShamsiDayName(String sourcedate) {
			Calendar cal = null;
			DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
			
			if (sourcedate != null) {
				Date date;
				try {
					date = formatter.parse(sourcedate);
					cal = Calendar.getInstance();
					cal.setTime(date);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// English abbreviations whatever the default locale, so a branch always matches.
			SimpleDateFormat dateFormat = new SimpleDateFormat("EE", Locale.ENGLISH);
			String weekname = dateFormat.format(cal.getTime());
			
			// A value outside these seven abbreviations is returned as the English text.
			if (weekname.equals("Tue")) {
				weekname = "سه شنبه";
			}
			else  if (weekname.equals("Wed")) {
				weekname = "چهارشنبه";
			}
			else  if (weekname.equals("Thu")) {
				weekname = "پنج شنبه";
			}
			else  if (weekname.equals("Fri")) {
				weekname = "جمعه";
			}
			else  if (weekname.equals("Sat")) {
				weekname = "شنبه";
			}
			else  if (weekname.equals("Sun")) {
				weekname = "یکشنبه";
			}
			else  if(weekname.equals("Mon")){
				weekname = "دو شنبه";
			}
			return weekname;
			
		}
	    
    public static String getShamsiMonth(String sourcedate) {
    	// Characters 5 and 6 hold the month, 1 to 12. Any other number leaves PersianMonth null,
    	// and String.valueOf then returns the text "null".
    	int pmonth = Integer.parseInt(getShamsi(sourcedate).substring(5, 7));
       	String PersianMonth=null; 
    	switch (pmonth) {  
		case 1:
			PersianMonth="فروردین";  
			break;  
		case 2:
			PersianMonth="اردیبهشت";  
			break;  
		case 3:
			PersianMonth="خرداد";  
			break;  
		case 4:
			PersianMonth="تیر";  
			break;  
		case 5:
			PersianMonth="مرداد";  
			break;  
		case 6:
			PersianMonth="شهریور";  
			break;  
		case 7:
			PersianMonth="مهر";  
			break; 
		case 8:
			PersianMonth="آبان";  
			break;  
		case 9:
			PersianMonth="آذر";  
			break;  
		case 10:
			PersianMonth="دی";  
			break;  
		case 11:
			PersianMonth="بهمن";  
			break;  
		case 12:
			PersianMonth="اسفند";  
			break;  
		default:
			break;  
		}  
    	return String.valueOf(PersianMonth);
    }
	    
	    /**
	     * Year is read before the first "/", month between the two, and day after. Fields need no
	     * padding, since parseInt reads them, e.g. "2024/3/5" gives 2024, 3, 5.
	     */
	    public static  String MiladiToShamsi(String MiladiDate, String Seprator) {
	        int Y, M, D;

	        int index = MiladiDate.indexOf("/");

	        Y = Integer.parseInt(MiladiDate.substring(0, index));
	        String s = MiladiDate.substring(index + 1, MiladiDate.length());
	        index = s.indexOf("/");
	        M = Integer.parseInt(s.substring(0, index));
	        D = Integer.parseInt(s.substring(index + 1, s.length()));

	        return MiladiToShamsi(M, D, Y, Seprator);
	    }

	    public static String MiladiToShamsi(String MiladiDate) {
	        return MiladiToShamsi(MiladiDate, "/");
	    }
	    
	    /**
	     * Finds the Gregorian day of the year, then measures it against day 79. The first six
	     * Persian months have 31 days (186 in all) and the next ones 30. Dates up to day 79 fall
	     * in Dey, Bahman or Esfand of the previous Persian year.
	     */
	    public static  String MiladiToShamsi(int iMiladiMonth, int iMiladiDay, int iMiladiYear, String Seprator) {
	        // Index m holds the days in all months before month m+1, so index iMiladiMonth - 1
	        // plus the day gives the day of the year.
	        int[] sumDayMiladiMonth = new int[12];
	        sumDayMiladiMonth[1] = 31;
	        sumDayMiladiMonth[2] = 59;
	        sumDayMiladiMonth[3] = 90;
	        sumDayMiladiMonth[4] = 120;
	        sumDayMiladiMonth[5] = 151;
	        sumDayMiladiMonth[6] = 181;
	        sumDayMiladiMonth[7] = 212;
	        sumDayMiladiMonth[8] = 243;
	        sumDayMiladiMonth[9] = 273;
	        sumDayMiladiMonth[10] = 304;
	        sumDayMiladiMonth[11] = 334;

	        // Same totals, raised by one from March on to count 29 February.
	        int[] sumDayMiladiMonthLeap = new int[12];
	        sumDayMiladiMonthLeap[1] = 31;
	        sumDayMiladiMonthLeap[2] = 60;
	        sumDayMiladiMonthLeap[3] = 91;
	        sumDayMiladiMonthLeap[4] = 121;
	        sumDayMiladiMonthLeap[5] = 152;
	        sumDayMiladiMonthLeap[6] = 182;
	        sumDayMiladiMonthLeap[7] = 213;
	        sumDayMiladiMonthLeap[8] = 244;
	        sumDayMiladiMonthLeap[9] = 274;
	        sumDayMiladiMonthLeap[10] = 305;
	        sumDayMiladiMonthLeap[11] = 335;

	        // deyDayDiff is the Dey day number of 31 December: 10, or 11 when the previous
	        // Gregorian year was leap.
	        int dayCount, shamsiYear, shamsiMonth, shamsiDay, farvardinDayDiff = 79, deyDayDiff;
	        if (MiladiIsLeap(iMiladiYear))
	            dayCount = sumDayMiladiMonthLeap[iMiladiMonth - 1] + iMiladiDay;
	        else
	            dayCount = sumDayMiladiMonth[iMiladiMonth - 1] + iMiladiDay;

	        if (MiladiIsLeap(iMiladiYear - 1))
	            deyDayDiff = 11;
	        else
	            deyDayDiff = 10;

	        // For example, on 21 March 2023 dayCount is 59 + 21 = 80; minus 79 gives 1, so month 1
	        // day 1 of 2023 - 621 = 1402.
	        if (dayCount > farvardinDayDiff) {
	            dayCount = dayCount - farvardinDayDiff;
	            if (dayCount <= 186) {
	                // A remainder of 0 means the last day of a 31-day month, e.g. count 62 gives
	                // month 2 day 31, not month 3 day 0.
	                switch (dayCount % 31) {
	                    case 0:
	                        shamsiMonth = dayCount / 31;
	                        shamsiDay = 31;
	                        break;
	                    default:
	                        shamsiMonth = (dayCount / 31) + 1;
	                        shamsiDay = (dayCount % 31);
	                        break;
	                }
	                shamsiYear = iMiladiYear - 621;
	            } else {
	                // Past 186 the months are 30 days long and counted from month 7, e.g. count
	                // 190 leaves 4, giving month 7 day 4.
	                dayCount = dayCount - 186;
	                switch (dayCount % 30) {
	                    case 0:
	                        shamsiMonth = (dayCount / 30) + 6;
	                        shamsiDay = 30;
	                        break;
	                    default:
	                        shamsiMonth = (dayCount / 30) + 7;
	                        shamsiDay = (dayCount % 30);
	                        break;
	                }
	                shamsiYear = iMiladiYear - 621;
	            }
	        } else {
	            // For example, on 1 January 2023 the count is 1 + 10 = 11, so month 10 day 11 of
	            // 2023 - 622 = 1401.
	            dayCount = dayCount + deyDayDiff;
	            switch (dayCount % 30) {
	                case 0:
	                    shamsiMonth = (dayCount / 30) + 9;
	                    shamsiDay = 30;
	                    break;
	                default:
	                    shamsiMonth = (dayCount / 30) + 10;
	                    shamsiDay = (dayCount % 30);
	                    break;
	            }
	            shamsiYear = iMiladiYear - 622;
	        }
	        // Month and day are padded to two digits so the substring readers above find fixed
	        // positions.
	        String Y, M, D;
	        Y = String.valueOf(shamsiYear);
	        D = String.valueOf(shamsiDay);
	        if (D.length() == 1)
	            D = "0" + D;
	        M = String.valueOf(shamsiMonth);
	        if (M.length() == 1)
	            M = "0" + M;
	        return (Y + Seprator + M + Seprator + D);
	    }
	
	
}
