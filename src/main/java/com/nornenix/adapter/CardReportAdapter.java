/*
 * Shows a list of ReportEntry rows as RecyclerView cards. onCreateViewHolder inflates the card
 * layout, and ReportViewHolder looks up its text views once. onBindViewHolder then copies each
 * entry's fields into those views and colours the status text by its value. The adapter keeps the
 * list passed to its constructor by reference, so changes to that list appear only after the
 * caller notifies the adapter. getItemCount reads that same list, so the list must not be null.
 */
package com.nornenix.adapter;

import com.nornenix.R;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nornenix.model.ReportEntry;

import java.util.ArrayList;

public final class CardReportAdapter extends RecyclerView.Adapter<CardReportAdapter.ReportViewHolder> {
   /**
    * The same list object the caller passed in; the adapter never copies it or changes it.
    */
   private final ArrayList<ReportEntry> items;

   public CardReportAdapter(Context context, ArrayList<ReportEntry> mData) {
      this.items = mData;
   }

   @Override
   public int getItemCount() {
      return this.items.size();
   }

   @Override
   public void onBindViewHolder(ReportViewHolder holder, int position) {
      // RecyclerView supplies a position from 0 to getItemCount() - 1, so this lookup stays in
      // range while the list is unchanged.
      ReportEntry data = this.items.get(position);
      TextView trnId = holder.getTrnId();
      String trnIdText = data.getTrnId();
      trnId.setText(trnIdText);
      holder.getTrnDate().setText(data.getTrnDate());
      holder.getMobileNo().setText(data.getMobileNo());
      holder.getCardNo().setText(data.getCardNo());
      holder.getCardType().setText(data.getCardType());
      // The amount is shown with a fixed prefix: an amount of "250" displays as "Rs : 250".
      holder.getAmount().setText("Rs : " + data.getAmount());
      holder.getBankRefNo().setText(data.getBankRefNo());
      holder.getBankName().setText(data.getBankName());
      holder.getStatus().setText(data.getStatus());
      holder.getStatusMsg().setText(data.getStatusMsg());
      // Status matching ignores case, so "pending" and "Pending" both get the blue colour. A null
      // status matches no branch, because equalsIgnoreCase on a literal returns false for null,
      // and it ends at the return below.
      if ("PENDING".equalsIgnoreCase(data.getStatus())) {
         holder.getStatus().setTextColor(Color.parseColor("#0096ff"));
      } else {
         // The remaining checks are separate ifs, but at most one can match because the literals
         // all differ.
         if ("SUCCESS".equalsIgnoreCase(data.getStatus())) {
            holder.getStatus().setTextColor(Color.rgb(0, 100, 0));
         }

         if ("FAILED".equalsIgnoreCase(data.getStatus())) {
            holder.getStatus().setTextColor(Color.RED);
         }

         if ("Hold".equalsIgnoreCase(data.getStatus())) {
            holder.getStatus().setTextColor(Color.parseColor("#a020f0"));
         }

         if ("Refunded".equalsIgnoreCase(data.getStatus())) {
            holder.getStatus().setTextColor(Color.parseColor("#F880A9"));
         }

         // Every status except "Under Queue" returns here, after any colour set above.
         if (!"Under Queue".equalsIgnoreCase(data.getStatus())) {
            return;
         }

         // For "Under Queue" the status text ends up cyan, because the second call replaces the
         // first.
         holder.getStatus().setTextColor(Color.BLUE);
         holder.getStatus().setTextColor(Color.CYAN);
      }

   }

   @Override
   public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // attachToRoot is false because RecyclerView adds the row itself. The parent is still passed
      // so the layout's parameters are resolved against it.
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.npip_credicard_report, parent, false);
      return new ReportViewHolder(view);
   }

   /**
    * Caches the card's text views so that binding a row does not repeat findViewById.
    */
   public static final class ReportViewHolder extends RecyclerView.ViewHolder {
      private View rowView;
      private TextView trnId;
      private TextView trnDate;
      private TextView mobileNo;
      private TextView cardNo;
      private TextView cardType;
      private TextView amount;
      private TextView bankRefNo;
      private TextView bankName;
      private TextView status;
      private TextView statusMsg;

      public ReportViewHolder(View row) {
         super(row);
         this.rowView = row;
         // Each id must exist in the card layout. Otherwise the field stays null and binding that
         // field throws NullPointerException.
         this.trnId = row.findViewById(R.id.tv_trnid);
         this.trnDate = this.rowView.findViewById(R.id.tv_trndate);
         this.mobileNo = this.rowView.findViewById(R.id.tv_mobileno);
         // Looked up but not kept; the card holder name is not shown.
         TextView cardHolderName = this.rowView.findViewById(R.id.tv_cardholdername);
         this.cardNo = this.rowView.findViewById(R.id.tv_cardno);
         this.cardType = this.rowView.findViewById(R.id.tv_cardtype);
         this.amount = this.rowView.findViewById(R.id.tv_amount);
         this.bankRefNo = this.rowView.findViewById(R.id.tv_bankrefno);
         this.bankName = this.rowView.findViewById(R.id.tv_bankname);
         this.status = this.rowView.findViewById(R.id.tv_status);
         this.statusMsg = this.rowView.findViewById(R.id.tv_statusmsg);
      }

      public final TextView getTrnId() {
         return this.trnId;
      }

      public final TextView getTrnDate() {
         return this.trnDate;
      }

      public final TextView getMobileNo() {
         return this.mobileNo;
      }

      public final TextView getCardNo() {
         return this.cardNo;
      }

      public final TextView getCardType() {
         return this.cardType;
      }

      public final TextView getAmount() {
         return this.amount;
      }

      public final TextView getBankRefNo() {
         return this.bankRefNo;
      }

      public final TextView getBankName() {
         return this.bankName;
      }

      public final TextView getStatus() {
         return this.status;
      }

      public final TextView getStatusMsg() {
         return this.statusMsg;
      }
   }
}
