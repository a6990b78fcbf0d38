/*
 * Shared by luckdrawinfo, delivered only at rc 0, and luckdraw, delivered for any rc, so rc
 * matters only after a draw.
 */
package com.lorretra.xysdk.bean;

import java.util.List;

/**
 * Lucky draw state and result (LuckDrawFragment): draws left, the prizes on offer, the prize won.
 */
public class LuckDrawBean {
    private int rc;
    private int times;
    private List<String> prizes;
    private String prize;

    public int getRc() {
        return rc;
    }
    public int getTimes() {
        return times;
    }
    public List<String> getPrizes() {
        return prizes;
    }
    public String getPrize() {
        return prize;
    }
}
