/*
 * Builds the end screen. The fragment_finish layout's root is itself a TextView, cast directly and
 * filled with Constants.MSG_YOU_WON. Any other root type would throw ClassCastException here.
 */
package com.ellarex.entheroento;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Finish_Fragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        TextView rootView = (TextView) inflater.inflate(R.layout.fragment_finish, container, false);
        rootView.setText(Constants.MSG_YOU_WON);
        return rootView;
    }
}
