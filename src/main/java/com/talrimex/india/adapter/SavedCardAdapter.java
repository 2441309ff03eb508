/*
 * Binds saved payment cards into RecyclerView rows that show the brand, the masked number and a
 * brand icon, and lets a tap open a row's CVV entry field. prevCVVLayout and prevSavedCardRow
 * record the row whose field is open. Opening a row hides and un-highlights the previously
 * recorded one and hands the row's EditText to SavedCardsActivity through setEdtCVV.
 * GlobalVariables.cvv_status is set to 1 when a field opens and to 0 when it closes. For cards
 * with one-click payment, the activity's expandList is asked first and decides whether the row
 * toggles.
 */
package com.talrimex.india.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.payu.india.Model.StoredCard;
import com.talrimex.india.R;
import com.talrimex.india.constant.GlobalVariables;
import com.talrimex.india.screens.Payment.SavedCardsActivity;

import java.util.ArrayList;
import java.util.List;

public class SavedCardAdapter extends RecyclerView.Adapter<SavedCardAdapter.StoredCardsViewHolder> {

    private static String TAG = "SavedCardAdapter";
    private List<StoredCard> myStoredCards;
    private SavedCardsActivity activity;
    /**
     * The CVV layout and the row view of the card whose CVV field is open, or null when none is.
     * The code always sets and clears the two together.
     */
    private View prevCVVLayout;
    private View prevSavedCardRow;

    public SavedCardAdapter(ArrayList<StoredCard> storedCards, SavedCardsActivity savedCardsActivity) {
        this.myStoredCards = storedCards;
        activity = savedCardsActivity;
    }

