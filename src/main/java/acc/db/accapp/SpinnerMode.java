package acc.db.accapp;

/**
 * How a list spinner fills its items (OfferTypeSpinner.init): Default takes the fixed, translated
 * list of the spinner's kind.
 */
public enum SpinnerMode {
    Default
}
