/*
 * Binds a list of CityListBean rows to a RecyclerView of single-text city items. The row's type
 * picks one of two color schemes. Row 0 shows a prefix plus county and city, and every other row
 * shows only the city. A tap on a real city row passes that row's city, county and codes to the
 * listener set with setOnCityClickListener. getPositionForSection finds the row whose city equals
 * an index character, so the list can be scrolled to it.
 */
package com.velvatia.errands.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvatia.errands.R;
import com.velvatia.errands.model.CityListBean;

import java.util.List;

public class CityRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mLayoutInflater;
    private List<CityListBean> mList;

    private OnCityClickListener onCityClickListener;
    private Context mContext;

    public CityRecyclerAdapter(Context context, List<CityListBean> mList) {
        mLayoutInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mList = mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the list, so the item's root keeps its layout params.
        View view = mLayoutInflater.inflate(R.layout.item_city, parent, false);
        return new CityHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // A type other than "0" or "1", or null, sets no colors, so the row keeps the colors of
        // the view it reuses.
        if ("0".equals(mList.get(position).getType())) {
            ((CityHolder) holder).mCityName.setBackgroundResource(R.color.y_bg_suoyin);
            ((CityHolder) holder).mCityName.setTextColor(mContext.getResources().getColor(R.color.y_text_suoyin));
        } else if ("1".equals(mList.get(position).getType())) {
            ((CityHolder) holder).mCityName.setBackgroundResource(R.color.y_bg_city);
            ((CityHolder) holder).mCityName.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        if (position == 0) {
            ((CityHolder) holder).mCityName.setText("当前："
                    + mList.get(position).getCounty() + mList.get(position).getCity());
        } else {
            ((CityHolder) holder).mCityName.setText(mList.get(position).getCity());
        }

        ((CityHolder) holder).mCityName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, a tap does nothing.
                if (onCityClickListener != null) {
                    String city = mList.get(position).getCity();
                    String county = mList.get(position).getCounty();
                    // Rows without a city or county, rows whose city is one character (such as
                    // index-letter rows matched by getPositionForSection) and the "已开通城市" heading
                    // row are not passed on.
                    if (city == null || county == null ||
                            city.length() == 1 || "已开通城市".equals(city)) {
                        return;
                    }
                    // Row 0 is the current-location row, and a tap on it is ignored.
                    if (position == 0) {
                        return;
                    }
                    onCityClickListener.onCityClick(city,
                            mList.get(position).getCountryNum(), mList.get(position).getCityNum(),
                            mList.get(position).getProvinceNum(), county);
                }
            }
        });

        // The upper bound keeps position + 1 inside the list. Rows 0 to 3 and the last row show
        // the layout's divider, also in a recycled holder.
        if (position > 3 && position < mList.size() - 1) {
            // The divider is hidden when this row or the next one has type "0". For example, if
            // row 5 is a city and row 6 is type "0", row 5 shows no divider.
            if ("0".equals(mList.get(position + 1).getType()) || "0".equals(mList.get(position).getType())) {
                ((CityHolder) holder).itemLine.setVisibility(View.GONE);
            } else {
                ((CityHolder) holder).itemLine.setVisibility(View.VISIBLE);
            }
        } else {
            ((CityHolder) holder).itemLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // The list given to the constructor is stored, not copied, so changes to it show here once
        // the adapter is notified.
        return mList.size();
    }

    // 获取索引位置
    public int getPositionForSection(String character) {
        // This returns the first row whose city equals character, or -1 if none does. For "#", any
        // non-empty list returns 0 on the first pass. An empty list returns -1 even for "#", and a
        // null character throws on a non-empty list.
        for (int i = 0; i < mList.size(); i++) {
            if (character.equals(mList.get(i).getCity())) {
                return i;
            }
            if ("#".equals(character)) {
                return 0;
            }
        }
        return -1;
    }

    class CityHolder extends RecyclerView.ViewHolder {
        TextView mCityName;
        View itemLine;

        public CityHolder(View itemView) {
            super(itemView);
            // The views are looked up once per holder and reused at each bind.
            mCityName = (TextView) itemView.findViewById(R.id.tv_city);
            itemLine = itemView.findViewById(R.id.item_line);
        }
    }

    public void setOnCityClickListener(OnCityClickListener onCityClickListener) {
        this.onCityClickListener = onCityClickListener;
    }

    public interface OnCityClickListener {
        void onCityClick(String city, String countryNum, String cityNum, String provinceNum, String county);
    }
}
