/*
 * Holds the views of one row in PosItemsAdapter's list and applies colors and visibility to them
 * as a group. The owner's showImages flag decides which views are touched. In image mode the color
 * setters leave qty, price and unity alone, and leftImage and rightImage are shown or hidden only
 * in that mode. Every other referenced view must be bound before these methods run.
 */
package acc.db.accapp;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class PosItemsRowViews 
{
	public final PosItemsAdapter owner;
	public ImageView leftImage,rightImage,editImage;
	public TextView number;
	public TextView name;
	/**
	 * Each of these text views is colored by both setters, apart from qty, price and unity, which
	 * follow showImages.
	 */
	public TextView qty,price,unity,barcode,size,color,expireDate,total,notes,vat,vatCelsius,disc,discCelsius,extra,extraCelsius,bonus,originalQty;
	public LinearLayout numberLayout;
	public LinearLayout qtyLayout;
	public LinearLayout priceLayout;
	public LinearLayout sectionLayout;
	/**
	 * Among the layouts, only numberLayout is repainted by setBackgroundColor. The others keep
	 * their own background.
	 */
	public LinearLayout unityLayout, barcodeLayout, sizeLayout, colorLayout, expireLayout, notesLayout, vatLayout, vatCelsiusLayout, discLayout, discCelsiusLayout, extraLayout, extraCelsiusLayout,bonusLayout,originalQtyLayout;
	public LinearLayout editLayout;
	public PosItemsRowViews(PosItemsAdapter posItemsAdapter)
	{
		owner = posItemsAdapter;
	}

	/**
	 * qty, price and unity are colored only when images are hidden, so in image mode they do not need
	 * to be bound.
	 */
	public void setBackgroundColor(int color)
	{
		// The number column's layout is painted as well as its text, so that the whole cell takes
		// the row color.
		numberLayout.setBackgroundColor(color);
		number.setBackgroundColor(color);
		name.setBackgroundColor(color);
		if(!owner.showImages)
		{
			qty.setBackgroundColor(color);
			price.setBackgroundColor(color);
			unity.setBackgroundColor(color);
		}
		barcode.setBackgroundColor(color);
		size.setBackgroundColor(color);
		// The field is reached through this because the color parameter hides the field named
		// color.
		this.color.setBackgroundColor(color);
		expireDate.setBackgroundColor(color);
		total.setBackgroundColor(color);
		notes.setBackgroundColor(color);		
		vat.setBackgroundColor(color);
		vatCelsius.setBackgroundColor(color);
		disc.setBackgroundColor(color);
		discCelsius.setBackgroundColor(color);
		extra.setBackgroundColor(color);
		extraCelsius.setBackgroundColor(color);
		bonus.setBackgroundColor(color);
		originalQty.setBackgroundColor(color);
	}

	/**
	 * leftImage and rightImage change only when images are shown. editImage always does.
	 */
	public void setButtonsVisibility(int visibility)
	{
		if (owner.showImages)
		{
			leftImage.setVisibility(visibility);
			rightImage.setVisibility(visibility);
		}
		// editImage is updated in both modes, so it must always be bound.
		editImage.setVisibility(visibility);
	}

	/**
	 * Follows the same showImages rule as setBackgroundColor for qty, price and unity.
	 */
	public void setTextColor(int color)
	{
		number.setTextColor(color);
		name.setTextColor(color);
		if(!owner.showImages)
		{
			qty.setTextColor(color);
			price.setTextColor(color);
			unity.setTextColor(color);
		}
		barcode.setTextColor(color);
		size.setTextColor(color);
		// this.color refers to the TextView field, not to the int parameter.
		this.color.setTextColor(color);
		expireDate.setTextColor(color);
		total.setTextColor(color);
		notes.setTextColor(color);		
		vat.setTextColor(color);
		vatCelsius.setTextColor(color);
		disc.setTextColor(color);
		discCelsius.setTextColor(color);
		extra.setTextColor(color);
		extraCelsius.setTextColor(color);
		bonus.setTextColor(color);
		originalQty.setTextColor(color);
	}
}
