/*
 * Manages up to two Android TextToSpeech engines, each bound to a language slot, for activities
 * that need spoken output. reloadSpeechLanguage builds an engine for each slot not set to None;
 * its asynchronous onInit callback calls loadSpeechLang, which tries a primary locale and then a
 * fallback and stores the outcome in isFindSpeech1 or isFindSpeech2. speakOut scales rateSpeak by
 * ten and speaks through the second engine when asked and configured, otherwise through the first,
 * but only once the matching found flag is true. onDestroy stops and shuts down both engines;
 * typeLang1 and typeLang2 must be set before reloadSpeechLanguage is called.
 */
package arb.mhm.arbactivity;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.R;

import java.util.Locale;

public class ArbSpeechActivity extends ArbBaseActivity {

    /**
     * Primary engine, created or replaced by reloadSpeechLanguage and released in onDestroy; it
     * stays null until reloadSpeechLanguage runs with typeLang1 not None.
     */
    private TextToSpeech tts1 = null;

    /**
     * Reads the field when called, so the onInit listener gets whatever engine the field holds at
     * callback time rather than at listener creation.
     */
    public static TextToSpeech getTts1(ArbSpeechActivity obj) {
        return obj.tts1;
    }

    /**
     * Secondary engine, only used by speakOut when isOtherLang is true.
     */
    private TextToSpeech tts2 = null;

    public static TextToSpeech getTts2(ArbSpeechActivity obj) {
        return obj.tts2;
    }

    /**
     * Speech rate in tenths: speakOut divides it by 10, so 10 gives normal speed 1.0 and 15 gives
     * 1.5; 0 is first turned into 1, giving 0.1.
     */
    public int rateSpeak = 10;
    /**
     * Written only from an engine's onInit with loadSpeechLang's result; speakOut refuses to use
     * an engine whose flag is false.
     */
    public boolean isFindSpeech1 = false;
    public boolean isFindSpeech2 = false;
    /**
     * Language slots where None disables the slot: no engine is built for it and speakOut skips
     * it.
     */
    public SpeechLanguage typeLang1 = SpeechLanguage.EnglishUS;
    public SpeechLanguage typeLang2 = SpeechLanguage.None;

    /**
     * Joins the localized load-audio label with the string resource id of a language name, then
     * shows it.
     */
    private void showSpeechMes(int id) {

        ArbGlobal.showMes(this,
                getString(R.string.arb_load_audio_files) + " " + getString(id));
    }

    /**
     * Does nothing in this class.
     */
    public void changeSpeakLanguage() {

    }

    /**
     * Opens the platform screen that installs text-to-speech voice data; if the intent cannot be
     * started, the exception is logged and not rethrown.
     */
    public void downloadSpeech() {

        try {

            Intent installIntent = new Intent();
            installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            startActivity(installIntent);
        } catch (Exception ex) {

            ArbGlobal.addError("ArbActivity 005", ex);
        }
    }

