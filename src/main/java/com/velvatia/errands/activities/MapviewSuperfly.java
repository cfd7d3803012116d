/*
 * Shows one rider's position. The "deliveryId" extra is posted to the delivery-info endpoint, and
 * a successful reply sets the title to the rider's nickname and places a single marker at the
 * returned coordinates, with the map centered on it. The activity forwards its own onResume,
 * onPause and onDestroy to the MapView.
 */
package com.velvatia.errands.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.velvatia.errands.AndroidAppliation;
import com.velvatia.errands.R;
import com.velvatia.errands.baseactivities.BaseActivity;
import com.velvatia.errands.manager.ToastManager;
import com.velvatia.errands.model.DeliverInfoBean;
import com.velvatia.errands.rxnet.utils.MapUtils;
import com.velvatia.errands.rxurl.CallBack;

import java.util.HashMap;

/**
 * 骑手位置：取骑手信息，在地图上标出并居中
 */

public class MapviewSuperfly extends BaseActivity {
    private View v_goback;
    private TextView tv_title;
    private MapView mMapView;
    private BaiduMap mBaiduMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mapview_superfly);
        v_goback = findViewById(R.id.v_goback);
        tv_title = (TextView) findViewById(R.id.tv_title);
        mMapView = (MapView) findViewById(R.id.mMapView);
        mBaiduMap = mMapView.getMap();
        v_goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String deliveryId = getIntent().getStringExtra("deliveryId");
        // Without an id, no request is made and the map keeps its default view.
        if (TextUtils.isEmpty(deliveryId)) {
            ToastManager.getInstance().showToast("暂无骑手信息");
            return;
        }
        // parseInt requires the extra to be a plain decimal integer string.
        getDeliveryInfo(Integer.parseInt(deliveryId));
    }

    private void getDeliveryInfo(int deliveryId) {
        HashMap<String, Object> params = new MapUtils().put("deliveryId", deliveryId).builder();
        AndroidAppliation.getInstance().post.go("https://203.0.113.10/api/userOrder/getDeliveryInfo", params, new CallBack<DeliverInfoBean>() {
            @Override
            public void Success(DeliverInfoBean bean) {
                // Any reply other than state 200 with data present shows the server's message and
                // leaves the map untouched.
                if (bean.getState() == 200 && bean.getData() != null) {
                    tv_title.setText("骑手：" + bean.getData().getDeliveryIdNickName());
                    showRider(bean.getData().getLat(), bean.getData().getLng());
                } else {
                    ToastManager.getInstance().showToast(bean.getMessage());
                }
            }
        });
    }

    private void showRider(double lat, double lng) {
        LatLng point = new LatLng(lat, lng);
        // Clearing first keeps a single marker if this runs again.
        mBaiduMap.clear();
        mBaiduMap.addOverlay(new MarkerOptions()
                .position(point)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_marka))
                .zIndex(9));
        MapStatus.Builder builder = new MapStatus.Builder();
        // Zoom 18 centers tightly on the rider, and the status is applied at once without
        // animation.
        builder.target(point).zoom(18);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    @Override
    public void onResume() {
        // The Baidu MapView must receive these lifecycle calls from its host activity to resume,
        // pause and release its rendering.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }
}
