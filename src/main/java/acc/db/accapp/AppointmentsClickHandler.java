/*
 * Handles clicks on the appointments screen, and the mode fixed at construction chooses the
 * action. Mode 0 opens the card screen for the date in the clicked view's tag, mode 1 closes the
 * screen, mode 2 reloads the list, and any other mode manages row selection. Before each start of
 * CardAppointments, the screen is stored in the static CardAppointments.appointmentsScreen.
 * Selection state is kept on the Appointments instance in selectedIndex and items.
 */
package acc.db.accapp;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public final class AppointmentsClickHandler implements View.OnClickListener {
    public final int mode;
    public final Appointments appointments;

    public AppointmentsClickHandler(Appointments appointments, int mode) {
        this.mode = mode;
        this.appointments =appointments;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                Appointments refer = appointments;
                try {
                    CardAppointments.appointmentsScreen = refer;
                    // The tag must be a String here. Any other type throws ClassCastException,
                    // which is caught and logged under Acc1143, and no screen is opened.
                    String tag = (String) view.getTag();
                    Intent intent = new Intent(refer, CardAppointments.class);
                    intent.putExtra("Date", tag);
                    refer.startActivity(intent);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1143", e);
                }
            }
            break;
            case 1: {
                this.appointments.finish();
            }
            break;
            case 2: {
                appointments.loadAppointments();
            }
            break;
            default: {
                Appointments refer = this.appointments;
                try {
                    // Row views carry their index as an Integer tag. The first click on a row only
                    // highlights it, and a second click on the row that is already selected opens
                    // its card by GUID.
                    int selected = (int) view.getTag();
                    if (refer.selectedIndex == selected) {
                        CardAppointments.appointmentsScreen = refer;
                        Intent intent = new Intent(refer, CardAppointments.class);
                        intent.putExtra("GUID", (String) refer.items[selected].tag);
                        refer.startActivity(intent);
                    } else {
                        // A selectedIndex of -1 means no row is highlighted yet, so there is no
                        // previous row to reset to white.
                        if (refer.selectedIndex != -1) {
                            refer.items[refer.selectedIndex].titleText.setBackgroundColor(Color.WHITE);
                            refer.items[refer.selectedIndex].subtitleText.setBackgroundColor(Color.WHITE);
                            refer.items[refer.selectedIndex].amountText.setBackgroundColor(Color.WHITE);
                            refer.items[refer.selectedIndex].dateText.setBackgroundColor(Color.WHITE);
                            ((TextView) refer.items[refer.selectedIndex].separatorView).setBackgroundColor(Color.WHITE);
                            ((TextView) refer.items[refer.selectedIndex].checkView).setBackgroundColor(Color.WHITE);
                            refer.items[refer.selectedIndex].actionLayout.setBackgroundColor(Color.WHITE);
                        }
                        // Every part of the row, including the separator and check views cast to
                        // TextView, gets the same highlight color so the whole row shows as
                        // selected.
                        refer.items[selected].titleText.setBackgroundColor(-0x100);
                        refer.items[selected].subtitleText.setBackgroundColor(-0x100);
                        refer.items[selected].amountText.setBackgroundColor(-0x100);
                        refer.items[selected].dateText.setBackgroundColor(-0x100);
                        ((TextView) refer.items[selected].separatorView).setBackgroundColor(-0x100);
                        ((TextView) refer.items[selected].checkView).setBackgroundColor(-0x100);
                        refer.items[selected].actionLayout.setBackgroundColor(-0x100);
                        // This is assigned only after all the coloring, so an exception while
                        // coloring leaves selectedIndex at its previous value.
                        refer.selectedIndex = selected;
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc518", ex);
                }
            }
            break;
        }
    }
}
