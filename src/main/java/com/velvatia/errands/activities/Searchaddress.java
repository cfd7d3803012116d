/*
 * Turns typed keywords into Baidu place suggestions within MainActivity.city and returns the
 * tapped suggestion to the caller. Each text change sends a request, and the suggestion listener
 * rebuilds two parallel lists: infos keeps the raw suggestions and rows feeds the SimpleAdapter. A
 * tap looks up the same index in infos and puts its name, city, district and coordinates into the
 * result, under keys chosen by the "type" extra.
 */
package com.velvatia.errands.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.velvatia.errands.R;
import com.velvatia.errands.baseactivities.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地址搜索：输入关键字，百度联想搜索，点击结果返回给调用页面
 * type 为 "AddAddressActivity" 时返回 JD/WD，否则（HelpSendActivity）返回 lat/lng
 */

public class Searchaddress extends BaseActivity {
    private View v_goback;
    private EditText et_search;
    private ListView lv_address;
    /**
     * Read once in onCreate. Only the exact value "AddAddressActivity" switches the coordinate
     * keys.
     */
    private String type;
    private SuggestionSearch mSuggestionSearch;
    /**
     * infos and rows must stay index-aligned, because a list position is used directly as an index
     * into infos.
     */
    private List<SuggestionResult.SuggestionInfo> infos = new ArrayList<>();
    private List<Map<String, String>> rows = new ArrayList<>();
    private SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_address);
        type = getIntent().getStringExtra("type");
        // getAllViews must run before setListener and before any result arrives, because both use
        // the adapter it creates.
        getAllViews();
        setListener();
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
            @Override
            public void onGetSuggestionResult(SuggestionResult result) {
                infos.clear();
                rows.clear();
                if (result != null && result.getAllSuggestions() != null) {
                    for (SuggestionResult.SuggestionInfo info : result.getAllSuggestions()) {
                        // Suggestions without a name or a point are dropped from both lists
                        // together. This keeps the indexes aligned and ensures info.pt is set when
                        // a row is tapped.
                        if (info.key == null || info.pt == null) {
                            continue;
                        }
                        infos.add(info);
                        Map<String, String> row = new HashMap<>();
                        row.put("key", info.key);
                        // The second line is the city and district joined with no separator.
                        row.put("where", info.city + info.district);
                        rows.add(row);
                    }
                }
                // Each result replaces the previous list instead of adding to it.
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void getAllViews() {
        v_goback = findViewById(R.id.v_goback);
        et_search = (EditText) findViewById(R.id.et_search);
        lv_address = (ListView) findViewById(R.id.lv_address);
        adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"key", "where"}, new int[]{android.R.id.text1, android.R.id.text2});
        lv_address.setAdapter(adapter);
    }

    private void setListener() {
        v_goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString().trim();
                // Clearing the field empties the list locally without sending a request.
                if (TextUtils.isEmpty(keyword)) {
                    infos.clear();
                    rows.clear();
                    adapter.notifyDataSetChanged();
                    return;
                }
                // 在定位到的城市里搜索
                String city = MainActivity.city == null ? "" : MainActivity.city;
                mSuggestionSearch.requestSuggestion(new SuggestionSearchOption().city(city).keyword(keyword));
            }
        });
        lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SuggestionResult.SuggestionInfo info = infos.get(position);
                Intent intent = new Intent();
                intent.putExtra("area", info.key);
                intent.putExtra("city", info.city);
                intent.putExtra("district", info.district);
                if ("AddAddressActivity".equals(type)) {
                    // JD receives the latitude and WD the longitude; lat and lng below carry the
                    // same two values.
                    intent.putExtra("JD", info.pt.latitude);
                    intent.putExtra("WD", info.pt.longitude);
                } else {
                    intent.putExtra("lat", info.pt.latitude);
                    intent.putExtra("lng", info.pt.longitude);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the suggestion search object when the page goes away.
        mSuggestionSearch.destroy();
        super.onDestroy();
    }
}
