/*
 * Stand-in for Bixolon's BXLConfigLoader (no registry serves it), with only the members this
 * project calls: it keeps the configured devices in memory.
 */
package com.bxl.config.editor;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jpos.config.JposEntry;

public class BXLConfigLoader {
    private final List<JposEntry> entries = new ArrayList<>();

    public BXLConfigLoader(Context context) {
    }

    public void openFile() throws Exception {
    }

    public void newFile() {
        entries.clear();
    }

    public List getEntries() {
        return entries;
    }

    public void removeEntry(String logicalName) {
        entries.removeIf(e -> e.getLogicalName().equals(logicalName));
    }

    public JposEntry addEntry(final String logicalName, int deviceCategory, String productName, int deviceBus, String address) {
        JposEntry entry = () -> logicalName;
        entries.add(entry);
        return entry;
    }

    public void saveFile() throws Exception {
    }
}
