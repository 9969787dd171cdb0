package com.milevo.mobill.api.core;

import java.io.Serializable;

/**
 * A game item handed to a purchase; travels to IAPActivity as an intent extra.
 */
public interface INEItem extends Serializable {
    long getItemId();

    String getCurrency();

    float getPrice();
}
