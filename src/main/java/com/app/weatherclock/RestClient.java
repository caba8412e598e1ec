package com.app.weatherclock;

// SKELETON: to be filled in.
public class RestClient {
	public enum RequestMethod { GET, POST }
	public RestClient(String url) {}
	public void AddParam(String name, String value) {}
	public void Execute(RequestMethod method) throws Exception {}
	public String getResponse() { return null; }
}
