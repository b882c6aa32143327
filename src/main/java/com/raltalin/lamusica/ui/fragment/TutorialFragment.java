package com.raltalin.lamusica.ui.fragment;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalin.lamusica.R;

/**
 *
 *  Fragment that displays one tutorial page about the app.
 *
 *  Supposed to be created using TutorialFragment.newInstance(int position);
 *  It will fill out the fragment with title, body and icon
 *  from the corresponding resource arrays using the int extracted from its arguments.
 *
 */


public class TutorialFragment extends Fragment {


    /**
     * Index into the tutorial title, body and icon arrays. The three arrays must line up and be at
     * least this long.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    private TextView mTitle;
    private TextView mBody;
    private ImageView mIcon;

    public TutorialFragment() {
    }

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static TutorialFragment newInstance(int sectionNumber) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tutorial, container, false);



        mTitle = (TextView) rootView.findViewById(R.id.tutorial_fragment_title);
        mBody = (TextView) rootView.findViewById(R.id.tutorial_fragment_body);
        mIcon = (ImageView) rootView.findViewById(R.id.tutorial_fragment_icon);


        // Zero-based section index. A value past the end of the arrays throws
        // ArrayIndexOutOfBoundsException.
        int tutorialSection = getArguments().getInt(ARG_SECTION_NUMBER);

        //Get fragment title/body/icon

        Resources res = getActivity().getResources();
        String[] titles = res.getStringArray(R.array.tutorial_titles);
        String[] bodies = res.getStringArray(R.array.tutorial_body);
        // The TypedArray is never recycled here.
        TypedArray icons = getResources().obtainTypedArray(R.array.tutorial_icons);

        mTitle.setText(titles[tutorialSection]);
        mBody.setText(bodies[tutorialSection]);
        // A missing icon entry returns -1, which is not a valid resource id.
        mIcon.setImageResource(icons.getResourceId(tutorialSection, -1));


        return rootView;
    }


}