    /**
     * Sets the engine's language for typeL and reports whether it took effect. Any setLanguage
     * result other than LANG_MISSING_DATA or LANG_NOT_SUPPORTED counts as success, and a failed
     * first locale gets one fallback try. On success a message naming the language is shown;
     * either outcome is logged.
     */
    public boolean loadSpeechLang(TextToSpeech tt, SpeechLanguage typeL) {

        // With no engine the language cannot be set, so the caller's found flag becomes false.
        if (tt == null) return false;

        try {

            int result;
            boolean isFound = false;

            // English and EnglishUS take the same path, US first and UK as fallback; they differ
            // only in the language name shown.
            if (typeL == SpeechLanguage.EnglishUS
                    || typeL == SpeechLanguage.English) {

                result = tt.setLanguage(Locale.US);
                if (result != TextToSpeech.LANG_MISSING_DATA &&
                        result != TextToSpeech.LANG_NOT_SUPPORTED) {

                    isFound = true;
                } else {

                    //try the fallback locale
                    result = tt.setLanguage(Locale.UK);

                    if (result != TextToSpeech.LANG_MISSING_DATA &&
                            result != TextToSpeech.LANG_NOT_SUPPORTED) {

                        isFound = true;
                    }
                }

                if (isFound) {
                    if (typeL == SpeechLanguage.EnglishUS)
                        showSpeechMes(R.string.arb_english_us);
                    else
                        showSpeechMes(R.string.arb_english);

                    ArbGlobal.addMes("SpeechLang: " + "English");
                } else
                    ArbGlobal.addMes("SpeechLang Not: " + "English");

            } else if (typeL == SpeechLanguage.EnglishUK) {

                // Mirror of the English case with the order reversed: UK first, then US.
                result = tt.setLanguage(Locale.UK);
                if (result != TextToSpeech.LANG_MISSING_DATA &&
                        result != TextToSpeech.LANG_NOT_SUPPORTED) {

                    isFound = true;
                } else {

                    //try the fallback locale
                    result = tt.setLanguage(Locale.US);

                    if (result != TextToSpeech.LANG_MISSING_DATA &&
                            result != TextToSpeech.LANG_NOT_SUPPORTED) {

                        isFound = true;
                    }
                }

                if (isFound) {
                    showSpeechMes(R.string.arb_english_uk);

                    ArbGlobal.addMes("SpeechLang: " + "English");
                } else
                    ArbGlobal.addMes("SpeechLang Not: " + "English");

            } else if (typeL == SpeechLanguage.Arabic) {

                // Arabic uses language "ar" with country "Ar" for both attempts.
                result = tt.setLanguage(new Locale("ar", "Ar"));
                if (result != TextToSpeech.LANG_MISSING_DATA &&
                        result != TextToSpeech.LANG_NOT_SUPPORTED) {

                    isFound = true;
                } else {

                    //try the fallback locale
                    result = tt.setLanguage(new Locale("ar", "Ar"));

                    if (result != TextToSpeech.LANG_MISSING_DATA &&
                            result != TextToSpeech.LANG_NOT_SUPPORTED) {

                        isFound = true;
                    }
                }

                if (isFound) {
                    showSpeechMes(R.string.arb_arabic);
                    ArbGlobal.addMes("SpeechLang: " + "Arabic");
                } else
                    ArbGlobal.addMes("SpeechLang Not: " + "Arabic");
            } else if (typeL == SpeechLanguage.French) {

                // Language-only French first, then the France-specific locale; German and Italian
                // follow the same pattern.
                result = tt.setLanguage(Locale.FRENCH);
                if (result != TextToSpeech.LANG_MISSING_DATA &&
                        result != TextToSpeech.LANG_NOT_SUPPORTED) {

                    isFound = true;
                } else {

                    //try the fallback locale
                    result = tt.setLanguage(Locale.FRANCE);

                    if (result != TextToSpeech.LANG_MISSING_DATA &&
                            result != TextToSpeech.LANG_NOT_SUPPORTED) {

                        isFound = true;
                    }
                }

                if (isFound) {
                    showSpeechMes(R.string.arb_french);
                    ArbGlobal.addMes("SpeechLang: " + "French");
                } else
                    ArbGlobal.addMes("SpeechLang Not: " + "French");
            } else if (typeL == SpeechLanguage.German) {

                result = tt.setLanguage(Locale.GERMAN);
                if (result != TextToSpeech.LANG_MISSING_DATA &&
                        result != TextToSpeech.LANG_NOT_SUPPORTED) {

                    isFound = true;
                } else {

                    //try the fallback locale
                    result = tt.setLanguage(Locale.GERMANY);
                    if (result != TextToSpeech.LANG_MISSING_DATA &&
                            result != TextToSpeech.LANG_NOT_SUPPORTED) {

                        isFound = true;
                    }
                }

                if (isFound) {
                    showSpeechMes(R.string.arb_german);
                    ArbGlobal.addMes("SpeechLang: " + "German");
                } else
                    ArbGlobal.addMes("SpeechLang Not: " + "German");
            } else if (typeL == SpeechLanguage.Italian) {

                result = tt.setLanguage(Locale.ITALIAN);
                if (result != TextToSpeech.LANG_MISSING_DATA &&
                        result != TextToSpeech.LANG_NOT_SUPPORTED) {

                    isFound = true;
                } else {

                    //try the fallback locale
                    result = tt.setLanguage(Locale.ITALY);
                    if (result != TextToSpeech.LANG_MISSING_DATA &&
                            result != TextToSpeech.LANG_NOT_SUPPORTED) {

                        isFound = true;
                    }
                }

                if (isFound) {
                    showSpeechMes(R.string.arb_italian);
                    ArbGlobal.addMes("SpeechLang: " + "Italian");
                } else
                    ArbGlobal.addMes("SpeechLang Not: " + "Italian");
            } else if (typeL == SpeechLanguage.Spanish) {

                // Spanish tries the two-letter codes "es"/"ES" first, then the three-letter
                // "spa"/"ESP".
                result = tt.setLanguage(new Locale("es", "ES"));
                if (result != TextToSpeech.LANG_MISSING_DATA &&
                        result != TextToSpeech.LANG_NOT_SUPPORTED) {

                    isFound = true;
                } else {

                    //try the fallback locale
                    result = tt.setLanguage(new Locale("spa", "ESP"));
                    if (result != TextToSpeech.LANG_MISSING_DATA &&
                            result != TextToSpeech.LANG_NOT_SUPPORTED) {

                        isFound = true;
                    }
                }

                if (isFound) {
                    showSpeechMes(R.string.arb_spanish);
                    ArbGlobal.addMes("SpeechLang: " + "Spanish");
                } else
                    ArbGlobal.addMes("SpeechLang Not: " + "Spanish");
            } else if (typeL == SpeechLanguage.Turkish) {

                result = tt.setLanguage(new Locale("tr", "TR"));
                if (result != TextToSpeech.LANG_MISSING_DATA &&
                        result != TextToSpeech.LANG_NOT_SUPPORTED) {

                    isFound = true;
                } else {

                    //try the fallback locale
                    result = tt.setLanguage(new Locale("tr", "TR"));
                    if (result != TextToSpeech.LANG_MISSING_DATA &&
                            result != TextToSpeech.LANG_NOT_SUPPORTED) {

                        isFound = true;
                    }
                }

                if (isFound) {
                    showSpeechMes(R.string.arb_turkish);
                    ArbGlobal.addMes("SpeechLang: " + "Turkish");
                } else
                    ArbGlobal.addMes("SpeechLang Not: " + "Turkish");
            } else if (typeL == SpeechLanguage.Swedish) {

                // Swedish tries Sweden-specific "sv"/"SE" first, then language-only "sv".
                result = tt.setLanguage(new Locale("sv", "SE"));
                if (result != TextToSpeech.LANG_MISSING_DATA &&
                        result != TextToSpeech.LANG_NOT_SUPPORTED) {

                    isFound = true;
                } else {

                    //try the fallback locale
                    result = tt.setLanguage(new Locale("sv"));
                    if (result != TextToSpeech.LANG_MISSING_DATA &&
                            result != TextToSpeech.LANG_NOT_SUPPORTED) {

                        isFound = true;
                    }
                }

                if (isFound) {
                    showSpeechMes(R.string.arb_swedish);
                    ArbGlobal.addMes("SpeechLang: " + "Swedish");
                } else
                    ArbGlobal.addMes("SpeechLang Not: " + "Swedish");
            }

            // None matches no branch, so it returns false with nothing shown or logged.
            return isFound;

        } catch (Exception ex) {

            ArbGlobal.addError("ArbActivity 017", ex);
            // An exception from the engine is logged and treated as the language not being
            // available.
            return false;
        }
    }

