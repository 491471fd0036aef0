package com.dalvevex.arbdatabase;

import arb.mhm.arbstandard.ArbBaseAdapter;

/**
 * Base of the adapters ArbDbSearchTable lists for editing records.
 */
public abstract class ArbDbEditAdapter extends ArbBaseAdapter {
}
