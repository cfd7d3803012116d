/*
 * Part of the stand-in for the Baidu map SDK (no such class in the SDK): the small offline gazetteer shared by
 * the stand-ins. It reads baidu/places.csv from the classpath (header, then name,street,district,city,province,lat,lng);
 * LocationClient reverse-geocodes a fix to the nearest place and SuggestionSearch matches keywords against it.
 */
package com.baidu.mapapi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Places {
    public static final class Place {
        public final String name, street, district, city, province;
        public final double lat, lng;

        Place(String[] f) {
            name = f[0]; street = f[1]; district = f[2]; city = f[3]; province = f[4];
            lat = Double.parseDouble(f[5]);
            lng = Double.parseDouble(f[6]);
        }
    }

    private static List<Place> places;

    private Places() {
    }

    public static synchronized List<Place> all() {
        if (places != null) return places;
        List<Place> list = new ArrayList<>();
        InputStream in = Places.class.getClassLoader().getResourceAsStream("baidu/places.csv");
        if (in == null) throw new IllegalStateException("baidu/places.csv is not on the classpath");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            r.readLine();
            for (String line; (line = r.readLine()) != null; ) {
                if (!line.trim().isEmpty()) list.add(new Place(line.trim().split(",")));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read baidu/places.csv", e);
        }
        places = Collections.unmodifiableList(list);
        return places;
    }

    /** The place nearest to the point, or null when none lies within maxKm. */
    public static Place nearest(double lat, double lng, double maxKm) {
        Place best = null;
        double bestKm = maxKm;
        for (Place p : all()) {
            double km = distanceKm(lat, lng, p.lat, p.lng);
            if (km <= bestKm) {
                best = p;
                bestKm = km;
            }
        }
        return best;
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}