    /**
     * English and EnglishUS load the same locales; None means the slot is unused.
     */
    public enum SpeechLanguage {

        None,
        English,
        EnglishUS,
        EnglishUK,
        Arabic,
        French,
        German,
        Italian,
        Spanish,
        Turkish,
        Swedish
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // No engine is created here; subclasses or callers must invoke reloadSpeechLanguage.
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {

        // stop halts any utterance in progress before shutdown releases the engine; a failure is
        // logged so super.onDestroy still runs.
        try {

            if (tts1 != null) {

                tts1.stop();
                tts1.shutdown();
            }

            if (tts2 != null) {

                tts2.stop();
                tts2.shutdown();
            }
        } catch (Exception ex) {

            ArbGlobal.addError("ArbActivity 017", ex);
        }

        super.onDestroy();

    }

    public void reloadSpeechLanguage() {

        try {

            // A slot set to None is left untouched: its old engine and found flag remain, and
            // speakOut ignores it because it checks the slot.
            if (typeLang1 != SpeechLanguage.None) {

                // The previous engine is shut down before the field is replaced, so it is not left
                // holding resources.
                if (tts1 != null) tts1.shutdown();
                tts1 = new TextToSpeech(this, new TextToSpeech.OnInitListener() {

                    @Override
                    public void onInit(int status) {

                        // onInit runs asynchronously after construction, and the language can only
                        // be set once the engine reports SUCCESS, so loading happens here.
                        if (status == TextToSpeech.SUCCESS) {

                            // Re-checks the slot because it may have been set to None between
                            // engine creation and this callback.
                            if (typeLang1 != SpeechLanguage.None) {

                                isFindSpeech1 = loadSpeechLang(getTts1(ArbSpeechActivity.this), typeLang1);
                            }
                        } else {

                            // On failed initialisation the found flag keeps its previous value.
                            ArbGlobal.addMes("Can't initialize TextToSpeech1");
                        }
                    }
                });
            }

            if (typeLang2 != SpeechLanguage.None) {

                if (tts2 != null) tts2.shutdown();
                tts2 = new TextToSpeech(this, new TextToSpeech.OnInitListener() {

                    @Override
                    public void onInit(int status) {

                        if (status == TextToSpeech.SUCCESS) {

                            // Same re-check for the secondary slot.
                            if (typeLang2 != SpeechLanguage.None) {

                                isFindSpeech2 = loadSpeechLang(getTts2(ArbSpeechActivity.this), typeLang2);
                            }
                        } else {

                            ArbGlobal.addMes("Can't initialize TextToSpeech2");
                        }
                    }
                });
            }

        } catch (Exception ex) {

            ArbGlobal.addError("ArbActivity 017", ex);
        }
    }