    @Override
    public StoredCardsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_saved_cards, parent, false);
        return   new StoredCardsViewHolder(mView, activity);
    }

    @Override
    public void onBindViewHolder(final StoredCardsViewHolder holder, final int position) {
        try {
            // getItemCount reports 0 for a null or empty list, so this guard only matters if the
            // list changes without a notify call.
            if (myStoredCards != null && myStoredCards.size() > 0) {
                final StoredCard storedCard = myStoredCards.get(position);
                holder.savedCardType.setText(storedCard.getCardBrand());
                holder.savedCardItemCardNumber.setText(storedCard.getMaskedCardNumber());
                // Every bind starts with the CVV field hidden and a white row, because a holder
                // can be reused for another position and would otherwise keep the previous card's
                // open state.
                holder.cvvLayout.setVisibility(View.GONE);
                holder.savedCardRow.setBackgroundColor(Color.parseColor("#ffffff"));
                // If this holder is the recorded open row, it is being rebound, so the open state
                // is dropped. cvv_status goes to 0, the activity loses its CVV field reference and
                // both trackers are cleared.
                if (prevCVVLayout == holder.cvvLayout) {
                    GlobalVariables.cvv_status = 0;
                    activity.setEdtCVV(null);
                    prevCVVLayout = null;
                    prevSavedCardRow = null;
                }
                int drawable = 0;
                // Brand matching ignores case. For example, "VISA" picks the visa drawable, and
                // any brand other than the three named falls back to the generic debit card
                // drawable.
                if (storedCard.getCardBrand().equalsIgnoreCase("mastercard")) {
                    drawable = R.drawable.mastercard;
                } else if (storedCard.getCardBrand().equalsIgnoreCase("maestro")) {
                    drawable = R.drawable.maestro;
                } else if (storedCard.getCardBrand().equalsIgnoreCase("visa")) {
                    drawable = R.drawable.visa;
                } else {
                    drawable = R.drawable.debit_card;
                }

                holder.cardBankIcon.setImageResource(drawable);
                holder.cardBankIcon.setVisibility(View.VISIBLE);
                // The listener captures position and storedCard as they were at bind time, so a
                // tap reports the position this holder was last bound to.
                holder.savedCardRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.setCurrentPosition(position);
                        boolean shouldAnimateCard = false;
                        // Cards without one-click payment always toggle their CVV field
                        if (storedCard.getEnableOneClickPayment() == 0)
                            shouldAnimateCard = true;
                        else {
                            activity.setEdtCVV(null);
                            // For one-click cards, the activity's CVV reference is cleared first,
                            // and the row toggles only when expandList returns false.
                            shouldAnimateCard = !activity.expandList(position);
                        }

                            if (shouldAnimateCard) {
                                // Opening path: the row is highlighted light grey, its CVV field
                                // is shown and its EditText goes to the activity, and then the
                                // previously recorded row is returned to white and its field
                                // hidden.
                                if (holder.cvvLayout.getVisibility() == View.GONE) {
                                    GlobalVariables.cvv_status = 1;
                                    holder.savedCardRow.setBackgroundColor(Color.parseColor("#f2f2f2"));
                                    holder.cvvLayout.setVisibility(View.VISIBLE);
                                    activity.setEdtCVV(holder.savedCardCVV);
                                    if (prevSavedCardRow != null) {
                                        prevSavedCardRow.setBackgroundColor(Color.parseColor("#ffffff"));
                                    }
                                    if (prevCVVLayout != null) {
                                        prevCVVLayout.setVisibility(View.GONE);
                                    }
                                    // When the tracker already pointed at this row, the step above
                                    // has just hidden this field again, so the trackers are
                                    // cleared. Otherwise this row becomes the recorded open row.
                                    if (prevCVVLayout == holder.cvvLayout) {
                                        if (prevSavedCardRow != null) {
                                            prevSavedCardRow.setBackgroundColor(Color.parseColor("#ffffff"));
                                        }
                                        prevCVVLayout = null;
                                        prevSavedCardRow = null;
                                    } else {
                                        prevCVVLayout = holder.cvvLayout;
                                        prevSavedCardRow = holder.savedCardRow;
                                    }
                                } else {
                                    // Closing path: the tapped row was open, so cvv_status goes to
                                    // 0, the activity's CVV reference is cleared, this row and any
                                    // recorded row turn white, and both trackers are reset.
                                    GlobalVariables.cvv_status = 0;
                                    activity.setEdtCVV(null);
                                    holder.cvvLayout.setVisibility(View.GONE);
                                    holder.savedCardRow.setBackgroundColor(Color.parseColor("#ffffff"));
                                    if (prevSavedCardRow != null) {
                                        prevSavedCardRow.setBackgroundColor(Color.parseColor("#ffffff"));
                                    }
                                    prevCVVLayout = null;
                                    prevSavedCardRow = null;
                                }
                            }
                    }
                });


            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both yield 0.
        return (myStoredCards != null && myStoredCards.size() > 0) ? myStoredCards.size() : 0;
    }



    /**
     * Holds each inflated row's views, looked up once per row. mContext receives the
     * SavedCardsActivity that onCreateViewHolder passes in.
     */
    public static class StoredCardsViewHolder extends RecyclerView.ViewHolder {
        ImageView cardBankIcon;
        TextView savedCardType;
        TextView savedCardItemCardNumber;
        View cvvLayout;
        View savedCardRow;
        EditText savedCardCVV;
        Context mContext;

        public StoredCardsViewHolder(View itemView, Context mContext) {
            super(itemView);
            try {
                cardBankIcon = (ImageView) itemView.findViewById(R.id.card_bank_icon);
                savedCardType = (TextView) itemView.findViewById(R.id.card_type);
                savedCardItemCardNumber = (TextView) itemView.findViewById(R.id.savedCardItemCardNumber);
                // cvvLayout and savedCardRow are kept as plain Views because the adapter only
                // changes their visibility and background.
                cvvLayout = itemView.findViewById(R.id.cvv_layout);
                savedCardRow = itemView.findViewById(R.id.saved_card_row);
                savedCardCVV = (EditText) itemView.findViewById(R.id.savedCardCVV);
                this.mContext = mContext;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
