package arb.mhm.arbbarcode;

public final class R {
  private R() {}

  public static final class id {
    private id() {}

    public static int switch_flashlight_off = 0x7f0a09bd;

    public static int switch_flashlight_on = 0x7f0a09be;

    public static int zxing_barcode_scanner = 0x7f0a0d07;
  }

  public static final class layout {
    private layout() {}

    public static int arb_barcode = 0x7f0d0025;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f1200d4;
  }
}