    /**
     * Speaks in the primary language.
     */
    public void speakOut(String value) {
        speakOut(value, false);
    }

    public void speakOut(String value, boolean isOtherLang) {

        try {

            // Example: rateSpeak 10 gives 10 / 10 = 1.0; rateSpeak 0 becomes 1, giving 0.1;
            // negative values pass through unchanged.
            float rate = this.rateSpeak == 0 ? 1 : this.rateSpeak;

            rate /= (float) 10;

            // If the secondary slot is None, an isOtherLang request falls through to the primary
            // engine; if the slot is set but its language was not found, nothing is spoken.
            if (isOtherLang && typeLang2 != SpeechLanguage.None) {

                if (isFindSpeech2) {

                    // The rate is applied every time, so a value of 10 restores normal speed.
                    tts2.setSpeechRate(rate);

                    ArbGlobal.addMes("speakOut2:" + value);

                    // QUEUE_FLUSH drops anything still queued or playing on this engine before
                    // speaking the new text.
                    tts2.speak(value, TextToSpeech.QUEUE_FLUSH, null);
                }
            } else if (isFindSpeech1 && typeLang1 != SpeechLanguage.None) {

                // The rate is applied every time, so a value of 10 restores normal speed.
                tts1.setSpeechRate(rate);

                ArbGlobal.addMes("speakOut1:" + value);

                tts1.speak(value, TextToSpeech.QUEUE_FLUSH, null);
            }

        } catch (Exception ex) {

            // Any engine error is logged; the call returns without speaking.
            ArbGlobal.addError("ArbActivity 017", ex);
        }
    }
}
