/*
 * Shows each CutDownQuestion with a RatingBar and a comment that matches its star count. A rating
 * from the user is stored in starsCount, the comment is updated, and the list redraws. The
 * question text is built as in the +/- list: ids 1 and 3 fill the pattern with the value, and id 2
 * shows it as UK currency, with the value highlighted.
 */
package com.milario.prilelix;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.milario.prilelix.utilities.StringTools;
import com.milario.dryjanuary.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class CutDownQuestionsRatingAdapter extends ArrayAdapter<CutDownQuestion> {

    private Context context;
    private ArrayList<CutDownQuestion> questions;

    public CutDownQuestionsRatingAdapter(Context context, List<CutDownQuestion> objects) {
        super(context, R.layout.ac_cutdown_questions_row, objects);
        this.context = context;
        // The cast throws ClassCastException unless the caller passes an ArrayList.
        this.questions = (ArrayList<CutDownQuestion>) objects;
    }

    /**
     * Stars 1 to 5 get their own strings; 0 and any value outside 1 to 5 get CUT_DOWN_STAR_0.
     */
    private String getRatingComment(int stars) {
        String comment;
        switch (stars) {
            case 5:
                comment = context.getString(R.string.CUT_DOWN_STAR_5);
                break;
            case 4:
                comment = context.getString(R.string.CUT_DOWN_STAR_4);
                break;
            case 3:
                comment = context.getString(R.string.CUT_DOWN_STAR_3);
                break;
            case 2:
                comment = context.getString(R.string.CUT_DOWN_STAR_2);
                break;
            case 1:
                comment = context.getString(R.string.CUT_DOWN_STAR_1);
                break;
            default:
                comment = context.getString(R.string.CUT_DOWN_STAR_0);
        }
        return comment;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so the listener and rating are bound fresh for each
        // item.
        view = inflater.inflate(R.layout.ac_cutdown_goal_row, parent, false);
        final CutDownQuestion item = questions.get(position);
        TextView tvQuestion = (TextView) view.findViewById(R.id.tv_starQuestion);
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rb_stars);
        final TextView tvRatingComment = (TextView) view.findViewById(R.id.tv_ratingComment);
        tvRatingComment.setTextColor(Color.BLACK);
        tvRatingComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // Only user changes are handled. The setRating call at the end of getView fires
                // this listener with b false, so binding a row does not write back or redraw
                // again.
                if (!b) {
                    return;
                }
                ratingBar.setRating(v);
                // The cast truncates, so a rating of 3.5 is stored as 3.
                item.setStarsCount((int) v);
                tvRatingComment.setText(getRatingComment(item.getStarsCount()));
                notifyDataSetChanged();
            }
        });
        // Shows the comment for the stored count before any user change.
        tvRatingComment.setText(getRatingComment(item.getStarsCount()));
        tvQuestion.setText(item.getQuestion());

        tvQuestion.setTextColor(Color.rgb(156, 156, 156));

        CharSequence cs = "";
        if (item.getQuestionId() == 1L) {
            String question = String.format(item.getQuestion(), item.getValue());
            tvQuestion.setText(question);
            cs = StringTools.changeFontPartOfText(tvQuestion.getText().toString(), item.getValue(), true, "#0084FF", true);
        } else if (item.getQuestionId() == 2L) {
            tvQuestion.setText(String.format(item.getQuestion(), item.getValue()));
            // Value 25 becomes "£25", which replaces every "25" in the text and is the part
            // highlighted.
            String value = NumberFormat.getCurrencyInstance(Locale.UK).format(item.getValue()).replace(".00", "");
            tvQuestion.setText(tvQuestion.getText().toString().replace(String.valueOf(item.getValue()), value));
            cs = StringTools.changeFontPartOfText(tvQuestion.getText().toString(), NumberFormat.getCurrencyInstance(Locale.UK).format(item.getValue()).replace(".00", ""), true, "#0084FF", true);
        } else if (item.getQuestionId() == 3L) {
            String question = String.format(item.getQuestion(), item.getValue());
            tvQuestion.setText(question);
            cs = StringTools.changeFontPartOfText(tvQuestion.getText().toString(), item.getValue(), true, "#0084FF", true);
        } else {
            // Other ids show their text unformatted and unhighlighted.
            cs = item.getQuestion();
        }
        tvQuestion.setText(cs);
        // The stored rating is applied after the listener is attached, which is why the listener
        // checks b.
        ratingBar.setRating(item.getStarsCount());
        return view;
    }
}
