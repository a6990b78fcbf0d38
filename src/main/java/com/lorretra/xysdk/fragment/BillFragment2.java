package com.lorretra.xysdk.fragment;

/**
 * The order list as the older user center shows it: the same page as BillFragment.
 */
public class BillFragment2 extends BillFragment {
}
