/*
 * Computes the great-circle distance in kilometres between two latitude/longitude points given in
 * degrees, using the haversine formula on a sphere of radius 6371 km; for example, (0,0) to (0,1)
 * gives about 111.19 km.
 */
package com.framework.dg.helpers;

public class LocationHelper 
{
	public static double getDistanceBetweenCoordinates(double lat1, double lon1, double lat2, double lon2) 
	{
		final double RADIUS = 6371;  // km
		final double DEG_TO_RAD = Math.PI / 180;
		double lat1Rad = lat1 * DEG_TO_RAD;
		double lat2Rad = lat2 * DEG_TO_RAD;
		double dLat = lat2Rad - lat1Rad;
		double dLon = lon2 * DEG_TO_RAD - lon1 * DEG_TO_RAD;
		double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
	        Math.cos(lat1Rad) * Math.cos(lat2Rad) * 
	        Math.sin(dLon/2) * Math.sin(dLon/2); 
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a)); 
		double d = RADIUS * c;
		return d;
	}
}
