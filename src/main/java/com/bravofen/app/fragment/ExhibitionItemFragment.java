/*
 * Shows a CardView filled with two fixed string items and lets each card be toggled between two
 * states by tapping it. initUI sets the card spacing, fills the adapter from initData and keeps
 * selectList in step with the items; onCardClick flips a card's flag and animates it. The Volley
 * listeners show a response body or error message as a toast.
 */
package com.bravofen.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.bravofen.app.adapter.exhibition.ExhibitionCardAdapter;
import com.bravofen.app.baseFunction.Utils;
import com.bravofen.app.baseView.cardView.CardView;
import com.bravofen.app.baseView.exhibition.ExhibitionTitleView;
import com.bravofen.app.ui.R;

import java.util.ArrayList;
import java.util.List;

public class ExhibitionItemFragment extends Fragment implements CardView.OnCardClickListener{

    private View mRootView;
    private String mTitle;
    /**
     * Parallel to list: entry i records whether card i is currently in its moved-down, full-width
     * state.
     */
    private ArrayList<Boolean> selectList;
    private ArrayList<String> list;
    private ExhibitionTitleView mTitleView;
    private ExhibitionTitleView.ExhibitionTitleInterface mCallback;
    public void setCallback(ExhibitionTitleView.ExhibitionTitleInterface callback)
    {
        this.mCallback = callback;
    }

    public ExhibitionItemFragment(RequestQueue requestQueue)
    {
        this.mRequestQueue = requestQueue;
    }

    public ExhibitionItemFragment()
    {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.view_exhibition_typeitem,null);
        initUI();
        return mRootView;
    }

    private void initUI(){
        // Created before initData runs, since initData appends one flag per item to it.
        selectList = new ArrayList<>();
        CardView cardView = (CardView)mRootView.findViewById(R.id.view_exhibition_typeitem_cardView);
        cardView.setOnCardClickListener(this);
        // Converts 100 dp to pixels for the current screen density.
        cardView.setItemSpace(Utils.convertDpToPixelInt(getActivity(),100.0f));
        requestData();
        ExhibitionCardAdapter adapter = new ExhibitionCardAdapter(getActivity(),null);
        adapter.addAll(initData());
        cardView.setAdapter(adapter);
    }

    private void requestData(){
    }

    private List<String> initData(){
        list = new ArrayList<>();
        list.add("a");
        list.add("b");
        // One false flag per item keeps selectList the same size as list, so any position the
        // CardView reports can index it.
        for(int i = 0;i < list.size(); i ++)
        {
            selectList.add(false);
        }
        return list;
    }

    private RequestQueue mRequestQueue;

    private Response.Listener<String> mSuccessListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // Shows the raw response text as a short toast, using the Activity as its Context.
            Toast.makeText(getActivity(),response,Toast.LENGTH_SHORT).show();
        }
    };

    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(getActivity(),error.getMessage(),Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onCardClick(View view, int position) {
        // Toggles the card. From false, it moves 20 px down and sets scaleX to 1.0 over 2000 ms;
        // from true, it moves 20 px back up and sets scaleX to 0.8. translationYBy is relative, so
        // two taps return the card to its starting height.
        boolean bLarge = selectList.get(position);
        if (!bLarge)
        {
            selectList.set(position,true);
            ViewPropertyAnimator.animate(view).translationYBy(20).scaleX(1.0f).setDuration(2000);
        }
        else
        {
            selectList.set(position,false);
            ViewPropertyAnimator.animate(view).translationYBy(-20).scaleX(0.8f).setDuration(2000);
        }
    }
}
