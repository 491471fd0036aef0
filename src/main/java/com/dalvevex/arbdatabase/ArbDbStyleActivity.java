package com.dalvevex.arbdatabase;

import arb.mhm.arbactivity.ArbCompatActivity;

/**
 * Base of the screens that open ArbDbSearchTable.
 */
public abstract class ArbDbStyleActivity extends ArbCompatActivity {
}
