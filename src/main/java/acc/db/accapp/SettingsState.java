package acc.db.accapp;

    /** Holds a rate, count, label, precision and visible flag. */
    public final class SettingsState {
      public double rate;
      public int count;
      public String label;
      public int precision;
      public boolean visible;

      public SettingsState() {
        this.rate = 0;
        this.count = 0;
        this.label = "";
        // Precision starts at 2 and visible at true. The rate, count and label start at zero or
        // empty.
        this.precision = 2;
        this.visible = true;
      }
    }
