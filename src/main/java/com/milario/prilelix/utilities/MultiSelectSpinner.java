package com.milario.prilelix.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;

/**
 * A spinner-like text field whose items can be checked several at a time. A tap opens a dialog
 * with one check box per adapter item; the field shows the checked items, comma-separated.
 */
public class MultiSelectSpinner extends TextView implements DialogInterface.OnMultiChoiceClickListener {

    /**
     * Told the checked state of every item when the dialog closes.
     */
    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected);
    }

    private ArrayAdapter<String> adapter;
    private boolean[] selected = new boolean[0];
    private MultiSpinnerListener listener;

    public MultiSelectSpinner(Context context) {
        super(context);
        init();
    }

    public MultiSelectSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MultiSelectSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setClickable(true);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    /**
     * selectAll checks every item to begin with; otherwise none is checked.
     */
    public void setAdapter(ArrayAdapter<String> adapter, boolean selectAll, MultiSpinnerListener listener) {
        this.adapter = adapter;
        this.listener = listener;
        selected = new boolean[adapter.getCount()];
        Arrays.fill(selected, selectAll);
        refreshText();
    }

    public ArrayAdapter<String> getAdapter() {
        return adapter;
    }

    /**
     * Copies the given states onto the items, index by index; items beyond the array stay as they
     * were.
     */
    public void setSelected(boolean[] selection) {
        for (int i = 0; i < selection.length && i < selected.length; i++) {
            selected[i] = selection[i];
        }
        refreshText();
    }

    public boolean[] getSelected() {
        return selected;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        selected[which] = isChecked;
    }

    private void showDialog() {
        if (adapter == null)
            return;
        String[] items = new String[adapter.getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = adapter.getItem(i);
        }
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items, selected, this)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        refreshText();
                        if (listener != null)
                            listener.onItemsSelected(selected);
                    }
                })
                .show();
    }

    private void refreshText() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                if (text.length() > 0)
                    text.append(", ");
                text.append(adapter.getItem(i));
            }
        }
        setText(text.toString());
    }
}
