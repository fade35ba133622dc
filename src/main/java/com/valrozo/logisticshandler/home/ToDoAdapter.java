package com.valrozo.logisticshandler.home;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrozo.logisticshandler.R;
import com.valrozo.logisticshandler.model_objects.ToDoInfoModel;
import com.valrozo.logisticshandler.submit.SubmitActivity;

import java.util.List;

public class ToDoAdapter extends RecyclerView.Adapter<ToDoAdapter.ViewHolder>  {
    private Context mContext;
    private List<ToDoInfoModel> mItems;
    private ToDoInfoModel toDoInfoModel;
    private String toDo = "toDo";
    private String pickedUp = "pickedUp";
    private String delivered = "delivered";

    private String updateStatus = "";

    /**
     * Not used for display; only forwarded to SubmitActivity.
     */
    private String type;

    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rlItemBookingRequests;
        TextView tvName, tvMobNo, tvTotalSamples;

        public ViewHolder(View itemView) {
            super(itemView);
            rlItemBookingRequests = itemView.findViewById(R.id.rlItemBookingRequests);
            tvName = itemView.findViewById(R.id.tvName);
            tvMobNo = itemView.findViewById(R.id.tvMobNo);
            tvTotalSamples = itemView.findViewById(R.id.tvTotalSamples);
        }
    }

    public ToDoAdapter(Context ctx, List<ToDoInfoModel> mItems, String type) {
        this.mContext = ctx;
        this.mItems = mItems;
        this.type = type;
    }

    @Override
    public ToDoAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_booking_requests, viewGroup, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ToDoAdapter.ViewHolder viewHolder, final int i) {
        // Kept in a field, but the click handler reads the row from mItems by position instead.
        toDoInfoModel = mItems.get(i);

        viewHolder.tvName.setText(toDoInfoModel.getFirstName() + " " + toDoInfoModel.getLastName());
        viewHolder.tvMobNo.setText(toDoInfoModel.getMobNo());
        // The sample count is set as a String, so it is shown as text rather than looked up as a
        // resource id.
        viewHolder.tvTotalSamples.setText(toDoInfoModel.getTotalSample());

        // The listener captures the bind position and reads mItems at click time, so it gets
        // whatever model is at that index then.
        viewHolder.rlItemBookingRequests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SubmitActivity.class);
                intent.putExtra("toDoInfoModel", mItems.get(i));
                intent.putExtra("type", type);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
