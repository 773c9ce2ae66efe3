/*
 * Drives a bar of five image buttons. Single, double and triple column act as a radio group, while
 * the price and title buttons toggle on their own. Each button's active state lives in its view
 * tag as a Boolean. makeActive and makeUnactive swap the drawable and that tag together, and
 * onClick updates the state before telling the optional listener.
 */
package com.jalraro.favechic.util;

import android.view.View;
import android.widget.ImageButton;

import butterknife.InjectView;
import butterknife.Views;

import com.jalraro.favechic.R;
import com.jalraro.favechic.listener.OnChangeViewIndicatorListener;

public class ViewIndicatorHelper implements View.OnClickListener {

    /**
     * Filled by Views.inject in the constructor; null before that call.
     */
    @InjectView(R.id.menuColumnSingle) ImageButton btnSingleColumn;

    @InjectView(R.id.menuColumnDouble) ImageButton btnDoubleColumn;

    @InjectView(R.id.menuColumnTriple) ImageButton btnTripleColumn;

    @InjectView(R.id.menuColumnWithPrice) ImageButton btnWithPrice;

    @InjectView(R.id.menuColumnWithTitle) ImageButton btnWithTitle;

    private OnChangeViewIndicatorListener mListener;

    public ViewIndicatorHelper(View view) {
        // Must run before the listener and tag calls below, which would otherwise hit null fields.
        Views.inject(this, view);

        btnSingleColumn.setOnClickListener(this);
        btnDoubleColumn.setOnClickListener(this);
        btnTripleColumn.setOnClickListener(this);

        btnWithPrice.setOnClickListener(this);
        btnWithTitle.setOnClickListener(this);

        // Every tag starts as false, so isActive and the getTag().equals check in onClick never
        // see a null tag.
        btnSingleColumn.setTag(false);
        btnDoubleColumn.setTag(false);
        btnTripleColumn.setTag(false);
        
        btnWithPrice.setTag(false);
        btnWithTitle.setTag(false);
        
        // The double-column layout is selected by default.
        makeActive(btnDoubleColumn);
    }

    /**
     * Optional: with no listener set, clicks still change the button states but nobody is
     * notified.
     */
    public void setListner(OnChangeViewIndicatorListener listener) {
        this.mListener = listener;
    }

    /**
     * Each branch picks the matching active drawable; a view that matches no branch only gets its
     * tag set.
     */
    private void makeActive(View view) {
        ImageButton btn = (ImageButton) view;
        if (view == btnSingleColumn)
            btn.setImageResource(R.drawable.ic_one_column_active);
        else if (view == btnDoubleColumn)
            btn.setImageResource(R.drawable.ic_two_column_active);
        else if (view == btnTripleColumn)
            btn.setImageResource(R.drawable.ic_three_column_active);
        else if (view == btnWithTitle)
            btn.setImageResource(R.drawable.ic_item_with_desc_active);
        else if (view == btnWithPrice)
            btn.setImageResource(R.drawable.ic_item_with_price_active);

        view.setTag(true);
    }

    private void makeUnactive(View view) {
        ImageButton btn = (ImageButton) view;
        if (view == btnSingleColumn)
            btn.setImageResource(R.drawable.ic_one_column);
        else if (view == btnDoubleColumn)
            btn.setImageResource(R.drawable.ic_two_column);
        else if (view == btnTripleColumn)
            btn.setImageResource(R.drawable.ic_three_column);
        else if (view == btnWithTitle)
            btn.setImageResource(R.drawable.ic_item_with_desc);
        else if (view == btnWithPrice)
            btn.setImageResource(R.drawable.ic_item_with_price);

        view.setTag(false);
    }

    @Override
    public void onClick(View v) {
        // Clearing all three and then activating the clicked one keeps exactly one column button
        // active, even when the active one is clicked again.
        if (v == btnSingleColumn || v == btnDoubleColumn
                || v == btnTripleColumn) {
            makeUnactive(btnSingleColumn);
            makeUnactive(btnDoubleColumn);
            makeUnactive(btnTripleColumn);

            makeActive(v);
        } else {
            // Price and title buttons flip their own state and leave the others alone.
            if (v.getTag().equals(true))
                makeUnactive(v);
            else
                makeActive(v);
        }

        // Runs after the state change, so isActive reports the new state.
        if (mListener != null)
            mListener.onIndicatorClick(v, isActive(v));
    }

    /**
     * Unboxes the tag, so this only works for views given a Boolean tag, which here means the five
     * buttons.
     */
    public boolean isActive(View view) {
        return (Boolean) view.getTag();
    }
}
