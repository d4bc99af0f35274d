// Stand-in for Android-PickerView (com.bigkoo.pickerview): a bottom Dialog with number columns for the date/time parts; returnData() hands the chosen date to the OnTimeSelectListener.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

/**
 * A bottom Dialog of plain NumberPicker columns stands in for the library's wheel views, so none
 * of the builder's wheel-look settings take effect; columns start from the setDate value within
 * the builder's year range.
 */
public class TimePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final TimePickerBuilder options;
    private final Dialog dialog;
    private final LinearLayout container;
    /** One column per date part; null where setType left the part out. */
    private final NumberPicker[] columns = new NumberPicker[6];
    private final Calendar selected = Calendar.getInstance();

    public TimePickerView(TimePickerBuilder options) {
        this.options = options;
        if (options.date != null) {
            selected.setTimeInMillis(options.date.getTimeInMillis());
        }

        container = new LinearLayout(options.context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        if (options.layoutRes != 0) {
            View custom = LayoutInflater.from(options.context).inflate(options.layoutRes, container, false);
            container.addView(custom);
            if (options.customListener != null) {
                options.customListener.customLayout(custom);
            }
        }
        LinearLayout row = new LinearLayout(options.context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < 6; i++) {
            if (options.type == null || i >= options.type.length || !options.type[i]) {
                continue;
            }
            NumberPicker column = new NumberPicker(options.context);
            column.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            columns[i] = column;
            row.addView(column);
            TextView label = new TextView(options.context);
            label.setText(options.labels[i]);
            row.addView(label);
        }
        container.addView(row);
        setUpColumns();

        FrameLayout root = new FrameLayout(options.context);
        root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        dialog = new Dialog(options.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Sets ranges and values of the columns from the selected date. */
    private void setUpColumns() {
        // Only the year column follows setRangDate here; the library also limits the months and
        // days of the first and last year to the range, while this stub offers every month and
        // day.
        int startYear = options.startDate != null ? options.startDate.get(Calendar.YEAR) : 1900;
        int endYear = options.endDate != null ? options.endDate.get(Calendar.YEAR) : 2100;
        int[][] ranges = {{startYear, endYear}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};
        for (int i = 0; i < 6; i++) {
            NumberPicker column = columns[i];
            if (column == null) {
                continue;
            }
            column.setMinValue(ranges[i][0]);
            column.setMaxValue(ranges[i][1]);
            int value = selected.get(FIELDS[i]) + (i == 1 ? 1 : 0);
            column.setValue(Math.max(ranges[i][0], Math.min(ranges[i][1], value)));
            if (i < 2) {
                // The day column follows the length of the chosen month.
                column.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        fitDays();
                    }
                });
            }
        }
        fitDays();
    }

    private void fitDays() {
        if (columns[2] == null) {
            return;
        }
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(columns[0] != null ? columns[0].getValue() : selected.get(Calendar.YEAR),
                columns[1] != null ? columns[1].getValue() - 1 : selected.get(Calendar.MONTH), 1);
        columns[2].setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Passes the date the columns show to the OnTimeSelectListener; parts without a column keep
     * the value of the date set with setDate.
     */
    public void returnData() {
        Calendar result = Calendar.getInstance();
        result.setTimeInMillis(selected.getTimeInMillis());
        result.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 6; i++) {
            if (columns[i] != null) {
                result.set(FIELDS[i], columns[i].getValue() - (i == 1 ? 1 : 0));
            } else if (i == 2) {
                result.set(Calendar.DAY_OF_MONTH, Math.min(selected.get(Calendar.DAY_OF_MONTH),
                        result.getActualMaximum(Calendar.DAY_OF_MONTH)));
            }
        }
        selected.setTimeInMillis(result.getTimeInMillis());
        if (options.timeSelectListener != null) {
            // The library passes the view given to show(View), or null if none was given; this
            // stub always passes the container panel.
            options.timeSelectListener.onTimeSelect(result.getTime(), container);
        }
    }

    public Dialog getDialog() {
        return dialog;
    }

    /** The panel inside the dialog that holds the caller's layout and the columns. */
    public ViewGroup getDialogContainerLayout() {
        return container;
    }
}
