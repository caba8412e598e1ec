/*
 * Answers the screens' weather questions from one stored JSON object per city. Every public reader
 * loads it with getStored, walks the "hourly" or "daily" data array with find to locate the entry
 * matching a calendar day or hour, and copies a fixed set of keys as text through value. A
 * JSONException anywhere yields an empty list (or null in getHourlyWeather) instead of a partial
 * result. getFirstHour also records in PrefClass whether the data is stale.
 */
package com.app.weatherclock;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a city's stored weather: the server's object for that city, as DatabaseClass.updateCity
 * stored it (encodejson'd). Times in it are unix seconds; "now" and hours and days are those of
 * java.util.Calendar in the default time zone. Values come back as text, null where a key is absent.
 */
public class WeatherClass {

	// Calendar fields that place an hourly entry: its day and its hour.
	private static final int[] HOUR_FIELDS={Calendar.YEAR,Calendar.DAY_OF_YEAR,Calendar.HOUR_OF_DAY};

	public ArrayList<String> getLocations(Context cont)
	{
		DatabaseClass db=new DatabaseClass();
		return db.getLocations(cont);
	}

	/**
	 * [temperature, windSpeed, humidity] of "currently"; empty when the city has no weather.
	 */
	public ArrayList<String> getCurrentWeather(Context cont, int id)
	{
		ArrayList<String> list=new ArrayList<String>();
		try
		{
			JSONObject weather=getStored(cont,id);
			if(weather!=null)
			{
				JSONObject current=weather.getJSONObject("currently");
				list.add(value(current,"temperature"));
				list.add(value(current,"windSpeed"));
				list.add(value(current,"humidity"));
			}
		}catch(JSONException e)
		{
			e.printStackTrace();
			// Clearing drops the values already added, so callers get either all three or none.
			list.clear();
		}
		return list;
	}

	/**
	 * From today's entry of hour (0-23), twelve hours as [temperature, icon, temperature, icon, ...]
	 * (24 items); empty when the stored hours don't reach twelve from there. Also sets
	 * PrefClass.setUpdate to 1 when "currently" is more than 12 hours old, else to 0.
	 */
	public ArrayList<String> getFirstHour(Context cont, int id, int hour)
	{
		ArrayList<String> list=new ArrayList<String>();
		try
		{
			JSONObject weather=getStored(cont,id);
			if(weather!=null)
			{
				Calendar now=Calendar.getInstance();
				// The age is in milliseconds. 12*60*60*1000 is 43,200,000, so a "currently" time
				// 13 hours back gives about 46,800,000 and sets the update flag to 1.
				long age=now.getTimeInMillis()-weather.getJSONObject("currently").getLong("time")*1000;
				PrefClass pref=new PrefClass();
				pref.setUpdate(cont,age>12*60*60*1000L ? 1 : 0);

				JSONArray data=weather.getJSONObject("hourly").getJSONArray("data");
				// The day comes from now, not from hour, so asking for hour 3 at 22:00 looks for
				// 03:00 of today, never tomorrow.
				int first=find(data,HOUR_FIELDS,new int[]{now.get(Calendar.YEAR),now.get(Calendar.DAY_OF_YEAR),hour});
				// Example: with 48 entries and the match at index 40, 40+12=52 exceeds 48, so the
				// list stays empty rather than holding fewer than twelve hours.
				if(first!=-1 && first+12<=data.length())
				{
					for(int i=first;i<first+12;i++)
					{
						JSONObject entry=data.getJSONObject(i);
						list.add(value(entry,"temperature"));
						list.add(value(entry,"icon"));
					}
				}
			}
		}catch(JSONException e)
		{
			e.printStackTrace();
			list.clear();
		}
		return list;
	}

	/**
	 * The entry among the next twelve hours (from the current one) whose hour on a 12-hour clock
	 * is the dial position pos (1-12, 12 for 0 and 12 o'clock), as [precipProbability, windSpeed,
	 * humidity]; null when there is none.
	 */
	public ArrayList<String> getHourlyWeather(Context cont, int id, int pos)
	{
		try
		{
			JSONObject weather=getStored(cont,id);
			if(weather!=null)
			{
				// Hours from now to that position, 0 to 11.
				Calendar time=Calendar.getInstance();
				// Example: at 15:20 HOUR is 3. Pos 5 adds (5-3+12)%12=2 hours to give 17:20, pos 3
				// adds 0, and pos 1 adds 10 to give 01:20 the next day. The year and day are read
				// after the add, so that rollover is matched.
				time.add(Calendar.HOUR_OF_DAY,(pos-time.get(Calendar.HOUR)+12)%12);

				JSONArray data=weather.getJSONObject("hourly").getJSONArray("data");
				int i=find(data,HOUR_FIELDS,new int[]{time.get(Calendar.YEAR),time.get(Calendar.DAY_OF_YEAR),time.get(Calendar.HOUR_OF_DAY)});
				if(i!=-1)
					return details(data.getJSONObject(i));
			}
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * From the daily entry of day (day of month), seven days as [temperatureMax, icon, ...]
	 * (14 items); empty when the stored days don't reach seven from there.
	 */
	public ArrayList<String> getFirstWeek(Context cont, int id, int day)
	{
		ArrayList<String> list=new ArrayList<String>();
		try
		{
			JSONObject weather=getStored(cont,id);
			if(weather!=null)
			{
				JSONArray data=weather.getJSONObject("daily").getJSONArray("data");
				// Only the day of month is compared, so the first entry with that number wins;
				// e.g. day 5 matches the earliest 5th in the array.
				int first=find(data,new int[]{Calendar.DAY_OF_MONTH},new int[]{day});
				if(first!=-1 && first+7<=data.length())
				{
					for(int i=first;i<first+7;i++)
					{
						JSONObject entry=data.getJSONObject(i);
						list.add(value(entry,"temperatureMax"));
						list.add(value(entry,"icon"));
					}
				}
			}
		}catch(JSONException e)
		{
			e.printStackTrace();
			list.clear();
		}
		return list;
	}

	/**
	 * The daily entry of day (day of month) as [precipProbability, windSpeed, humidity]; empty
	 * when there is none.
	 */
	public ArrayList<String> getWeeklyWeather(Context cont, int id, int day)
	{
		try
		{
			JSONObject weather=getStored(cont,id);
			if(weather!=null)
			{
				JSONArray data=weather.getJSONObject("daily").getJSONArray("data");
				int i=find(data,new int[]{Calendar.DAY_OF_MONTH},new int[]{day});
				if(i!=-1)
					return details(data.getJSONObject(i));
			}
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		// Unlike getHourlyWeather, a missing entry or a parse error gives an empty list here, not
		// null.
		return new ArrayList<String>();
	}

	// fetches and stores the city's weather; newcity 1 also adds it to the places
	public void updateCity(Context cont, int id, int newcity)
	{
		ApiClass api=new ApiClass();
		api.getWeather(cont,id,newcity);
	}

	// The city's stored weather object, null when it has none.
	private JSONObject getStored(Context cont, int id) throws JSONException
	{
		DatabaseClass db=new DatabaseClass();
		String data=db.getWeather(cont,id);
		if(data==null)
			return null;
		PrefClass pref=new PrefClass();
		// The stored text is passed through decodejson before parsing; a string that still isn't
		// valid JSON throws JSONException, which each caller catches.
		return new JSONObject(pref.decodejson(data));
	}

	// Index of the first entry whose time has these values of these Calendar fields, -1 if none.
	private int find(JSONArray data, int[] fields, int[] values) throws JSONException
	{
		Calendar time=Calendar.getInstance();
		for(int i=0;i<data.length();i++)
		{
			// Every entry must have a numeric "time"; one without it throws and ends the search
			// for the whole call.
			time.setTimeInMillis(data.getJSONObject(i).getLong("time")*1000);
			boolean same=true;
			for(int f=0;f<fields.length;f++)
			{
				if(time.get(fields[f])!=values[f])
					same=false;
			}
			if(same)
				return i;
		}
		return -1;
	}

	// [precipProbability, windSpeed, humidity] of an hourly or daily entry
	private ArrayList<String> details(JSONObject entry) throws JSONException
	{
		ArrayList<String> list=new ArrayList<String>();
		list.add(value(entry,"precipProbability"));
		list.add(value(entry,"windSpeed"));
		list.add(value(entry,"humidity"));
		return list;
	}

	// the key's value as text, null when absent
	private String value(JSONObject entry, String key) throws JSONException
	{
		// isNull is true both for an absent key and for an explicit JSON null, and getString turns
		// a number into text, e.g. 21.5 becomes "21.5".
		if(entry.isNull(key))
			return null;
		return entry.getString(key);
	}
}
