/*
 * Draws a two-slice pie chart of how-to progress, with a Completed share and a Pending share.
 * onCreateView styles the chart, registers this fragment as its selection listener and calls
 * populateChart. That method derives the completed percentage from two stored preference values,
 * builds and colors the data set, and redraws the chart. Selected slices are only logged.
 */
package com.renmevan.gav5.fragments;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.renmevan.gav5.R;
import com.renmevan.news.prefs.PrefFile;
import com.renmevan.news.prefs.PrefKey;

import java.util.ArrayList;

public class ProgressFragment extends Fragment implements OnChartValueSelectedListener {
    private static final String TAG = ProgressFragment.class.getSimpleName();

    /**
     * Set in onCreateView and used by populateChart, so populateChart must run after the chart has
     * been found.
     */
    private PieChart chart;

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.activity_progress, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Your progress");

        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor("#045F0E")));

        ((AppCompatActivity) getActivity()).getSupportActionBar().setStackedBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        chart = (PieChart) view.findViewById(R.id.chart);
        // Slice values are shown as percentages of their sum; because the two slices add up to
        // 100, these match the computed values.
        chart.setUsePercentValues(true);
        chart.setDescription("");
        chart.setExtraOffsets(5, 10, 5, 5);

        chart.setDragDecelerationFrictionCoef(0.95f);
        chart.setCenterTextTypeface(Typeface.SANS_SERIF);

        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.BLACK);
        chart.setTransparentCircleColor(Color.parseColor("#0ddf00"));

        chart.setTransparentCircleAlpha(110);
        // A hole and ring radius of 0 leave neither visible, so the pie is drawn solid even though
        // hole drawing is on.
        chart.setHoleRadius(0f);
        chart.setTransparentCircleRadius(0f);

        chart.setDrawCenterText(true);
        chart.setRotationAngle(0);

        chart.setRotationEnabled(true);
        chart.setHighlightPerTapEnabled(true);

        // Chart selections are reported to onValueSelected and onNothingSelected below.
        chart.setOnChartValueSelectedListener(this);
        // The argument is the range, so the completed value comes out as a percentage out of 100.
        populateChart(100);
        // The slices animate in along the Y axis over 1400 milliseconds.
        chart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        Legend l = chart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);
        l.setTextColor(Color.WHITE);

        chart.setEntryLabelColor(Color.WHITE);
        chart.setEntryLabelTypeface(Typeface.DEFAULT_BOLD);
        chart.setEntryLabelTextSize(15f);

        return view;
    }

    private void populateChart(final float range) {
        ArrayList<PieEntry> entries = new ArrayList<>();

        // The completed count is the number of keys in the progress file; each key counts as one
        // whatever its value.
        float all = (float) (getActivity().getSharedPreferences(PrefFile.HOW_TOS_PROGRESS.getFileName(),
                Context.MODE_PRIVATE).getAll().size());
        // The total is stored as a string; a missing key yields "0", and a non-numeric value makes
        // parseInt throw.
        float total = Integer.parseInt(getActivity().getSharedPreferences(PrefFile.AUTH.getFileName(),
                Context.MODE_PRIVATE).getString(PrefKey.HOWTO_COUNT.getKey(), "0"));

        // Example: 3 completed keys of a total of 12, with range 100, gives 25, so Pending is 75.
        // With no total stored yet nothing counts as completed.
        float percent = total > 0 ? (all / total) * range : 0;

        entries.add(new PieEntry(percent, "Completed"));
        // Pending is taken from 100 rather than from range, so the two slices add up to 100 only
        // when range is 100.
        entries.add(new PieEntry((float) (100.0 - percent), "Pending"));


        PieDataSet dataSet = new PieDataSet(entries, "Your Geek Progress");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<Integer>();

        colors.add(Color.parseColor("#007F0E"));
        colors.add(Color.parseColor("#ED8E31"));
        colors.add(Color.parseColor("#C14639"));
        colors.add(Color.parseColor("#397BB5"));
        colors.add(Color.parseColor("#7763A1"));

        // With only two entries in the data set, the first two colors fill Completed and Pending.
        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);

        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        data.setValueTypeface(Typeface.DEFAULT_BOLD);
        chart.setData(data);
        // Clears any highlighted slice left over from earlier data before the redraw.
        chart.highlightValues(null);
        chart.invalidate();
    }


    @Override
    public void onNothingSelected() {
        Log.i("PieChart", "nothing selected");
    }

    @Override
    public void onValueSelected(final Entry entry, final Highlight highlight) {
        // A null entry is ignored before any of its fields are read.
        if (entry == null)
            return;
        Log.i("VAL SELECTED",
                "Value: " + entry.getY() + ", index: " + highlight.getX()
                        + ", DataSet index: " + highlight.getDataSetIndex());
    }
}
