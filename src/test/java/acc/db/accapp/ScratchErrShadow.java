package acc.db.accapp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(arb.mhm.arbstandard.ArbGlobal.class)
public class ScratchErrShadow {
    @Implementation
    public static void addError(String note, Exception ex, boolean mesTextShow, String textSQL) {
        if (note.equals("DB294")) return;
        System.out.println("ADDERROR " + note + ": " + ex);
        for (StackTraceElement e : ex.getStackTrace()) if (e.getClassName().startsWith("acc") || e.getClassName().startsWith("arb") || e.getClassName().startsWith("app")) System.out.println("   at " + e);
        arb.mhm.arbstandard.ArbGlobal.messageError += "\n" + note + "\n" + ex.getMessage();
    }
}
