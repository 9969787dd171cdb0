package com.milevo.mobill.api.core.market;

/** Test code only: switches the billing stand-in's later purchases to paid, or back to unpaid. */
public final class PaidMarket {
    private PaidMarket() {
    }

    public static void setPaid(boolean paid) {
        StandInMarket.sPaid = paid;
    }
}
