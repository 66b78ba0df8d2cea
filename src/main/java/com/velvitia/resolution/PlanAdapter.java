/*
 * The owner's list is shown as it stands: onBindViewHolder reads the plan at each position and
 * picks one state text and icon by checking cases in a fixed order. A finished plan with a result
 * from 10 to 60 comes first, then a plan not yet started, then one whose end date has passed, then
 * a running plan; anything else shows no state and no icon. The click handlers are attached once
 * for each inflated row and look up the row's position only when it is tapped.
 */
package com.velvitia.resolution;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.AppUtil;

import java.util.ArrayList;

/**
 * Shows each plan of the list in a rowLayout row: its state icon, title, type, period and state.
 * The list is held, not copied, so the owner refills it and calls notifyDataSetChanged. mode is 1
 * for the list of all plans and 2 for a filtered list; rows look the same in both.
 */
public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(int position, View v);

        void onItemLongClick(int position, View v);
    }

    // Indexed by resultState / 10 - 1, so 10 (very good) is index 0 and 60 (give up) index 5.
    private static final int[] RESULT_TEXTS = {R.string.result_state_VeryGood, R.string.result_state_Good,
            R.string.result_state_NotBad, R.string.result_state_Barely, R.string.result_state_Failed,
            R.string.result_state_GiveUp};
    /**
     * Indexed the same way as RESULT_TEXTS, so text and icon always describe the same result.
     */
    private static final int[] RESULT_ICONS = {R.drawable.ic_table_state_res_gold, R.drawable.ic_table_state_res_silver,
            R.drawable.ic_table_state_res_bronze, R.drawable.ic_table_state_res_iron,
            R.drawable.ic_table_state_res_failed, R.drawable.ic_table_state_res_giveup};
    // Indexed by the running states 0 to 2.
    private static final int[] RUN_TEXTS = {R.string.run_state_Good, R.string.run_state_NotBad, R.string.run_state_NotGood};
    /**
     * Indexed the same way as RUN_TEXTS.
     */
    private static final int[] RUN_ICONS = {R.drawable.ic_table_state_good, R.drawable.ic_table_state_notbad,
            R.drawable.ic_table_state_notgood};

    private final Context context;
    private final ArrayList<Resolution> plans;
    private final int rowLayout;
    /**
     * May stay null; taps are then ignored, but a long press is still consumed.
     */
    private ItemClickListener itemListener;

    public PlanAdapter(Context context, int mode, ArrayList<Resolution> plans, int rowLayout) {
        this.context = context;
        this.plans = plans;
        this.rowLayout = rowLayout;
    }

    public void setItemListener(ItemClickListener listener) {
        itemListener = listener;
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached to the parent here, because RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(v -> {
            // The position is read at tap time, so a row that has moved reports where it is now,
            // not where it was bound.
            if (itemListener != null) itemListener.onItemClick(holder.getAdapterPosition(), v);
        });
        view.setOnLongClickListener(v -> {
            if (itemListener != null) itemListener.onItemLongClick(holder.getAdapterPosition(), v);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Resolution plan = plans.get(position);
        holder.title.setText(plan.title);
        holder.type.setText(Resolution.getItemTypeName(context, plan.itemType));

        // A start date alone gives "start~", an end date alone "~end", both give "start~end", and
        // neither gives an empty string that falls back to date_Not_Indefinite.
        String period = (plan.useStartDate ? AppUtil.formatDate(context, true,
                plan.startDateYear, plan.startDateMonth, plan.startDateDay) : "")
                + (plan.useStartDate || plan.useEndDate ? "~" : "")
                + (plan.useEndDate ? AppUtil.formatDate(context, true,
                plan.endDateYear, plan.endDateMonth, plan.endDateDay) : "");
        holder.period.setText(period.length() > 0 ? period : context.getString(R.string.date_Not_Indefinite));

        String state;
        int icon;
        // The 10 to 60 check keeps the index in 0 to 5: 30 gives index 2, bronze and NotBad.
        // Integer division maps 35 to index 2 as well.
        if (plan.isFinishedState() && plan.resultState >= 10 && plan.resultState <= 60) {
            // Run state 4 reads as completed; any other finished state reads as failed, before the
            // result name.
            state = context.getString(plan.runState == 4 ? R.string.run_state_Completed : R.string.run_state_Failed)
                    + " - " + context.getString(RESULT_TEXTS[plan.resultState / 10 - 1]);
            icon = RESULT_ICONS[plan.resultState / 10 - 1];
        } else if (plan.isNotStarted()) {
            state = context.getString(R.string.NotPeriod);
            icon = R.drawable.ic_table_state_ready;
        } else if (plan.isEndDateLater()) {
            state = context.getString(R.string.Expired);
            icon = R.drawable.ic_table_state_expired;
        } else if (plan.isRunningState()) {
            // runState indexes RUN_TEXTS and RUN_ICONS directly, so it must be 0, 1 or 2 here.
            state = context.getString(RUN_TEXTS[plan.runState]);
            icon = RUN_ICONS[plan.runState];
        } else {
            state = "";
            // Resource 0 leaves the icon empty, so a recycled row does not keep the previous
            // plan's icon.
            icon = 0;
        }
        holder.state.setText(state);
        holder.stateIcon.setImageResource(icon);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView stateIcon;
        final TextView title;
        final TextView type;
        final TextView period;
        final TextView state;

        /**
         * The child views are looked up once for each inflated row and reused on every bind.
         */
        ViewHolder(View view) {
            super(view);
            stateIcon = view.findViewById(R.id.ivPlanState);
            title = view.findViewById(R.id.tvPlanTitle);
            type = view.findViewById(R.id.tvPlanType);
            period = view.findViewById(R.id.tvPlanPeriod);
            state = view.findViewById(R.id.tvPlanState);
        }
    }
}
