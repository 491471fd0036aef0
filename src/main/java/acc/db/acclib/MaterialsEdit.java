/*
 * Lookup field for materials that can show per-store stock in a chosen unit. loadMaterials sets
 * the table, the barcode and extra columns, a group restriction and the database, then calls init.
 * When the store provider yields a non-zero store GUID, wrapQuery replaces the lookup query with
 * one that joins store inventory and POS quantities, and getWhereSearch can limit results to stock
 * above zero. The report getters offer inventory, movement and POS reports depending on app type,
 * view state and showPosReport.
 */
package acc.db.acclib;

import acc.db.accapp.AccessScope;
import acc.db.accapp.AppContext;
import acc.db.accapp.AppOptions;
import acc.db.accapp.AppStorage;
import acc.db.accapp.ArticleMovementReport;
import acc.db.accapp.CardMaterials;
import acc.db.accapp.DbLookupEditText;
import acc.db.accapp.RecordGridAdapter;
import acc.db.accapp.MaterialsInventoryReport;
import acc.db.accapp.MaterialsPosReport;
import acc.db.accapp.ScreenBaseActivity;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import arb.mhm.arbsqlserver.ArbDbSQL;

import pos.ui.LabelledItem;
import pos.ui.TableStatusList;

/**
 * unitIndex -1 means each row uses its Materials.DefUnit column. A priceMode of PriceNull means no
 * price column; any other value is written into the SQL as the price expression.
 * storeGuidProvider's label is read as the store GUID each time a query is built.
 */
public class MaterialsEdit extends DbLookupEditText {
	/**
	 * Current unit index of article
	 */
	public int unitIndex = -1;
	/** Show pos report option */
	public boolean showPosReport = false;

	/** Filter by positive qty */
	public boolean stockOnly = false;
	/** Supplies the store GUID */
	public LabelledItem storeGuidProvider;
	/** Price column shown as Addition1 */
	public String priceMode = "PriceNull";

	public MaterialsEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public String getWhereSearch() {
		// Stock filtering applies only with stockOnly and a non-zero store GUID, the same test
		// wrapQuery uses before adding the StoresInventory and StoresPos joins this condition
		// refers to. The condition is returned on its own instead of being added to the inherited
		// search clause.
		if (!stockOnly)
			return super.getWhereSearch();
		String q;
		String g = "00000000-0000-0000-0000-000000000000";
		if (storeGuidProvider != null) {
			g = storeGuidProvider.getLabel();
		}
		if (g.equals("00000000-0000-0000-0000-000000000000")) {
			return super.getWhereSearch();
		}

		q = " and (Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) > 0) ";
		return q;
	}

	@Override
	public final RecordGridAdapter createLookupDialog(Dialog f, ArbDbSQL sql, String qu) {
		TableStatusList o = new TableStatusList(5);
		o.loadRows(null, f, sql, qu, showCodeField, "", nameField, -1,AppOptions.isShowImageCard);
		return o;
	}

	@Override
	public final String wrapQuery(String query) {
		// The unit index is a literal number, or the DefUnit column so each row picks its own
		// unit. Without isMaterialExtra it stays 0, which falls into the else branches below and
		// gives a factor of 1.
		String index = "0";
		if (AppOptions.isMaterialExtra) {
			if (unitIndex == -1) {
				index = "Materials.DefUnit";
			} else {
				index = Integer.toString(unitIndex);
			}
		}
		String g = "00000000-0000-0000-0000-000000000000";
		LabelledItem storeGuid = storeGuidProvider;
		if (storeGuid != null) {
			g = storeGuid.getLabel();
		}

		// Without a store the incoming query is returned unchanged; with one, a new query is built
		// and the incoming one is not used.
		if (g.equals("00000000-0000-0000-0000-000000000000")) {
			return query;
		}
		String simpleQuery;
		String pr = priceMode;
		// Addition1 is the price times the unit factor, with a zero factor counting as 1: for
		// index 2, Unit3Fact 12 and price 5 it is 60.
		if (!pr.equals("PriceNull")) {
			simpleQuery = " Select Materials.GUID, Code, Number, Ord, Materials.CostGUID as Hold6, ";
			simpleQuery += pr;
			simpleQuery += " * ";
			simpleQuery += " case ";
			simpleQuery += index;
			simpleQuery += "   when 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end ";
			simpleQuery += "   when 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end ";
			simpleQuery += "   when 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end ";
			simpleQuery += "   when 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end ";
			simpleQuery += "   else 1 ";
			simpleQuery += " end ";
			simpleQuery += " as Addition1, ";
		} else {
			simpleQuery = " Select Materials.GUID, Code, Number, Ord, Materials.CostGUID as Hold6, ";
		}
		// Addition3 is the unit name for the index, falling back to Unity when that unit's factor
		// is 0.
		if (AppOptions.isMaterialExtra) {
			simpleQuery += " case ";
			simpleQuery += index;
			simpleQuery += "   when 1 then case Materials.Unit2Fact when 0 then Materials.Unity else Materials.Unit2 end ";
			simpleQuery += "   when 2 then case Materials.Unit3Fact when 0 then Materials.Unity else Materials.Unit3 end ";
			simpleQuery += "   when 3 then case Materials.Unit4Fact when 0 then Materials.Unity else Materials.Unit4 end ";
			simpleQuery += "   when 4 then case Materials.Unit5Fact when 0 then Materials.Unity else Materials.Unit5 end ";
			simpleQuery += "   else Materials.Unity ";
			simpleQuery += " end ";
			simpleQuery += " as Addition3, ";

		}
		// Addition2 is store stock in the chosen unit: inventory 30 plus POS 6 with Unit3Fact 12
		// gives 3, and a missing row counts as 0 through Coalesce.
		simpleQuery += " (Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0)) ";

		simpleQuery += " / ";
		simpleQuery += " case ";
		simpleQuery += index;
		simpleQuery += "   when 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end ";
		simpleQuery += "   when 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end ";
		simpleQuery += "   when 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end ";
		simpleQuery += "   when 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end ";
		simpleQuery += "   else 1 ";
		simpleQuery += " end ";
		simpleQuery += " as Addition2 ,";

		simpleQuery += " ";
		simpleQuery += "Materials";
		simpleQuery += ".";
		simpleQuery += AppContext.getNameColumn();
		simpleQuery += " as Name, ";
		simpleQuery += "Materials";
		simpleQuery += ".";
		simpleQuery += AppContext.getLatinNameColumn();
		simpleQuery += " as LatinName From Materials ";
		simpleQuery += " left join StoresInventory on StoresInventory.MaterialGUID = Materials.GUID";
		// Single quotes in the GUID are doubled so it stays inside the SQL string literal.
		simpleQuery += " and (StoresInventory.StoreGUID = '" + g.replace("'", "''") + "')";
		simpleQuery += " left join StoresPos on StoresPos.MaterialGUID = Materials.GUID";
		simpleQuery += " and (StoresPos.StoreGUID = '" + g.replace("'", "''") + "')";
		return simpleQuery;
	}

