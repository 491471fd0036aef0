/*
 * Activity that only shows the test layout when created and does nothing else.
 */
package com.taldavik.test;

import android.os.Bundle;

import com.taldavik.pos.R;
import arb.mhm.arbactivity.ArbCompatActivity;

public class Main extends ArbCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.test);


    }

}
