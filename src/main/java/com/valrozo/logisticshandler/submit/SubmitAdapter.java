/*
 * Binds each CollectionModel to a row showing full name, mobile number and a checkbox, and keeps
 * every row's checked state in a map keyed by list position. The map is filled with false only in
 * the constructor, so the list must already hold its items when the adapter is built. A row click
 * flips that row's map entry and reports its booking id to SubmitActivity, while
 * toggleAllSelection sets every entry at once and redraws.
 */
package com.valrozo.logisticshandler.submit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrozo.logisticshandler.R;

import java.util.HashMap;
import java.util.List;

public class SubmitAdapter extends RecyclerView.Adapter
        <SubmitAdapter.ViewHolder> {

    private Context mContext;
    private CollectionModel infoModel;
    private String updateStatus = "";
    private List<CollectionModel> mItems;
    /**
     * Position to checked flag; onBindViewHolder reads it for each checkbox, since recycled row
     * views would otherwise keep another row's state.
     */
    private HashMap<Integer, Boolean> mapSelection;

    // Constructor of the class
    public SubmitAdapter(Context ctx, List<CollectionModel> mItems) {
        this.mContext = ctx;
        this.mItems = mItems;

        mapSelection = new HashMap<Integer, Boolean>();
        for (int i = 0; i < mItems.size(); i++) {
            mapSelection.put(i, false);
        }
    }

    /**
     * Flips one entry; the position must already be a key in the map.
     */
    private void toggleCheckSelectionState(int position) {
        if (mapSelection.get(position)) {
            mapSelection.put(position, false);
        } else {
            mapSelection.put(position, true);
        }
    }

    public void toggleAllSelection(boolean state) {
        for (int i = 0; i < mItems.size(); i++) {
            mapSelection.put(i, state);
        }
        notifyDataSetChanged();
    }

    public HashMap<Integer, Boolean> getAllSelection() {
        return mapSelection;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_submit, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // infoModel is reused as scratch space for the row being bound.
        infoModel = mItems.get(position);
        // Parts are joined with single spaces, so an empty middle name leaves two spaces between
        // first and last names.
        viewHolder.tvName.setText(infoModel.getFirstName() + " " + infoModel.getMiddleName() + " " + infoModel.getLastName());
        viewHolder.tvMobNo.setText(infoModel.getMobileNo());

        // The tag carries the booking id to the click listener, which reads it back from the
        // clicked view.
        viewHolder.checkBox.setTag(infoModel.getBookingId());
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String bookingid = view.getTag().toString();
                // The position used here is the one captured when the row was bound; the cast
                // below requires this adapter to be created with a SubmitActivity as its context.
                toggleCheckSelectionState(position);
                ((SubmitActivity)mContext).updateSelectedArray(bookingid);
            }
        });


        if (mapSelection.get(position)) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }

        viewHolder.rlItemBookingRequests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }


    /**
     * ViewHolder class
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rlItemBookingRequests;
        TextView tvName, tvMobNo;
        CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);

            rlItemBookingRequests = itemView.findViewById(R.id.rlItemBookingRequests);
            tvName = itemView.findViewById(R.id.tvName);
            tvMobNo = itemView.findViewById(R.id.tvMobNo);
            checkBox = itemView.findViewById(R.id.cbSubmit);
        }
    }
}
