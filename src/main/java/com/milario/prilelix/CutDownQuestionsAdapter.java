/*
 * Lists CutDownQuestion rows, each with +/- buttons that change the question's value in place and
 * then redraw. For ids 1 to 3 the text is a format pattern filled with the value, and the value is
 * highlighted in blue through StringTools.changeFontPartOfText. Id 2 shows the value as a UK
 * currency amount. getView also appends a trailing QUESTION_OTHERS row when the list does not
 * already end with one.
 */
package com.milario.prilelix;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.milario.prilelix.utilities.StringTools;
import com.milario.dryjanuary.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class CutDownQuestionsAdapter extends ArrayAdapter<CutDownQuestion> {

    private Context context;
    private ArrayList<CutDownQuestion> questions;

    public CutDownQuestionsAdapter(Context context, List<CutDownQuestion> objects) {
        super(context, R.layout.ac_cutdown_questions_row, objects);
        this.context = context;
        // getView reads from this same list object and appends to it, so the caller's list grows
        // too.
        this.questions = (ArrayList<CutDownQuestion>) objects;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so button listeners and control visibility are set
        // fresh for each item.
        view = inflater.inflate(R.layout.ac_cutdown_questions_row, parent, false);
        final CutDownQuestion item = questions.get(position);
        TextView tvCutDownQuestion = (TextView) view.findViewById(R.id.tv_cutdown_question);

        tvCutDownQuestion.setTextColor(Color.rgb(156, 156, 156));

        CharSequence cs = "";
        // For ids 1 and 3, the value fills the pattern, e.g. a "%d" becomes "4", and that number
        // is highlighted.
        if (item.getQuestionId() == 1L) {
            String question = String.format(item.getQuestion(), item.getValue());
            tvCutDownQuestion.setText(question);
            cs = StringTools.changeFontPartOfText(tvCutDownQuestion.getText().toString(), item.getValue(), true, "#0084FF", true);
        } else if (item.getQuestionId() == 2L) {
            tvCutDownQuestion.setText(String.format(item.getQuestion(), item.getValue()));
            // Value 25 formats as "£25.00", and removing ".00" leaves "£25". Every "25" in the
            // text is then replaced with "£25", and that currency string is highlighted.
            String value = NumberFormat.getCurrencyInstance(Locale.UK).format(item.getValue()).replace(".00", "");
            tvCutDownQuestion.setText(tvCutDownQuestion.getText().toString().replace(String.valueOf(item.getValue()), value));
            cs = StringTools.changeFontPartOfText(tvCutDownQuestion.getText().toString(), NumberFormat.getCurrencyInstance(Locale.UK).format(item.getValue()).replace(".00", ""), true, "#0084FF", true);
        } else if (item.getQuestionId() == 3L) {
            String question = String.format(item.getQuestion(), item.getValue());
            tvCutDownQuestion.setText(question);
            cs = StringTools.changeFontPartOfText(tvCutDownQuestion.getText().toString(), item.getValue(), true, "#0084FF", true);
        } else {
            // Any other id, including the appended row with id 0, shows its text as is,
            // unformatted and unhighlighted.
            cs = item.getQuestion();
        }
        tvCutDownQuestion.setText(cs);

        final Button btnPlus = (Button) view.findViewById(R.id.btn_cutdown_increment);
        final Button btnMinus = (Button) view.findViewById(R.id.btn_cutdown_decrement);
        btnPlus.setLongClickable(true);
        btnMinus.setLongClickable(true);
        btnPlus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Id 3 stops at 7; other ids have no upper limit on a single tap.
                if (!(item.getQuestionId() == 3L && item.getValue() >= 7)) {
                    item.setValue(item.getValue() + 1);
                }
                notifyDataSetChanged();
            }
        });

        btnPlus.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // A long press adds 10, except for id 3, whose cap of 7 would be skipped.
                if (!(item.getQuestionId() == 3L)) {
                    item.setValue(item.getValue() + 10);
                }
                notifyDataSetChanged();
                return true;
            }
        });
        btnMinus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A single tap never takes the value below 0, and the row redraws only when the
                // value changed.
                if (item.getValue() > 0) {
                    item.setValue(item.getValue() - 1);
                    notifyDataSetChanged();
                }
            }
        });

        btnMinus.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (!(item.getQuestionId() == 3L)) {
                    // A long press subtracts 10 only when the result stays at 0 or above, so a
                    // value of 7 stays at 7 rather than dropping to 0.
                    if (item.getValue() - 10 >= 0) {
                        item.setValue(item.getValue() - 10);
                        notifyDataSetChanged();
                    }
                }
                return true;
            }
        });

        ArrayList<CutDownQuestion> listItem = this.questions;
        // The last row is compared by text, case-insensitively. If it is not QUESTION_OTHERS, a
        // row with id 0, value 0 and no controls is appended, and the redraw then shows it.
        if (!(listItem.get(listItem.size() - 1).getQuestion().equalsIgnoreCase(context.getString(R.string.QUESTION_OTHERS))))  {
            this.questions.add(new CutDownQuestion(0, context.getString(R.string.QUESTION_OTHERS), 0, 0, false));
            notifyDataSetChanged();
        }

        // Rows without controls, such as the appended row, hide their +/- buttons.
        if (!item.isShowControls()) {
            view.findViewById(R.id.llCutDownButtons).setVisibility(View.GONE);
        }
        return view;
    }
}
