/*
 * Shows one tab of records taken from the hosting AllListsActivity. The host must be an
 * AllListsActivity, because reloadItems and the click handlers cast getActivity() to it.
 * newInstance stores the list type in the arguments. onViewCreated reads that type, fills items
 * from the activity's records through reloadItems, and binds a PlanAdapter that holds that same
 * list. Tapping a row opens its detail screen, and a long press offers delete or share. The delete
 * outcome comes back as a message through a weakly held handler, which may ask the activity to
 * refresh its lists.
 */
package com.velvitia.resolution;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.AppUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A fragment listing the records of {@link AllListsActivity}, filtered by list type.
 */
public class AllListFragment extends Fragment {

    // 리스트 종류
    int listType = 0;

    /**
     * Created in onViewCreated, with mode 1 for the full list and mode 2 for the filtered ones.
     * refresh needs it to be non-null.
     */
    private PlanAdapter planAdapter;
    /**
     * Handed to the adapter as the same instance, so reloadItems clears and refills it instead of
     * replacing it. Adapter positions therefore index straight into this list.
     */
    private ArrayList<Resolution> items = null;

    /**
     * One listener is shared by every row through setItemListener. The position it receives is
     * used directly as an index into items.
     */
    PlanAdapter.ItemClickListener itemListener = new PlanAdapter.ItemClickListener() {
        // 계획 리스트 셀을 터치한 경우
        @Override
        public void onItemClick(int position, View v) {
            Resolution record = items.get(position);

            // The detail screen is started from the host activity, not from the fragment, so its
            // result with request code 2 goes to the activity's onActivityResult.
            Intent i = new Intent(requireView().getContext(), OneDetailActivity.class);
            i.putExtra("planDataDB_ID", record.id);
            getActivity().startActivityForResult(i, 2);
        }
        // 계획 리스트 셀을 오래 누른 경우
        @Override
        public void onItemLongClick(int position, View v) {
            final Resolution item = items.get(position);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Entry 0 of the popup array asks for delete confirmation and entry 1 shares the
            // record. Any other index does nothing.
            builder.setItems(R.array.main_activity_list_long_popup, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AllListsActivity activity = (AllListsActivity) getActivity();
                    switch (which) {
                        case 0:
                            // Passes the weak handler with codes 500 and 501, which
                            // handleResultMessage answers with different toasts.
                            activity.getDatabase().showDeleteConfirm(getActivity(), item, handler, 500, 501);
                            break;
                        case 1:
                            activity.shareRecord(item);
                            break;
                    }
                }
            });
            builder.show();
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments come from newInstance. Without them, listType stays 0 and the full list is
        // shown.
        Bundle args = getArguments();
        if (args != null) {
            listType = args.getInt("list_type", 0);
            args.getInt("query_year", -1);
            args.getInt("type_color", 0xFFD0D0D0);
        }

        AppUtil.logKeyValue("AllListContent", String.format("= onViewCreated: %d =", listType));

        // A fresh list on each view creation, so a recreated view does not carry rows from an
        // earlier one.
        items = new ArrayList<Resolution>();

        // Runs before the adapter exists, which works because reloadItems touches only items and
        // the empty-list label.
        reloadItems();

        RecyclerView recyclerView;

        // Plans
        if (listType == 0) {
            // Type 0 uses adapter mode 1 and every other type uses mode 2, both with the same cell
            // layout.
            planAdapter = new PlanAdapter(requireView().getContext(), 1, items, R.layout.table_cell_plan_summary);
        }
        // Done,Running...
        else {
            planAdapter = new PlanAdapter(requireView().getContext(), 2, items, R.layout.table_cell_plan_summary);
        }
        recyclerView = requireView().findViewById(R.id.plansRecView);

        // Set PlanAdapter as the adapter for RecyclerView.
        recyclerView.setAdapter(planAdapter);
        // Use LinearLayoutManager for the RecyclerView.
        RecyclerView.LayoutManager recyclerViewLayoutManager = new LinearLayoutManager(requireView().getContext());
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        // Item Decorator
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(
                new DividerItemDecoration(requireView().getContext(), DividerItemDecoration.VERTICAL));

