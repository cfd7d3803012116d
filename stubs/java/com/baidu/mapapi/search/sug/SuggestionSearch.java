/*
 * Stand-in for the Baidu search SDK's SuggestionSearch: completes a keyword against the places file
 * (com.baidu.mapapi.Places). A place matches when the keyword is part of its name, street or district and,
 * if a city is given, the city names contain one another ("北京" finds 北京市). The answer reaches the
 * listener on the main thread, after requestSuggestion returns.
 */
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.Places;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    /** False when there is no keyword to look for. */
    public boolean requestSuggestion(SuggestionSearchOption option) {
        final String keyword = option.keyword == null ? "" : option.keyword.trim();
        if (keyword.isEmpty()) return false;
        String city = option.city == null ? "" : option.city.trim();
        List<SuggestionResult.SuggestionInfo> found = new ArrayList<>();
        for (Places.Place p : Places.all()) {
            boolean inCity = city.isEmpty() || p.city.contains(city) || city.contains(p.city);
            if (inCity && (p.name.contains(keyword) || p.street.contains(keyword) || p.district.contains(keyword))) {
                SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                info.key = p.name;
                info.city = p.city;
                info.district = p.district;
                info.pt = new LatLng(p.lat, p.lng);
                found.add(info);
            }
        }
        final SuggestionResult result = new SuggestionResult(found);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetSuggestionResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
