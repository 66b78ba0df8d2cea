/*
 * Shows a fixed number of alarm rows in a RecyclerView, each with an enable checkbox, a time label
 * and an edit button. onBindViewHolder fills each row from a shared settings object, mapping
 * positions 0 to 2 onto the three stored alarms. Each view holder forwards check and edit events
 * to one listener, passing the row's adapter position. The adapter itself only reads the settings,
 * so any change has to be made by the listener's owner.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvitia.resolution.AppSettingsActivity;
import com.velvitia.resolution.R;

public final class AlarmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * May be null. Rows then show only their numbered label and keep whatever checkbox state and
     * time the recycled view last held.
     */
    private final AppSettingsActivity.SettingsState alarmSettings;
    /**
     * Row count reported to the RecyclerView. Positions from 3 up get a label and tags but no
     * checkbox state or time, because the switch has no case for them.
     */
    private final int alarmCount;

    private final AlarmListener eventListener;

    public AlarmAdapter(Context context,
                 AppSettingsActivity.SettingsState alarmSettings,
                 int alarmCount,
                 AlarmListener onAppSettingsAlarmEvent) {
        super();
        this.context = context;
        this.alarmSettings = alarmSettings;
        this.alarmCount = alarmCount;
        this.eventListener = onAppSettingsAlarmEvent;
    }

    @Override
    public int getItemCount() {
        return this.alarmCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlarmViewHolder viewHolder = (AlarmViewHolder) holder;
        // Rows are numbered from 1 in the label, so position 0 reads as the Alarm string followed
        // by " 1".
        viewHolder.getUseCheckBox().setText(this.context.getString(R.string.Alarm) + ' ' + (position + 1));
        viewHolder.getUseCheckBox().setTag(String.valueOf(position));
        viewHolder.getAlarmButton().setTag(String.valueOf(position));
        AppSettingsActivity.SettingsState value = this.alarmSettings;
        if (value != null) {
            switch (position) {
                case 0:
                    // setChecked invokes the holder's change listener whenever the stored value
                    // differs from what the view showed, so binding a row can itself report
                    // onAlarmChecked.
                    viewHolder.getUseCheckBox().setChecked(value.isAlarm1Enabled());
                    viewHolder.getTimeTextView().setText(AppUtil.formatTime(this.context, value.getAlarm1Hour(), value.getAlarm1Min()));
                    break;
                case 1:
                    viewHolder.getUseCheckBox().setChecked(value.isAlarm2Enabled());
                    viewHolder.getTimeTextView().setText(AppUtil.formatTime(this.context, value.getAlarm2Hour(), value.getAlarm2Min()));
                    break;
                case 2:
                    viewHolder.getUseCheckBox().setChecked(value.isAlarm3Enabled());
                    viewHolder.getTimeTextView().setText(AppUtil.formatTime(this.context, value.getAlarm3Hour(), value.getAlarm3Min()));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_app_settings_alarm, parent, false);
        // Every holder shares the adapter's single listener.
        return new AlarmViewHolder(view, this.eventListener);
    }

    /**
     * Positions come from getAdapterPosition and can be RecyclerView.NO_POSITION while a row is
     * being removed or before pending data changes are laid out.
     */
    public interface AlarmListener {
        void onAlarmChecked(int position, boolean isChecked);

        void onAlarmEdit(int position);
    }

    public static final class AlarmViewHolder extends RecyclerView.ViewHolder {
        private final CheckBox useCheckBox;
        private final TextView timeTextView;
        private final ImageButton alarmButton;
        private final AlarmListener eventListener;

        /**
         * Listeners are attached once per holder, not per bind. They read the row from holder.getAdapterPosition()
         * when the event fires, not from the string tags.
         */
        public AlarmViewHolder(View view, AlarmListener onAppSettingsAlarmEvent) {
            super(view);
            this.eventListener = onAppSettingsAlarmEvent;
            this.useCheckBox = (CheckBox) view.findViewById(R.id.alarmUseCheckBox);
            this.timeTextView = (TextView) view.findViewById(R.id.alarmTimeTextView);
            this.alarmButton = (ImageButton) view.findViewById(R.id.alarmImageButton);

            this.alarmButton.setOnClickListener(v -> onAlarmButtonClick(this, v));
            this.useCheckBox.setOnCheckedChangeListener((cv, check) -> onAlarmUseChanged(this, cv, check));
        }

        /**
         * The clicked view is unused; the edit request is identified only by the holder's
         * position.
         */
        private static void onAlarmButtonClick(AlarmViewHolder holder, View it) {
            holder.eventListener.onAlarmEdit(holder.getAdapterPosition());
        }

        private static void onAlarmUseChanged(AlarmViewHolder holder, CompoundButton buttonView, boolean isChecked) {
            holder.eventListener.onAlarmChecked(holder.getAdapterPosition(), isChecked);
        }

        public final ImageButton getAlarmButton() {
            return this.alarmButton;
        }

        public final TextView getTimeTextView() {
            return this.timeTextView;
        }

        public final CheckBox getUseCheckBox() {
            return this.useCheckBox;
        }
    }
}
