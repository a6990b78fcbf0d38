package com.lorretra.xysdk.fragment;

/** A page of the user centre's pager. */
public interface PageItem {
}
