/*
 * A base class for the SDK's pages. The arguments are read once in onCreate. onCreateView then
 * builds the view and calls initView, initData and loadData in that order. isPrepared is true only
 * while the view exists, and loadData runs again each time the page becomes visible. A list of
 * page names can be passed in the "nextPage" argument or through updateNextPage. checkNextPage
 * gives its first name to showNextPage with the rest of the list.
 */
package com.lorretra.xysdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorretra.xysdk.listener.FragmentChangeListener;

import java.util.ArrayList;

/**
 * Base of the SDK's pages: reads its arguments (getParameter), builds the view from layoutId(), then runs
 * initView, initData and loadData, and hands a deep-link page list ("nextPage") on to showNextPage.
 */
public abstract class BaseFragment extends Fragment implements PageItem {
    protected Context context;
    protected FragmentChangeListener fragmentChangeListener;
    protected ArrayList<String> nextPage;
    protected boolean isPrepared;
    protected boolean needLoad;
    private int index;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This is set as soon as the page is attached. onCreateView sets it again to the hosting
        // activity.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getParameter(getArguments());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View rootView = inflater.inflate(layoutId(), container, false);
        initView(rootView);
        initData();
        // loadData runs once here and again in setUserVisibleHint, so a page that becomes visible
        // after creation loads twice.
        isPrepared = true;
        needLoad = true;
        loadData();
        checkNextPage();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the view exists nothing is loaded; onCreateView does the first load itself.
        if (isVisibleToUser && isPrepared) {
            loadData();
        }
    }

    @Override
    public void onDestroyView() {
        // This is cleared before the view goes, so later visibility changes do not call loadData
        // on a dead view.
        isPrepared = false;
        super.onDestroyView();
    }

    public void setFragmentChangeListener(FragmentChangeListener listener) {
        fragmentChangeListener = listener;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** Reads the arguments (once, when created); the base reads the deep-link list "nextPage". */
    protected void getParameter(Bundle bundle) {
        if (bundle.containsKey("nextPage")) {
            nextPage = bundle.getStringArrayList("nextPage");
        }
    }

    public void updateNextPage(ArrayList<String> pages) {
        nextPage = pages;
        // A list set before the view exists is kept and consumed in onCreateView.
        if (isPrepared) {
            checkNextPage();
        }
    }

    /** Opens the first page of nextPage through showNextPage, handing it the rest of the list. */
    protected void checkNextPage() {
        if (nextPage == null || nextPage.isEmpty()) {
            return;
        }
        ArrayList<String> pages = nextPage;
        // Example: ["a","b","c"] calls showNextPage("a", ["b","c"]). If it returns true, the list
        // is dropped. If false, the whole list is kept for the next updateNextPage. While
        // showNextPage runs, the field already holds the rest.
        nextPage = new ArrayList<String>(pages.subList(1, pages.size()));
        if (showNextPage(pages.get(0), nextPage)) {
            nextPage = null;
        } else {
            nextPage = pages;
        }
    }

    /** Shows the named page; false when this page cannot (yet). */
    protected boolean showNextPage(String page, ArrayList<String> rest) {
        // The base refuses every page, so a list stays pending unless a subclass overrides this.
        return false;
    }

    protected abstract int layoutId();

    protected abstract void initView(View view);

    protected abstract void initData();

    protected abstract void loadData();

    protected abstract String logTag();

    public abstract void updateData();
}
