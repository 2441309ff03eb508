/*
 * DND page. newInstance keeps the section and activity in static fields, parses the section into
 * this instance's data list, and stores the mobile number both in a field and in the arguments
 * bundle. If the framework recreates the fragment through the no-argument constructor, those
 * instance fields are empty, so onCreate restores the number from the arguments and re-parses the
 * static section. onCreateView sets the disclaimer texts and a list header, then shows the DND
 * list through DndListAdapter or hides the list layouts and shows a message.
 */
package com.talrimex.india.screens.MyAccount;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrimex.india.Application;
import com.talrimex.india.R;
import com.talrimex.india.adapter.DndListAdapter;
import com.talrimex.india.model.DnD;
import com.talrimex.india.model.MyAccountSectionWrapper;
import com.talrimex.india.utils.APIUtils;
import com.talrimex.india.utils.Util;

import java.util.ArrayList;

public class MyAccountFragmentDND extends Fragment {

   private static final String TAG = "MYACCOUNT DND";

   /**
    * Static, so it holds the section from the most recent newInstance call, which onCreate
    * re-parses when data is missing.
    */
   private static MyAccountSectionWrapper wrapper;
   ArrayList<DnD> data;
   String mobileNo;
   static Activity activity;


   public MyAccountFragmentDND() {
   }

   public static MyAccountFragmentDND newInstance(MyAccountSectionWrapper wrapper, String selMob, Activity activity) {
      MyAccountFragmentDND.wrapper = wrapper;
      MyAccountFragmentDND.activity = activity;
      MyAccountFragmentDND fragment = new MyAccountFragmentDND();
      try {

         // Without braces, only this assignment depends on the null check; a null wrapper leaves
         // data null.
         if (MyAccountFragmentDND.wrapper != null)
            fragment.data = APIUtils.getDnDList(MyAccountFragmentDND.wrapper.getApiResult());

         fragment.mobileNo = selMob;
         Bundle args = new Bundle();
         // The arguments bundle survives fragment recreation, unlike the mobileNo field set above.
         args.putString("mobileNo", selMob);
         fragment.setArguments(args);

      } catch (Exception e) {
         e.printStackTrace();
      }
      return fragment;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (mobileNo == null && getArguments() != null)
         mobileNo = getArguments().getString("mobileNo");
      // Re-parsed from the static wrapper, so a recreated fragment shows the section from the
      // latest newInstance call.
      if (data == null && wrapper != null) {
         try {
            data = APIUtils.getDnDList(wrapper.getApiResult());
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {

      Log.i(TAG, "onCreateView");
      View view = inflater.inflate(R.layout.fragment_my_account_dnd, container, false);

      try {
         // A failure to report the screen view is only printed, and building the view continues.
         Util.sendScreenView(getActivity(), "MyAccountDND");
      } catch (Exception e1) {
         e1.printStackTrace();
      }

      try {
         ListView dndListView = (ListView) view.findViewById(R.id.dnd_listview_id);
         LinearLayout dndListLayout = (LinearLayout) view.findViewById(R.id.linearLayout2);
         LinearLayout dndListLayoutNew = (LinearLayout) view.findViewById(R.id.linearLayout2new);
         TextView textView = (TextView) view.findViewById(R.id.dndmessage);
         TextView disclaimerHeading = (TextView) view.findViewById(R.id.disclaimer_1_id);
         disclaimerHeading.setText(Application.getString("disclaimer", R.string.disclaimer));
         TextView disclaimerText = (TextView) view.findViewById(R.id.disclaimerText);
         disclaimerText.setText(Application.getString("dnd_disclamer", R.string.dnd_disclamer));


         final View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_dnd, null);
         TextView headerTitle = (TextView) headerView.findViewById(R.id.titleDND);
         String title = Application.getString("title_section2", R.string.title_section2);
         headerTitle.setText(title);
         // The header goes in before setAdapter, which older ListView versions require, and it is
         // added in both the list and the empty case.
         dndListView.addHeaderView(headerView);

         // A null or empty list hides both list layouts and shows the message view instead.
         if (data != null && data.size() > 0) {

            dndListLayout.setVisibility(View.VISIBLE);
            dndListLayoutNew.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            dndListView.setAdapter(new DndListAdapter(getActivity(), R.layout.row_dnd_layout, data, mobileNo));

         } else {

            dndListLayout.setVisibility(View.GONE);
            dndListLayoutNew.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            // The "no_dnd_list" text is set only when a section was given; otherwise the message
            // view keeps the text from its layout.
            if (wrapper != null) {
               String error = Application.getString("no_dnd_list", R.string.no_dnd_list);
               textView.setText(error);
            }
         }

      } catch (Exception e) {
         e.printStackTrace();
      }

      return view;
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   @Override
   public void onStart() {
      super.onStart();
   }

   @Override
   public void onStop() {
      super.onStop();
   }

   @Override
   public void onDestroy() {
      // The static activity is cleared only if it is this fragment's own host, so a newer host set
      // by newInstance is kept.
      if (activity == getActivity()) {
         activity = null;
      }
      super.onDestroy();
   }
}
