/*
 * Reloads the appointments list after every edit of the watched text. Only afterTextChanged does
 * work: it calls loadAppointments on the shared Appointments instance for every kind, so kind
 * changes nothing today. The before and during callbacks return without acting.
 */
package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

public final class AppointmentsTextWatcher implements TextWatcher {
    /**
     * Selects a branch in the callbacks; afterTextChanged treats 0, 1 and any other value the same
     * way.
     */
    public final int kind;
    public final Appointments appointments;

    public AppointmentsTextWatcher(Appointments fieldRef, int kind) {
        this.kind = kind;
        appointments = fieldRef;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        switch (kind) {
            default:
                return;
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (kind) {
            default:
                return;
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch (kind) {
            case 1:
                appointments.loadAppointments();
                return;
            case 0:
                appointments.loadAppointments();
                return;
            default:
                appointments.loadAppointments();
        }
    }

    private final void onTextEventA(CharSequence s, int start, int before, int count) {
    }

    private final void onTextEventF(CharSequence s, int start, int before, int count) {
    }

    private final void onTextEventB(CharSequence s, int start, int before, int count) {
    }

    private final void onTextEventC(CharSequence s, int start, int before, int count) {
    }

    private final void onTextEventD(CharSequence s, int start, int before, int count) {
    }

    private final void onTextEventE(CharSequence s, int start, int before, int count) {
    }
}
