/*
 * Extends AppContext; the onCreate override does nothing beyond passing the saved state to super.
 */
package com.taldavik.distribution;

import acc.db.accapp.AppContext;

import android.os.Bundle;

public class Main extends AppContext {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
