package com.fenvilor.androidparent.billing;

import java.util.List;

import z0.g_2;
import z0.l_2;

/**
 * Every instance ignores all purchase updates; the constructor argument is not stored.
 */
public final class NoOpPurchaseListener implements l_2 {
    public static final NoOpPurchaseListener noOpFirst;
    public static final NoOpPurchaseListener noOpSecond;

    static {
        noOpFirst = new NoOpPurchaseListener(0);
        noOpSecond = new NoOpPurchaseListener(1);
    }

    public NoOpPurchaseListener(int variant) {
    }

    @Override // z0.l_2
    public final void a(g_2 billingResult, List list) {
    }
}
