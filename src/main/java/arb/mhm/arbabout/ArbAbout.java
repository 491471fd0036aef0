/*
 * Builds a fullscreen About dialog and shows it. The dialog's company, web and email texts come
 * from the TAboutInfo value, and its buttons open links, the store page, rating and sharing, or
 * close it. Both constructors call execute right away, so creating an ArbAbout is enough to
 * display the dialog. The created Dialog is kept in the public field, which the close button reads
 * when clicked. Any failure during setup or inside a click handler is caught and passed to
 * ArbGlobal.addError under one caption rather than thrown.
 */
package arb.mhm.arbabout;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;
import arb.mhm.arbstandard.ArbSystem;
import arb.mhm.arbstandard.R;

public class ArbAbout {

    /**
     * Shows the dialog with the rights text left visible.
     */
    public ArbAbout(final Context context, final TAboutInfo aboutInfo) {
        execute(context, aboutInfo, true);
    }

    /**
     * Passing isVisibility false hides the rights text; true leaves the layout as defined.
     */
    public ArbAbout(final Context context, final TAboutInfo aboutInfo, boolean isVisibility) {
        execute(context, aboutInfo, isVisibility);
    }

    /**
     * Selects which set of contact texts and which store developer id the dialog uses.
     */
    public enum TAboutInfo {
        GoldenGames, SmartEducation
    }

    //region *** Obj ***
    public Dialog dialog;

    //endregion

    //region *** Code ***
    public void execute(final Context context, final TAboutInfo aboutInfo, boolean isVisibility) {
        // An exception here, such as a missing view id making findViewById return null, stops the
        // remaining setup and is logged, so the dialog may exist but never be shown.
        try {
            //region *** Code ***
            dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);//for fullscreen
            // setContentView must come before the findViewById calls below, which look up views in
            // this layout.
            dialog.setContentView(R.layout.ari_about);
            dialog.setTitle(R.string.arb_about);
            dialog.setCanceledOnTouchOutside(true);

            TextView textVersion = dialog.findViewById(R.id.textVersion);
            // The label is the localized caption, a colon and the version name, for example
            // "Version: 1.2".
            textVersion.setText(context.getString(R.string.arb_version) + ": " + ArbSystem.getVersionName(context));
            TextView textCompany = dialog.findViewById(R.id.textCompany);

            // Only the two enum values are matched; any other value, including null, leaves the
            // layout's default text in place.
            if (aboutInfo == TAboutInfo.SmartEducation) {
                textCompany.setText("Sample-Studio");
            } else if (aboutInfo == TAboutInfo.GoldenGames) {
                textCompany.setText("Demo-Apps");
            }

            final TextView textWeb = dialog.findViewById(R.id.textWeb);
            if (aboutInfo == TAboutInfo.SmartEducation) {
                textWeb.setText("www.sample-studio.example");
            } else if (aboutInfo == TAboutInfo.GoldenGames) {
                textWeb.setText("www.demo-apps.example");
            }

            final TextView textMail = dialog.findViewById(R.id.textEmail);
            if (aboutInfo == TAboutInfo.SmartEducation) {
                textMail.setText("info@sample-studio.example");
            } else if (aboutInfo == TAboutInfo.GoldenGames) {
                textMail.setText("info@demo-apps.example");
            }

            if (!isVisibility) {
                TextView textRights = dialog.findViewById(R.id.textRights);
                // INVISIBLE keeps the view's space in the layout, so the views around it do not
                // shift.
                textRights.setVisibility(View.INVISIBLE);
            }

            //region *** Button-Web-Click ***
            textWeb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens whatever the web label currently shows, so the link always matches the
                    // text set above.
                    ArbInternet.openURL(context, textWeb.getText().toString());
                }
            });
            //endregion
            //region *** Button-Mail-Click ***
            textMail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The email text goes through the same openURL call as the web address.
                    ArbInternet.openURL(context, textMail.getText().toString());
                }
            });
            //endregion
            //region *** Button-Close-Click ***
            Button buttonClose = dialog.findViewById(R.id.buttonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Reads the field at click time, so it dismisses whichever Dialog execute
                        // last assigned.
                        dialog.dismiss();
                    } catch (Exception er) {
                        ArbGlobal.addError("AriAbout", er);
                    }
                }
            });
            //endregion

            //region *** Button-MoreApps-Click ***
            final Button buttonMoreApps = dialog.findViewById(R.id.buttonMoreApps);
            buttonMoreApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // devver stays empty when aboutInfo matches neither value, giving a
                        // developer query with no id.
                        String devver = "";
                        if (aboutInfo == TAboutInfo.SmartEducation) {
                            devver = "Sample Developer";
                        } else if (aboutInfo == TAboutInfo.GoldenGames) {
                            devver = "Demo-Apps";
                        }
                        ArbInternet.openURL(context, "https://play.google.com/store/apps/developer?id=" + devver);
                    } catch (Exception er) {
                        ArbGlobal.addError("AriAbout", er);
                    }
                }
            });
            //endregion
            //region *** Button-Rating-Click ***
            Button buttonRatingApps = dialog.findViewById(R.id.buttonRatingApps);

            buttonRatingApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ArbInternet.reatingApp(context);
                    } catch (Exception er) {
                        ArbGlobal.addError("AriAbout", er);
                    }
                }
            });
            //endregion
            //region *** Button-Share-Click ***
            Button buttonShareApps = dialog.findViewById(R.id.buttonShareApps);
            buttonShareApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ArbInternet.shareApp(context);
                    } catch (Exception er) {
                        ArbGlobal.addError("AriAbout", er);
                    }
                }
            });
            //endregion
            //region *** Button-MoreApps-Visible ***

            if (ArbGlobal.indexRunApp >= 6) {
                // The more-apps button is made visible only once ArbGlobal.indexRunApp reaches 6;
                // below that it keeps the layout's visibility.
                buttonMoreApps.setVisibility(View.VISIBLE);
            }

            //endregion

            dialog.show();
            //endregion
        } catch (Exception er) {
            ArbGlobal.addError("AriAbout", er);
        }
    }

    //endregion
}
