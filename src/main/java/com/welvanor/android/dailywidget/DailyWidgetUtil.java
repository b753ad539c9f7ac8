package com.welvanor.android.dailywidget;

import android.content.Context;
import android.widget.RemoteViews;

import com.welvanor.android.InternalConfig;
import com.welvanor.android.R;

public class DailyWidgetUtil {
	/**
	 * The width and height are minimum sizes in dp, as reported in the widget options, and each is
	 * mapped to a cell count separately.
	 */
	public static RemoteViews getRemoteViews(Context context, int width, int height) {
		InternalConfig.log("running _daily getremoteviews minWidth " + width + " minHeight " + height);
		RemoteViews views;
		int rows = getCellsForSize(height);
		int columns = getCellsForSize(width);

		InternalConfig.log("daily getremoteviews cols " + columns);

		// Only exactly 2 rows picks the one-row layouts, while every other row count picks the
		// "_2_rows" layouts. Any column count other than 3 or 4, including 1, 2 or 6+, falls
		// through to the 5-column layout.
		if (rows == 2) {
			if (columns == 3) {
				views = new RemoteViews(context.getPackageName(), R.layout.widget_daily_layout);
			} else if (columns == 4) {
				views = new RemoteViews(context.getPackageName(), R.layout.widget_daily_layout_4_cols);
			} else {
				views = new RemoteViews(context.getPackageName(), R.layout.widget_daily_layout_5_cols);
			}
		} else {
			if (columns == 3) {
				views = new RemoteViews(context.getPackageName(), R.layout.widget_daily_layout_2_rows);
			} else if (columns == 4) {
				views = new RemoteViews(context.getPackageName(), R.layout.widget_daily_layout_4_cols_2_rows);
			} else {
				views = new RemoteViews(context.getPackageName(), R.layout.widget_daily_layout_5_cols_2_rows);
			}
		}

		return views;
	}

	// Converts a widget size in dp to the number of launcher cells it spans.
	public static int getCellsForSize(int size) {
		int n = 2;

		// Each extra cell adds 70 dp, and the first cell counts from 40 dp. A size below 110, even 0
		// or less, gives 1 cell; 110 to 179 gives 2 cells; 180 gives 3 cells.
		while (70 * n - 30 <= size) {
			++n;
		}

		return n - 1;
	}
}
