package com.lorretra.xysdk.custom.indicator.builtin.navigator.base;

/** A mark under the selected tab (the user centre uses none). */
public interface PagerIndicator {
}
