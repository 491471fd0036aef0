package com.dalvevex.arbdatabase;

import arb.mhm.arbstandard.ArbBaseAdapter;

/**
 * Base of the adapters ArbDbSearchTable lists for choosing a record.
 */
public abstract class ArbDbBoxAdapter extends ArbBaseAdapter {
}
