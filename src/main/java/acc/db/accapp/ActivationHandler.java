/*
 * Asks a licence server whether this device is activated and applies the answer to saved options,
 * and builds activation prompts for the main screens. checkActivation sends device codes plus app
 * and registration details, and tries a second endpoint when the first reply is empty or lacks
 * Operation. It turns a Success reply into a RecordState whose index, text, required and readOnly
 * hold the activation id, the key and the two block flags. The constructors set mode and either
 * show the prompt themselves or post work to the UI thread.
 */
package acc.db.accapp;

import android.app.AlertDialog;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbSecurity;
import arb.mhm.arbstandard.ArbSystem;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

    /** Checks the activation against the registration service and shows the activation prompt. */
    public final class ActivationHandler implements ItemSelectListener {
      public final int mode;

      public ActivationHandler(int mode) {
        this.mode = mode;
      }

      @Override
      public void onItemSelected(AccountRow account, String rowGuid) {
      }

      /**
       * Always returns a state, even on failure. A missing device code or serial gives a hidden
       * state, and any exception leaves whatever fields were set before it. showMessage matters
       * only for a reply that is not Success.
       */
      public static RecordState checkActivation(AccountBaseActivity main,
          boolean showMessage) {
        String error = "DB055";

        RecordState state = new RecordState();
        state.text = "";
        state.readOnly = false;
        state.required = false;
        state.hidden = false;

        try {
          String response = "";

          state.index = 0;

          final String imei = LicenseManager.getDeviceCode(main);
          final String serial = LicenseManager.getManualSerial(main);

          try {
            ArbSecurity.getIMEI(main).contains("NotAll");
          } catch (SecurityException e) {
            ArbGlobal.addError("DB413", e);
          }

          // Nothing can be sent without both codes, so the caller gets a hidden state with index 0
          // and empty text.
          if (imei.equals("") || serial.equals("")) {
            state.hidden = true; return state;
          }

          String appId = main.getPackageName();
          String version = ArbSystem.getVersionName(main);
          String register = AppOptions.customerRegister;
          String phone = AppOptions.phoneRegister;
          String email = AppOptions.emailRegister;
          // The server gets "ar" only when numberV0 is 1; any other value sends an empty language.
          String lang = AppOptions.numberV0 == 1 ? "ar" : "";
          int billsCount = AppContext.billCount;

          // A cached count of 0 is treated as not yet loaded and is recounted; if counting throws,
          // 0 is sent.
          if (billsCount == 0) {
            try {
              billsCount = AppContext.countBills();
            } catch (Exception e) {
              ArbGlobal.addError("DB055", e);
            }
          }

          state.required = false;
          state.readOnly = false;

          String country = SqlHelpers.countryName(AppStorage.getCountryRegion(true));
          String deviceGuid = AppOptions.deviceGUID;
          String endpoint = AppContext.decrypt("JnXAQcCJUks+GmoT098PYIP5tCCIMnT9jaDs8gJMG5zbB2j9e6eyV7jcy5+5q0Dhv4BN0Pb1IEzvLtRRe1HeNQ==");

          List<KeyValuePair> params = Arrays.asList(
              new KeyValuePair("imei", AppStorage.sanitizeName(imei)),
              new KeyValuePair("imei2", AppStorage.sanitizeName(serial)),
              new KeyValuePair("appID", appId),
              new KeyValuePair("appName", AppStorage.sanitizeName(AppContext.appName)),
              new KeyValuePair("version", version),
              new KeyValuePair("lang", lang),
              new KeyValuePair("name", AppStorage.sanitizeName(register)),
              new KeyValuePair("phone", AppStorage.sanitizeName(phone)),
              new KeyValuePair("email", AppStorage.sanitizeName(email)),
              new KeyValuePair("billCount", billsCount),
              new KeyValuePair("countryRegister", country),
              new KeyValuePair("deviceGUID", deviceGuid),
              new KeyValuePair("taxSystem", AppStorage.getDecimalPlaces())
          );

          try {
            response = AppStorage.postJson(AppOptions.toLicenseServer(endpoint), true, params, ArbDeveloper.isApp);

            // Fall back to the second endpoint when the first gives no usable answer
            if (response.equals("") || response.contains("Operation") == false) {
              response = AppStorage.postJson(AppOptions.toLicenseServer(AppContext.decrypt("C936Tb+Zas31SoujK7WfuVTV00MNzcqbt/vG58yf1Z/a1SHM4oDH8/TtDN9kYx+xBP9lUmBxKeyd7taM6B7/2g==")), false, params, ArbDeveloper.isApp);
            }

          } catch (Exception e) {
            ArbGlobal.addError(error, e);
            return state;
          }

          if (response.equals("") == false) {
            try {
              JSONObject root = new JSONObject(response);

              // getString and getInt throw when a field is missing, so these seven fields must all
              // be present; otherwise the outer catch logs the error and the state keeps its
              // defaults.
              String operation = root.getString("Operation");
              String country_value = root.getString("Country");
              String agent = root.getString("Agent");
              String adsUrl = root.getString("AdsUrl");
              int versionLow = root.getInt("VersionLow");
              int activeId = root.getInt("ActiveID");
              String licensed = root.getString("Licensed");

              try {
                // From here on, a failure such as a missing ActiveKey is logged by the inner
                // catch, and state fields set before it are kept.
                boolean isBlock = ArbConvert.StrToBool(root.getString("IsBlock"));
                boolean isBlockFull = ArbConvert.StrToBool(root.getString("IsBlockFull"));
                String key = root.getString("ActiveKey");

                if (operation.equals("Success")) {
                  state.index = activeId;
                  state.text = key;
                  state.required = isBlock;
                  state.readOnly = isBlockFull;

                  if (!AppOptions.displayCountry.equals(country_value)) {
                    AppOptions.displayCountry = country_value;
                    AppOptions.saveSettings();
                  }

                  if (!AppOptions.displayAgent.equals(agent)) {
                    AppOptions.displayAgent = agent;
                    AppOptions.saveSettings();
                  }

                  if (!AppOptions.displayLicensed.equals(licensed)) {
                    AppOptions.displayLicensed = licensed;
                    AppOptions.saveSettings();
                  }

                  // The stored minimum version only ever rises; a reply with a lower VersionLow is
                  // ignored.
                  if (AppOptions.versionLow < versionLow) {
                    AppOptions.versionLow = versionLow;
                    AppOptions.saveSettings();
                  }

                  // An unexpired licence with no stored key forces required, which then clears the
                  // stored key and index even when the server sent a key. Example: ActiveID 7, key
                  // K1, both block flags false, stored key empty and licence not expired. required
                  // becomes true, K1 is not stored and the stored index drops to 0, yet the caller
                  // still gets index 7 and text K1.
                  if (!LicenseManager.isLicenseExpired() && AppOptions.keyRegister.equals("")) {
                    state.required = true;
                  }

                  // Only an unblocked reply that carries a key changes the stored activation.
                  // Example: with stored key K0 and reply key K1, it stores K1 and the index,
                  // saves, then calls LicenseManager.activate. A matching key with a new index
                  // only updates the index.
                  if (state.readOnly == false && state.required == false) {
                    if (state.text.equals("") == false) {
                      if (state.text.equals(AppOptions.keyRegister) == false) {
                        AppOptions.keyRegister = state.text;
                        AppContext.activityIndex = state.index;
                        AppOptions.saveSettings();

                        ArbGlobal.addMes("Update Active: "+Integer.toString(state.index));

                        LicenseManager.activate(main);

                      } else if (AppContext.activityIndex != state.index) {
                        AppContext.activityIndex = state.index;
                        AppOptions.saveSettings();

                        ArbGlobal.addMes("Update ID: "+Integer.toString(state.index));
                      }

                    }

                  }

                  // An empty key from the server wipes the stored key, whatever the flags are.
                  if (state.text.equals("")) {
                    AppOptions.keyRegister = "";
                    AppOptions.saveSettings();
                  }

                  if (state.required) {
                    AppOptions.keyRegister = "";
                    AppContext.activityIndex = 0;
                    AppOptions.saveSettings();
                  }

                  // A full block clears the key and index just as required does, and also writes
                  // the activated flag as true.
                  if (state.readOnly) {
                    AppOptions.keyRegister = "";
                    AppContext.activityIndex = 0;
                    AppOptions.saveSettings();

                    LicenseManager.writeActivatedFlag(true);
                  }

                  ArbGlobal.addMes("adsUrl:"+adsUrl);

                  // An empty AdsUrl never replaces the stored one, and AppContext.adsUrl changes
                  // together with the saved option.
                  if (!adsUrl.equals("") && !adsUrl.equals(AppOptions.adsUrl)) {
                    AppOptions.adsUrl = adsUrl;
                    AppOptions.saveSettings();

                    AppContext.adsUrl = adsUrl;
                  }

                } else {
                  if (showMessage) {
                    AppContext.showMessage(R.string.service_catch);
                  }

                  // Operation and Message are logged only when ArbDeveloper.isApp is set; a reply
                  // without Message throws here and is logged by the inner catch.
                  if (ArbDeveloper.isApp) {
                    ArbGlobal.addMes(root.getString("Operation")+":"
                        +root.getString("Message"));
                  }

                }

              } catch (Exception e) {
                ArbGlobal.addError(error, e);
              }

            } catch (Exception e) {
              ArbGlobal.addError(error, e);
            }

          }

        } catch (Exception e) {
          ArbGlobal.addError(error, e);
        }

        return state;
      }

      /**
       * Shows a prompt that cannot be cancelled, so only its buttons close it. The positive
       * button's listener always runs the demo-data removal of DialogClickListener4 case 9. The
       * neutral button uses code 10, which does nothing beyond the close AlertDialog performs for
       * any button.
       */
      public ActivationHandler(AccountMainActivity main) {
        this.mode = 1;

        try {
          AlertDialog.Builder dialog = new AlertDialog.Builder(main);

          dialog.setMessage(AppContext.translate(R.string.request_activate));
          dialog.setCancelable(false);
          dialog.setPositiveButton(AppContext.translate(R.string.set), new DialogClickListener4(this, main));

          DialogClickListener4 listener = new DialogClickListener4(10);

          dialog.setNeutralButton(AppContext.translate(R.string.cancel), listener);

          AlertDialog alert = dialog.create();

          alert.show();

        } catch (Exception e) {
        }

      }

      public ActivationHandler(ScreenBaseActivity parent, boolean clearAll,
          String receiver, String message) {
        this.mode = 2;

        parent.runOnUiThread(new DialogRunnable2(this, parent, clearAll, receiver, message));
      }

      public ActivationHandler() {
        this.mode = 6;

        // Requires AppContext.mainActivity to be set; the posted runnable gets code 24.
        AppContext.mainActivity.runOnUiThread(new DispatchRunnable(this, 24));
      }
    }
