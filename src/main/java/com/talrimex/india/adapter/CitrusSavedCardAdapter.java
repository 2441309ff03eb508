/*
 * Shows saved payment cards with a scheme icon and lets the user open a CVV field on one card at a
 * time. The adapter remembers the open row in prevCVVLayout and prevSavedCardRow. It mirrors that
 * state into GlobalVariables.cvv_status (1 open, 0 closed). It also passes the open row's CVV
 * field to the activity through setCitrusEdtCVV, or null when nothing is open. Tapping a row
 * reports its position to the activity with setCitrusCurrentPosition. Each item is expected to be
 * a CardOption; any other PaymentOption makes the cast throw, and that row is left unfilled.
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

import com.belretia.sdk.payment.CardOption;
import com.belretia.sdk.payment.PaymentOption;
import com.talrimex.india.R;
import com.talrimex.india.constant.GlobalVariables;
import com.talrimex.india.screens.Payment.SavedCardsActivity;

import java.util.ArrayList;
import java.util.List;

public class CitrusSavedCardAdapter extends RecyclerView.Adapter<CitrusSavedCardAdapter.StoredCardsViewHolder> {
    private static String TAG = "SavedCardAdapter";
    private List<PaymentOption> myStoredCards;
    /**
     * CVV container of the single open row, or null when none is open. It is compared by identity
     * with a holder's cvvLayout.
     */
    private View prevCVVLayout;
    /**
     * Row view paired with prevCVVLayout. Its background is reset to white when another row opens.
     */
    private View prevSavedCardRow;
    private SavedCardsActivity activity;

    public CitrusSavedCardAdapter(ArrayList<PaymentOption> arrayAllCards, SavedCardsActivity savedCardsActivity){
        myStoredCards = arrayAllCards;
        activity = savedCardsActivity;
    }

    @Override
    public StoredCardsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_saved_cards, viewGroup, false);

        return new StoredCardsViewHolder(view, activity);
    }

    @Override
    public void onBindViewHolder(final StoredCardsViewHolder holder, final int position) {
        try {
            if (myStoredCards != null && myStoredCards.size() > 0) {
                PaymentOption cardOption = myStoredCards.get(position);

                holder.savedCardType.setText(((CardOption) cardOption).getCardType());
                holder.savedCardItemCardNumber.setText(((CardOption) cardOption).getCardNumber());
                // Each bind starts the row closed with a white background, because a recycled
                // holder may still show a previous card's open state.
                holder.cvvLayout.setVisibility(View.GONE);
                holder.savedCardRow.setBackgroundColor(Color.parseColor("#ffffff"));
                // If this holder was the open one, it now shows a different card. The open state
                // is therefore cleared in the adapter, the global flag and the activity.
                if (prevCVVLayout == holder.cvvLayout) {
                    GlobalVariables.cvv_status = 0;
                    activity.setCitrusEdtCVV(null);
                    prevCVVLayout = null;
                    prevSavedCardRow = null;
                }

                // Scheme enum names are matched ignoring case; any scheme other than the three
                // listed keeps the generic debit card icon.
                String cardScheme = (((CardOption) cardOption).getCardScheme()).name();
                int bankIcon = R.drawable.debit_card;
                if (cardScheme.equalsIgnoreCase("MASTER_CARD")){
                    bankIcon = R.drawable.mastercard;
                } else if (cardScheme.equalsIgnoreCase("MAESTRO")){
                    bankIcon = R.drawable.maestro;
                } else if (cardScheme.equalsIgnoreCase("VISA")){
                    bankIcon = R.drawable.visa;
                }

                holder.cardBankIcon.setImageResource(bankIcon);
                holder.cardBankIcon.setVisibility(View.VISIBLE);

                holder.savedCardRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is the value captured when this row was bound.
                        activity.setCitrusCurrentPosition(position);

                        // Opening a row: mark it grey, show its CVV field and hand that field to
                        // the activity, then close the previously open row so only one stays open.
                        if (holder.cvvLayout.getVisibility() == View.GONE){
                            GlobalVariables.cvv_status = 1;

                            holder.savedCardRow.setBackgroundColor(Color.parseColor("#f2f2f2"));
                            holder.cvvLayout.setVisibility(View.VISIBLE);


                            activity.setCitrusEdtCVV(holder.savedCardCVV);

                            if (prevSavedCardRow != null)
                                prevSavedCardRow.setBackgroundColor(Color.parseColor("#ffffff"));

                            if (prevCVVLayout != null)
                                prevCVVLayout.setVisibility(View.GONE);

                            // When the stored row is a different holder, this row becomes the
                            // stored one. Otherwise the stored row is this holder itself: the
                            // lines above have already set it back to white and hidden its CVV
                            // field, so the stored references are cleared.
                            if (prevCVVLayout != holder.cvvLayout){
                                prevCVVLayout = holder.cvvLayout;
                                prevSavedCardRow = holder.savedCardRow;
                            } else {
                                if (prevSavedCardRow != null)
                                    prevSavedCardRow.setBackgroundColor(Color.parseColor("#ffffff"));

                                prevCVVLayout = null;
                                prevSavedCardRow = null;
                            }
                        } else {
                            // Closing the open row: the flag goes back to 0, the activity loses
                            // its CVV field, and no row is stored as open.
                            GlobalVariables.cvv_status = 0;
                            activity.setCitrusEdtCVV(null);
                            holder.cvvLayout.setVisibility(View.GONE);
                            holder.savedCardRow.setBackgroundColor(Color.parseColor("#ffffff"));
                            if (prevSavedCardRow != null) {
                                prevSavedCardRow.setBackgroundColor(Color.parseColor("#ffffff"));
                            }
                            prevCVVLayout = null;
                            prevSavedCardRow = null;
                        }
                    }
                });
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows.
        return (myStoredCards != null && myStoredCards.size() > 0) ? myStoredCards.size(): 0;
    }

    /**
     * The holder is static, so it keeps the activity as mContext instead of reaching the adapter's
     * fields.
     */
    public static class StoredCardsViewHolder extends RecyclerView.ViewHolder {
        Context mContext;
        ImageView cardBankIcon;
        TextView savedCardType;
        TextView savedCardItemCardNumber;
        View cvvLayout;
        View savedCardRow;
        EditText savedCardCVV;

        public StoredCardsViewHolder(View itemView, Context context) {
            super(itemView);
            // If a cast fails, the error is printed and the fields after it stay null.
            try {
                cardBankIcon = (ImageView) itemView.findViewById(R.id.card_bank_icon);
                savedCardType = (TextView) itemView.findViewById(R.id.card_type);
                savedCardItemCardNumber = (TextView) itemView.findViewById(R.id.savedCardItemCardNumber);
                cvvLayout = itemView.findViewById(R.id.cvv_layout);
                savedCardRow = itemView.findViewById(R.id.saved_card_row);
                savedCardCVV = (EditText) itemView.findViewById(R.id.savedCardCVV);
                mContext = context;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }
}
