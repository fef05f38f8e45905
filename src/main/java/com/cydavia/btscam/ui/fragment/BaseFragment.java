/*
 * Common contract for the list fragments: a title per position, a data load with an init type, and
 * a text search returning a list.
 */
package com.cydavia.btscam.ui.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public abstract class BaseFragment extends Fragment {

    public abstract CharSequence getTitle(int position);


    public abstract void loadData(Context context, int initType);

    public abstract ArrayList getSearchData(String searchText);


 }