        // Attached last, after the adapter is already bound to the list that the listener indexes.
        planAdapter.setItemListener(itemListener);
    }

    /**
     * Must only run after onViewCreated, since it needs the view for the empty label and a
     * non-null planAdapter.
     */
    public void refresh() {
        reloadItems();
        planAdapter.notifyDataSetChanged();
    }

    private void reloadItems() {
        AllListsActivity activity = (AllListsActivity) getActivity();

        // Type 0 copies all records in the activity's order. Types 1 to 5 keep a subset chosen by
        // runState and dates, and any other type yields an empty list.
        if (listType == 0) // 전체
        {
            if (items != null && items.size() > 0) {
                items.clear();
            }
            ArrayList<Resolution> records = activity.getRecords();
            for (int i = 0; i < records.size(); i++) {
                items.add(records.get(i));
            }
        } else {
            if (items != null && items.size() > 0) {
                items.clear();
            }
            ArrayList<Resolution> records = activity.getRecords();
            AppUtil.logKeyValue("AllListContent", "Data Count:" + Integer.toString(records.size()));

            for (int i = 0; i < records.size(); i++) {
                Resolution item = records.get(i);

                switch (listType) {
                    // Type 1 keeps runState 0 to 2 records where both isEndDateLater and
                    // isNotStarted are false. Types 4 and 5 take the same run states when one of
                    // those is true. A record in type 1 therefore never shows in 4 or 5, while one
                    // with both flags true appears in both 4 and 5.
                    case 1:
                        if (item.runState == 0 ||
                                item.runState == 1 ||
                                item.runState == 2) {
                            if (!item.isEndDateLater()) { // 이후
                                if (!item.isNotStarted()) { // 날짜별 미정
                                    items.add(item);
                                }
                            }
                        }
                        break;
                    // Types 2 and 3 select only on runState 4 and 3, with no date checks.
                    case 2:
                        if (item.runState == 4) {
                            items.add(item);
                        }
                        break;
                    case 3:
                        if (item.runState == 3) {
                            items.add(item);
                        }
                        break;
                    case 4:
                        if (item.runState == 0 ||
                                item.runState == 1 ||
                                item.runState == 2) {
                            if (item.isEndDateLater()) { // 지남
                                items.add(item);
                            }
                        }
                        break;
                    case 5:
                        if (item.runState == 0 ||
                                item.runState == 1 ||
                                item.runState == 2) {
                            if (item.isNotStarted()) { // 미정
                                items.add(item);
                            }
                        }
                        break;
                }// switch
            }// i
        }
        // INVISIBLE rather than GONE keeps the label's space in the layout while rows are shown.
        TextView tvEmptyList = requireView().findViewById(R.id.tvEmptyList);
        if (items.size() > 0) {
            tvEmptyList.setVisibility(View.INVISIBLE);
        } else {
            tvEmptyList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_all_list_content, container, false);

        return rootView;
    }

    /**
     * All three values travel in the arguments Bundle, which the framework keeps when it recreates
     * the fragment.
     */
    public static AllListFragment newInstance(int position, int typeYear, int typeColor) {
        Bundle arguments = new Bundle();
        arguments.putInt("list_type", position);
        arguments.putInt("query_year", typeYear);
        arguments.putInt("type_color", typeColor);

        AllListFragment fragment = new AllListFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();

        AppUtil.logKeyValue("AllListContent", String.format("= onPause: %d =", listType));
    }

    @Override
    public void onResume() {
        super.onResume();

        AppUtil.logKeyValue("AllListContent", String.format("= onResume: %d =", listType));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AppUtil.logKeyValue("AllListContent", String.format("= onDestroy: %d =", listType));
    }

    /**
     * Held only by this fragment. Delete results from the confirm dialog arrive through it.
     */
    private final WeakFragmentHandler handler = new WeakFragmentHandler(this);

    /**
     * Code 501 only shows a success toast. Code 500 reads the record title from the message data,
     * formats it into the deleted-record toast, and asks the activity to refresh its lists.
     */
    private void handleResultMessage(Message msg) {
        switch (msg.what) {
            case 501: {
                Toast.makeText(getActivity(), R.string.delete_succeed, Toast.LENGTH_SHORT).show();
                break;
            }
            case 500: {
                Bundle bundle = msg.getData();

                String title = bundle.getString("title");
                title = String.format(getString(R.string.title_record_deleted), title);
                Toast.makeText(getActivity(), title, Toast.LENGTH_SHORT).show();

                AllListsActivity activity = (AllListsActivity) getActivity();
                activity.refreshLists();
            }
            break;
        }
    }

    /**
     * Static and holding a weak reference, so a pending message does not keep a destroyed fragment
     * alive.
     */
    private static class WeakFragmentHandler extends Handler {
        private final WeakReference<AllListFragment> fragmentRef;

        WeakFragmentHandler(AllListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            AllListFragment fragment = fragmentRef.get();
            // Once the fragment has been collected, the message is dropped without effect.
            if (fragment != null) {
                fragment.handleResultMessage(msg);
            }
        }
    }
}
