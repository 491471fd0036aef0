/*
 * An empty AppContext subclass; all its behaviour comes from AppContext unchanged.
 */
package com.taldavik.admin;

import acc.db.accapp.AppContext;

public class Main extends AppContext {
}
