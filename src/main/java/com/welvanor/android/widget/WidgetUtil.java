/*
 * Turns a widget's minimum width and height in dp into a cell count per axis and picks one of
 * twelve layouts for that rows-by-columns pair.
 */
package com.welvanor.android.widget;

import android.content.Context;
import android.widget.RemoteViews;

import com.welvanor.android.InternalConfig;
import com.welvanor.android.R;

public class WidgetUtil {

    /* Remote Views layout to use for different widget sizes */
    public static RemoteViews getRemoteViews(Context context, int minWidth, int minHeight) {
        // Determine which layout to use based on size
        InternalConfig.log("running getremoteviews minWidth " + minWidth + " minHeight " + minHeight);

        // Rows come from the height and columns from the width, both through the same dp-to-cells
        // rule.
        int cellRows = getCellsForSize(minHeight);
        int cellCols = getCellsForSize(minWidth);
        InternalConfig.log("running getremoteviews cols " + cellCols);
        RemoteViews views;

        // Rows 2, 3 and 4 have their own branches, and any other count, including 1 for a very
        // short widget, uses the last branch; inside each branch, columns 3 and 4 have their own
        // layouts and every other count takes the 5-column one. Example: 250 by 110 dp gives 4
        // columns and 2 rows, so widget_layout_4_cols.
        if (cellRows == 2) {
            if (cellCols == 3) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            } else if (cellCols == 4) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_4_cols);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_5_cols);
            }
        } else if (cellRows == 3) {
            if (cellCols == 3) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_2_rows);
            } else if (cellCols == 4) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_4_cols_2_rows);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_5_cols_2_rows);
            }
        } else if (cellRows == 4) {
            if (cellCols == 3) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_3_rows);
            } else if (cellCols == 4) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_4_cols_3_rows);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_5_cols_3_rows);
            }
        } else {
            if (cellCols == 3) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_4_rows);
            } else if (cellCols == 4) {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_4_cols_4_rows);
            } else {
                views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_5_cols_4_rows);
            }

        }

        return views;
    }


    /* Based on size in dp, return the number of cells this would occupy */
    public static int getCellsForSize(int size) {
        // The result is the last n whose boundary 70n-30 does not exceed size, and never less than
        // 1. Example: 250 passes 110, 180 and 250, fails at 320 and returns 4; any size below 110,
        // including 0 or negative, returns 1.
        int n = 2;
        // A size exactly on a boundary (70n-30) is n cells.
        while (70 * n - 30 <= size) {
            ++n;
        }
        return n - 1;
    }


}
