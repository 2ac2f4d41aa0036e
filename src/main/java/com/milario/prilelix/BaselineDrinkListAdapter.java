/*
 * Lists the drinks recorded under one option and lets the user delete them. Each row looks up the
 * item's selected percentage and metric ids in BaselineAssessmentActivity's static lists. It shows
 * the drink name with its percentage, and the value with the metric name. Confirming a delete
 * removes the item here and from the parent option's sub-options, then refreshes this list and the
 * activity's current options adapter.
 */
package com.milario.prilelix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.milario.prilelix.utilities.TypefacedTextView;
import com.milario.dryjanuary.R;

import java.util.List;

class BaselineDrinkListAdapter extends ArrayAdapter<BaselineOption> {
    Context context;
    /**
     * Parent option; deletes are mirrored into its sub-option list.
     */
    BaselineOption option;

    public BaselineDrinkListAdapter(Context context, List<BaselineOption> objects, BaselineOption option) {
        super(context, R.layout.baseline_drink_view2, objects);
        this.context = context;
        this.option = option;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is not reused.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.baseline_drink_view2, parent,
                false);
        TypefacedTextView drinkName = (TypefacedTextView) rowView
                .findViewById(R.id.tv_drinkName);
        TypefacedTextView drinkUnits = (TypefacedTextView) rowView
                .findViewById(R.id.tv_drinkUnits);
        ImageView deleteBtn = (ImageView) rowView.findViewById(R.id.iv_delete);
        final BaselineOption item = getItem(position);
        // Unmatched ids fall back to unfilled objects here and for the metric below, so the row
        // still renders.
        BaselinePercentage percentageObj = new BaselinePercentage();
        for(BaselinePercentage percentage : BaselineAssessmentActivity.percentages){
        	if(percentage.getPercentageId() == item.getSelectedPercentageId()){
        		percentageObj = percentage;
        		break;
        	}
        }
        drinkName.setText(item.getOption() + " " + percentageObj.getPercentage());
        BaselineMetric metricObj = new BaselineMetric();
        for(BaselineMetric metric : BaselineAssessmentActivity.metrics){
        	if(metric.getMetricId() == item.getSelectedMetricId()){
        		metricObj = metric;
        		break;
        	}
        }
        drinkUnits.setText(item.getValue() + " " + metricObj.getName());
        deleteBtn.setColorFilter(Color.RED);
        deleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context,
                        android.R.style.Theme_Holo_Light_Dialog));
                alertDialog.setTitle("Sure to delete this drink?");
                alertDialog.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                        // The item leaves both this adapter and the parent's sub-options, so it is
                        // neither shown nor submitted. List.remove uses BaselineOption.equals, so
                        // the first sub-option with the same optionUuid is the one removed.
                        remove(item);
                        option.getSubOptions().remove(item);
                        notifyDataSetChanged();
						BaselineAssessmentActivity.optionsAdapter.notifyDataSetChanged();
                    }
                });
                alertDialog.setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
        return rowView;
    }

}
