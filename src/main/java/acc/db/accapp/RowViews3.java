package acc.db.accapp;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the views of one PosItemsAdapter row. Which labels and icons are touched depends on
 * owner.showImages.
 */
public final class RowViews3 
{
	public final PosItemsAdapter owner;
	public ImageView iconView1,iconView2,iconView3;
	public TextView labelView1;
	public TextView labelView2;
	public TextView labelView3,labelView4,labelView5,labelView6,labelView7,labelView8,labelView9,labelView10,labelView11,labelView12,labelView13,labelView14,labelView15,labelView16,labelView17,labelView18,labelView19;
	public LinearLayout rowLayout1;
	public LinearLayout rowLayout2;
	public LinearLayout rowLayout3;
	public LinearLayout rowLayout4;
	public LinearLayout detailLayout1, detailLayout2, detailLayout3, detailLayout4, detailLayout5, detailLayout6, detailLayout7, detailLayout8, detailLayout9, detailLayout10, detailLayout11, detailLayout12,detailLayout14,detailLayout15;
	public LinearLayout detailLayout13;
	public RowViews3(PosItemsAdapter posItemsAdapter)
	{
		owner = posItemsAdapter;
	}

	/**
	 * labelView3 to 5 are colored only when images are hidden, so in image mode they do not need
	 * to be bound.
	 */
	public void setRowBackground(int color)
	{
		rowLayout1.setBackgroundColor(color);
		labelView1.setBackgroundColor(color);
		labelView2.setBackgroundColor(color);
		if(!owner.showImages)
		{
			labelView3.setBackgroundColor(color);
			labelView4.setBackgroundColor(color);
			labelView5.setBackgroundColor(color);
		}
		labelView6.setBackgroundColor(color);
		labelView7.setBackgroundColor(color);
		labelView8.setBackgroundColor(color);
		labelView9.setBackgroundColor(color);
		labelView10.setBackgroundColor(color);
		labelView11.setBackgroundColor(color);		
		labelView12.setBackgroundColor(color);
		labelView13.setBackgroundColor(color);
		labelView14.setBackgroundColor(color);
		labelView15.setBackgroundColor(color);
		labelView16.setBackgroundColor(color);
		labelView17.setBackgroundColor(color);
		labelView18.setBackgroundColor(color);
		labelView19.setBackgroundColor(color);
	}

	/**
	 * iconView1 and 2 change only when images are shown. iconView3 always does.
	 */
	public void setIconVisibility(int visibility)
	{
		if (owner.showImages)
		{
			iconView1.setVisibility(visibility);
			iconView2.setVisibility(visibility);
		}
		iconView3.setVisibility(visibility);
	}

	/**
	 * Follows the same showImages rule as setRowBackground for labelView3 to 5.
	 */
	public void setRowTextColor(int color)
	{
		labelView1.setTextColor(color);
		labelView2.setTextColor(color);
		if(!owner.showImages)
		{
			labelView3.setTextColor(color);
			labelView4.setTextColor(color);
			labelView5.setTextColor(color);
		}
		labelView6.setTextColor(color);
		labelView7.setTextColor(color);
		labelView8.setTextColor(color);
		labelView9.setTextColor(color);
		labelView10.setTextColor(color);
		labelView11.setTextColor(color);		
		labelView12.setTextColor(color);
		labelView13.setTextColor(color);
		labelView14.setTextColor(color);
		labelView15.setTextColor(color);
		labelView16.setTextColor(color);
		labelView17.setTextColor(color);
		labelView18.setTextColor(color);
		labelView19.setTextColor(color);
	}
}