	/** Get card text */
	@Override
	public String getCardText() {
		return AppContext.translate(R.string.card_materials_title);
	}

	@Override
	public String getReport2Text() {
		return AppContext.translate(R.string.lookup_material_movement);
	}

	@Override
	public String getReport3Text() {
		// Returns an empty text while showPosReport is off, matching getReport3Class returning
		// null.
		if (!showPosReport)
			return "";
		return AppContext.translate(R.string.lookup_material_pos_movement);
	}

	@Override
	public String getReportText() {
		return AppContext.translate(R.string.lookup_materials_inventory);
	}

	/** Get article card class */
	@Override
	public final Class<?> getCardClass() {
		int t = AppStorage.appType;
		if ((t == 8) || (t == 2))
			return null;
		if (AppStorage.isViewIdState("card_materials")) {
			return CardMaterials.class;
		} else {
			return null;
		}
	}

	/** Get article movement report class */
	@Override
	public final Class<?> getReport2Class() {
		int t = AppStorage.appType;
		// Movement and inventory reports exist only for app types 1, 3, 5 and 7, and then only
		// when their view state is set.
		if ((t != 1) && (t != 5) && (t != 7) && (t != 3)) {
			return null;
		}
		if (AppStorage.isViewIdState("article_movement_report")) {
			return ArticleMovementReport.class;
		} else {
			return null;
		}
	}

	/** Get inventory report class */
	@Override
	public final Class<?> getReportClass() {
		int t = AppStorage.appType;
		if ((t != 1) && (t != 5) && (t != 7) && (t != 3)) {
			return null;
		}
		if (AppStorage.isViewIdState("materials_inventory_report")) {
			return MaterialsInventoryReport.class;
		} else {
			return null;
		}
	}

	/** Get pos report class */
	@Override
	public final Class<?> getReport3Class() {
		int t = AppStorage.appType;
		// The POS report also allows app type 4, but it additionally needs showPosReport.
		if ((t != 1) && (t != 5) && (t != 7) && (t != 3) && (t != 4))
			return null;
		if (!showPosReport) {
			return null;
		}
		if (AppStorage.isViewIdState("materials_report")) {
			return MaterialsPosReport.class;
		} else {
			return null;
		}
	}

	/** Associate store */
	public void setOnGetStoreGUID(LabelledItem opStor) {
		storeGuidProvider = opStor;
	}

	/** Focus listeners are not forwarded */
	public void setOnSetGuid(View.OnFocusChangeListener o) {
	}

	public final void loadMaterials(ScreenBaseActivity context,boolean isPos) {
		tableName = "Materials";
		nameField = AppContext.getNameColumn();
		caseNameField = AppContext.getLatinNameColumn();

		alternateField1 = "Barcode";
		alternateField2 = "Barcode2";
		alternateField3 = "Barcode3";
		alternateField4 = "Barcode4";
		alternateField5 = "Barcode5";

		// The addition columns are fixed here, so priceMode must be set before this call even
		// though wrapQuery reads it again on each build. Qty is used only when SQL sync is
		// supported.
		addition2Field = AppOptions.isSqlSyncSupported() ? "Qty" : "";
		addition1Field = (!priceMode.equals("PriceNull")) ? priceMode : "";
		addition3Field = AppOptions.isMaterialExtra ? "Unity" : "";
		showCodeField = AppOptions.isShowCode;
		setOrder(true);
		whereClause="(IsView=1)";
		AccessScope aceess = AppStorage.settings;
		// Restricted users see materials in the configured group or in groups whose ParentGUID is
		// that group, one level down only, with the GUID quote-escaped.
		if (aceess.isUserCustomization && !AppStorage.discountAllowed) {
			if (!aceess.groupGuid.equals("00000000-0000-0000-0000-000000000000")) {
				whereClause = ""+ whereClause+" and ";
				whereClause = "" + whereClause + " (GroupGUID = '" + AppStorage.settings.groupGuid.replace("'", "''") + "'";
				whereClause += " or GroupGUID in (select GUID from Groups where ParentGUID = '" + AppStorage.settings.groupGuid.replace("'", "''") + "'))";
				resetImage();
			}
		}
		// POS use without SQL sync reads the local database; every other case uses the main
		// database.
		if (isPos && !AppOptions.posSqlSync) {
			init(context, AppContext.getLocalDatabase());
		} else {
			init(context, AppContext.getDatabase());
		}
	}

}
