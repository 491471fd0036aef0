/*
 * Builds and handles one of two information menus, chosen by menuType. startMenu adds rows under a
 * translated title, and each row carries a number that clickMenu later receives. For type 0 the
 * numbers open web links, show the what's-new screen or show the about box. For any other type the
 * number is passed to mainActivity.setStyle. Exceptions in both methods are logged under a code
 * and not rethrown.
 */
package acc.db.accapp;

import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;
import arb.mhm.arbstandard.ArbMenu;

public final class InfoMenu extends ArbMenu {
	public final int  menuType;
	/**
	 * Both branches assign the same rowSelect, so the type has no effect on it.
	 */
	public InfoMenu(int m) {
		menuType = m;
		switch(menuType) {
		case 0:
			rowSelect = AppOptions.menuRowSelect;
			break;
		default:
			rowSelect = AppOptions.menuRowSelect;
			break;
		}
	}
	@Override
    public final void startMenu() {
		switch(menuType) {
		    case 0:
				try {
					// The same translated title is used for both menu types.
					menu = AppContext.translate(R.string.str391);				
					addRow(1, AppContext.translate(R.string.str151));
					addRow(2, AppContext.translate(R.string.str171));
					addRow(3, AppContext.translate(R.string.str424));
					// Row numbers are not the display order. The row numbered 0 appears fourth,
					// and clickMenu matches on these numbers.
					addRow(0, AppContext.translate(R.string.s_youTubeApp));
					addRow(4, AppContext.translate(R.string.s_history));
					addRow(5, AppContext.translate(R.string.str358));
					addRow(6, AppContext.translate(R.string.s_WhatsNew));
				} catch (Exception ex) {
					ArbGlobal.addError("Acc462", ex);				
				}
				break;
		default:
			try {
				menu = AppContext.translate(R.string.str391);				
				addRow(0, AppContext.translate(R.string.str150));
				addRow(1, AppContext.translate(R.string.str249));
				addRow(2, AppContext.translate(R.string.str463));
				addRow(3, AppContext.translate(R.string.str151));
				addRow(4, AppContext.translate(R.string.str417));
				addRow(5, AppContext.translate(R.string.str250));								
			} catch (Exception ex) {
				ArbGlobal.addError("Acc462", ex);				
			}
			break;		
		}
	}
	@Override
    public final void clickMenu(int no) {
		switch(menuType) {
		    case 0:
				try {
					if(no == 0) {
						// Every link adds AppContext.getUrlParams() to the query after a type
						// parameter that names the target site.
						ArbInternet.openURL(act, "https://vendor-site.example/?ty=youtube&".concat(AppContext.getUrlParams()));
					} else if(no == 3) {
						ArbInternet.openURL(act, "https://vendor-site.example/?ty=twitter&".concat(AppContext.getUrlParams()));
					} else if(no == 1) {
						ArbInternet.openURL(act, "https://vendor-site.example/?ty=facebook&".concat(AppContext.getUrlParams()));
					} else if(no == 2) {
						ArbInternet.openURL(act, "https://vendor-site.example/?ty=instagram&".concat(AppContext.getUrlParams()));
					} else if(no == 4) {
						ArbInternet.openURL(act, "https://vendor-site.example/?ty=channel&".concat(AppContext.getUrlParams()));						
					} else if(no == 6) {
						AppContext.mainActivity.showNewWhat(false);
					} else {
						// Any number without its own branch reaches here, including row 5 of this
						// menu, and shows the about box.
						AppContext.showAbout();
					}
				} catch (Exception ex) {
					ArbGlobal.addError("Acc1078", ex);
				}
				break;
			default:
				try {
					// Numbers 0 to 5 map directly to the same style index. Any other number does
					// nothing.
					if(no == 0) {
						AppContext.mainActivity.setStyle(0);
					} else if(no == 1) {
						AppContext.mainActivity.setStyle(1);
					} else if(no == 2) {
						AppContext.mainActivity.setStyle(2);
					} else if(no == 3) {
						AppContext.mainActivity.setStyle(3);
					} else if(no == 4) {
						AppContext.mainActivity.setStyle(4);
					} else if(no == 5) {
						AppContext.mainActivity.setStyle(5);
					}
				} catch (Exception ex) {
					ArbGlobal.addError("Acc1078", ex);
				}
				break;
		}
	}
	@Override
    public final void setSizeTextView(TextView  text) {
		switch(menuType) {
			case 0:
				// Both menu types size the row text the same way.
				AppContext.applyTextSize(text);
				break;
			default:
				AppContext.applyTextSize(text);
				break;
		}
	}
}
