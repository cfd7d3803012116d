/*
 * Fills a RecyclerView with a fixed number of orders_unpay rows and binds no data to them. Tapping
 * a row's ll_root opens OrderDetailActivity.
 */
package com.velvatia.errands.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatia.errands.R;
import com.velvatia.errands.activities.OrderDetailActivity;

public class TestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    public TestAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.orders_unpay, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // A new listener is made at each bind. It starts the activity from the constructor's
        // context, which must be an Activity because the intent has no new-task flag.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is attached only to ll_root, so this id check always matches when
                // it is called.
                if (v.getId() == R.id.ll_root) {
                    Intent intent = new Intent();
                    intent.setClass(context, OrderDetailActivity.class);
                    context.startActivity(intent);
                }
            }
        };

        ((MyViewHolder) holder).ll_root.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        // The count is fixed at 25 and does not depend on any data.
        return 25;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_root;
        TextView tv_get_order;

        public MyViewHolder(View view) {
            super(view);
            ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
        }

    }

}
