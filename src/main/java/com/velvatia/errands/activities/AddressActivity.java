/*
 * Shows the signed-in user's saved addresses and lets them add, edit or delete one, or mark one as
 * default. When opened with type "type", it also lets them pick an address and return it to the
 * caller. onResume fetches the list unless the static iscontrol flag says the user just backed out
 * of AddAddressActivity, and each fetch rebuilds the adapter over the shared data list. Row
 * buttons call setAddres and deleatuseraddres, which post to the server and then update the icons
 * or refetch. onDestroy clears iscontrol so the next visit always loads.
 */
package com.velvatia.errands.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lqr.adapter.LQRAdapterForAbsListView;
import com.lqr.adapter.LQRViewHolderForAbsListView;
import com.orhanobut.logger.Logger;
import com.velvatia.errands.AndroidAppliation;
import com.velvatia.errands.R;
import com.velvatia.errands.baseactivities.BaseActivity;
import com.velvatia.errands.manager.ToastManager;
import com.velvatia.errands.model.BeseMoel;
import com.velvatia.errands.model.SerachAddresBean;
import com.velvatia.errands.rxurl.CallBack;
import com.velvatia.errands.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 地址的获取
 * 地址的删除，编辑，和添加，选择默认地址
 */

public class AddressActivity extends BaseActivity {

    private View v_goback;
    private TextView tv_title;
    private LinearLayout ll_address_add;
    private ListView addresserlistview;
    /**
     * Recreated on every successful non-empty fetch and null until the first one.
     */
    public LQRAdapterForAbsListView<SerachAddresBean.Addres> daapter;
    /**
     * Backing list shared by the adapter and by all row listeners, which look rows up by position.
     */
    public ArrayList<SerachAddresBean.Addres> data = new ArrayList<>();
    private String type;
    /**
     * Maps each row position to the default-marker icon last bound for it, so a tap can reset
     * every other marker without redrawing the list. When a row is bound again, its position's
     * entry is replaced.
     */
    private Map<Integer, ImageView> imagelis = new HashMap<>();
    /**
     * Static so that AddAddressActivity can set it: true skips the next reload in onResume, and
     * false allows it.
     */
    public static boolean iscontrol = false;//判断是否是从AddAddressActivity


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.addresses);
        type = getIntent().getStringExtra("type");
        init();
    }

    /**
     * 主方法
     */
    private void init() {
        getAllViews();
        setParams();
        setListener();
    }

    @Override
    protected void onDestroy() {
        // Reset so a true left over from a back press cannot block the first fetch on the next
        // launch.
        iscontrol = false;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The list is cleared before fetching because the callback appends with addAll. Without
        // the clear, each resume would duplicate every address.
        if (iscontrol == false) {
            data.clear();
            getSerachUserAddressList();
        }
        super.onResume();
    }

    /**
     * 查找地址
     */
    private void getSerachUserAddressList() {
        Map<String, Object> map = new HashMap<>();
        // The user id is sent under the key "id", or -1 when none is stored.
        map.put("id", PreferencesUtils.get(AddressActivity.this, "userid", -1));

        AndroidAppliation.getInstance().post.go("https://203.0.113.10/api/user/searchUserAddressList", map, new CallBack<SerachAddresBean>() {

            @Override
            public void Success(SerachAddresBean moel) {
                if (moel.getState() == 200) {
                    // When the server returns no addresses, no new adapter is set in this call.
                    if (moel.getData().size() != 0) {
                        data.addAll(moel.getData());
                        Logger.e(data.size() + "位数");
                        daapter = new LQRAdapterForAbsListView<SerachAddresBean.Addres>(getActivity(), data, R.layout.address_item) {
                            @Override
                            public void convert(LQRViewHolderForAbsListView helper, SerachAddresBean.Addres item, final int postion) {
                                helper.setText(R.id.nikename_address, item.getRealname());
                                helper.setText(R.id.phonenumber, item.getMobile());

                                // Street and detail are joined with no separator; for example,
                                // "Main St" and "Room 5" show as "Main StRoom 5".
                                helper.setText(R.id.street_addresss, item.getStreet() + item.getAddress());

                                imagelis.put(postion, (ImageView) helper.getView(R.id.isdefault));
                                // The marker image comes from isdefault, where 1 means default.
                                if (item.getIsdefault() == 1) {
                                    helper.setBackgrounResource(R.id.isdefault, R.mipmap.icon_address_selected);
                                } else {
                                    helper.setBackgrounResource(R.id.isdefault, R.mipmap.icon_address_unslect);
                                }
                                // Selection mode is enabled only when the "type" extra equals the
                                // string "type". Tapping a row then returns its address to the
                                // caller with RESULT_OK and closes the list.
                                if (type.equals("type")) {
                                    helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(getActivity(), HelpSendActivity.class);
                                            intent.putExtra("address", data.get(postion).getAddress());
                                            // Area, city and province are stored as strings and
                                            // parsed to ints here, so a non-numeric value throws
                                            // NumberFormatException.
                                            intent.putExtra("area", Integer.parseInt(data.get(postion).getArea()));
                                            intent.putExtra("city", Integer.parseInt(data.get(postion).getCity()));
                                            intent.putExtra("lat", data.get(postion).getLat());
                                            intent.putExtra("lng", data.get(postion).getLng());
                                            intent.putExtra("province", Integer.parseInt(data.get(postion).getProvince()));
                                            intent.putExtra("street", data.get(postion).getStreet());
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    });
                                }


                                helper.getView(R.id.isdefaultlayout).setOnClickListener(new View.OnClickListener() {
                                    //默认设置地址的点击事件
                                    @Override
                                    public void onClick(View view) {
                                        // Walks every stored marker. The tapped row's marker goes
                                        // through the server call, while every other marker is
                                        // switched to the unselected image at once, before the
                                        // server answers.
                                        for (Map.Entry<Integer, ImageView> entry : imagelis.entrySet()) {
                                            int key = entry.getKey();
                                            ImageView value = entry.getValue();
                                            if (key == postion) {
                                                // The tapped marker turns selected only after
                                                // setAddres receives state 200.
                                                setAddres(data.get(postion).getId(), value);
                                            } else {
                                                value.setBackgroundResource(R.mipmap.icon_address_unslect);
                                            }
                                        }
                                    }
                                });

                                helper.getView(R.id.ll_delete).setOnClickListener(new View.OnClickListener() {
                                    //删除地址
                                    @Override
                                    public void onClick(View view) {
                                        new AlertDialog.Builder(getActivity())
                                                .setTitle("提示")
                                                .setMessage("是否删除？")
                                                .setPositiveButton("是",
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // Deletion happens only on "是"; "否" just closes the
                                                                // dialog.
                                                                deleatuseraddres(data.get(postion).getId());
                                                            }
                                                        })
                                                .setNegativeButton("否", null)
                                                .show();
                                    }
                                });

                                helper.getView(R.id.edit).setOnClickListener(new View.OnClickListener() {
                                    //编辑地址，传递该地址的参数
                                    @Override
                                    public void onClick(View view) {
                                        // Passes every field AddAddressActivity needs to prefill
                                        // its form, plus type "edit" and the address id so that it
                                        // sends an update instead of an add.
                                        Intent intent = new Intent(AddressActivity.this, AddAddressActivity.class);
                                        intent.putExtra("address", data.get(postion).getAddress());
                                        intent.putExtra("area", Integer.parseInt(data.get(postion).getArea()));
                                        intent.putExtra("city", Integer.parseInt(data.get(postion).getCity()));
                                        intent.putExtra("isDefault", data.get(postion).getIsdefault());
                                        intent.putExtra("lat", data.get(postion).getLat());
                                        intent.putExtra("lng", data.get(postion).getLng());
                                        intent.putExtra("mobile", data.get(postion).getMobile());
                                        intent.putExtra("province", Integer.parseInt(data.get(postion).getProvince()));
                                        intent.putExtra("realName", data.get(postion).getRealname());
                                        intent.putExtra("street", data.get(postion).getStreet());
                                        intent.putExtra("type", "edit");
                                        intent.putExtra("id", data.get(postion).getId());
                                        // No result is awaited; the list refreshes through
                                        // onResume once AddAddressActivity clears iscontrol after
                                        // saving.
                                        startActivity(intent);
                                    }
                                });


                            }
                        };
                        addresserlistview.setAdapter(daapter);
                    }
                }

            }
        }, true);

    }

    /**
     * 获取所有的view
     */
    private void getAllViews() {
        v_goback = findViewById(R.id.v_goback);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_address_add = (LinearLayout) findViewById(R.id.ll_address_add);
        addresserlistview = (ListView) findViewById(R.id.addresserlistview);
    }

    /**
     * 设置参数
     */
    private void setParams() {
        tv_title.setText("我的地址");
    }

    /**
     * 设置点击监听
     */
    private void setListener() {
        View.OnClickListener li = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.v_goback:
                        // Leaves without touching iscontrol.
                        finish();
                        break;
                    case R.id.ll_address_add://增加地址
                        Intent intent = new Intent(AddressActivity.this, AddAddressActivity.class);
                        // Any type other than "edit" makes AddAddressActivity open in add mode.
                        intent.putExtra("type", "noedit");
                        startActivity(intent);
                        break;
                }
            }
        };
        v_goback.setOnClickListener(li);
        ll_address_add.setOnClickListener(li);
    }

    /**
     * 设置默认地址
     */
    private void setAddres(final int addressId, final ImageView view) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", PreferencesUtils.get(AddressActivity.this, "userid", -1));
        map.put("addressId", addressId);

        AndroidAppliation.getInstance().post.go("https://203.0.113.10/api/user/setUpDefaultAddress", map, new CallBack<BeseMoel>() {

            @Override
            public void Success(BeseMoel moel) {
                if (moel.getState() == 200) {
                    view.setBackgroundResource(R.mipmap.icon_address_selected);
                    for (SerachAddresBean.Addres a : data) {
                        a.setIsdefault(a.getId() == addressId ? 1 : 0);
                    }
                }
            }
        }, true);
    }

    /**
     * 删除地址
     */

    private void deleatuseraddres(int addressId) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", PreferencesUtils.get(AddressActivity.this, "userid", -1));
        map.put("addressId", addressId);
        AndroidAppliation.getInstance().post.go("https://203.0.113.10/api/user/deleteUserAddress", map, new CallBack<BeseMoel>() {
            @Override
            public void Success(BeseMoel moel) {
                if (moel.getState() == 200) {
                    ToastManager.getInstance().showToast("删除成功");
                    data.clear();
                    getSerachUserAddressList();
                    daapter.notifyDataSetChanged();
                } else {
                    // A failure shows the server's own message as a long toast.
                    Toast.makeText(AddressActivity.this, moel.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, true);
    }
}
