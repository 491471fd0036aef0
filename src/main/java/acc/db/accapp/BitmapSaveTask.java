/*
 * Runnable that either loads a record's picture into the activity or saves the activity's picture
 * changes for one identifier. taskType 0 loads, and only when activity.hasPicture is set. Any
 * other value deletes the stored images and their SQL copy if the picture was removed. Otherwise
 * it saves bmpCard as the logo, optionally resizes it, and writes it to internal storage and SQL.
 * The delete path and the save path each catch and log their own errors under separate codes.
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbImage;

public final class BitmapSaveTask implements Runnable
{
    public final int taskType;
    public final BaseRecordActivity activity;
    public final String identifier;

    public BitmapSaveTask(BaseRecordActivity activity, String identifier, int taskType)
    {
        this.taskType = taskType;
        this.activity = activity;
        this.identifier = identifier;
    }

    @Override
    public final void run()
    {
        switch(this.taskType)
        {
            case 0:
                if(this.activity.hasPicture)
                {
                    this.activity.loadCardImage(this.identifier);
                }
                break;
            default:
                // Removal takes precedence over a set bmpCard. Files are deleted before the SQL
                // copy.
                if(this.activity.isPictureRemoved)
                {
                    try
                    {
                        AppStorage.deleteImages(this.identifier);
                        this.activity.deleteImageSql(this.identifier);
                    }

                    catch(Exception e)
                    {
                        ArbGlobal.addError("DB035", e);
                    }
                }

                else if(this.activity.bmpCard != null)
                {
                    try
                    {
                        // The logo is written from the bitmap before any resizing; only the
                        // internal copy and the SQL copy below get the resized one.
                        AppStorage.saveLogo(this.activity.bmpCard, this.identifier);

                        if(AppOptions.isAutoSizeImage)
                        {
                            // Table names are compared case-insensitively, so "branchs" or
                            // "BRANCHS" also take this branch.
                            if(this.activity.tableName.toLowerCase().equals("Branchs".toLowerCase()))
                            {
                                // The resized bitmap replaces activity.bmpCard, so the activity
                                // keeps the smaller one afterwards.
                                this.activity.bmpCard = ArbImage.getResizedBitmap(this.activity.bmpCard, 500.0f, 250.0f);
                            }
                            else if(this.activity.tableName.toLowerCase().equals("Gallery".toLowerCase()))
                            {
                                // Gallery pictures pass 800 and 400 to getResizedBitmap.
                                this.activity.bmpCard = ArbImage.getResizedBitmap(this.activity.bmpCard, 800.0f, 400.0f);
                            }
                            else if(this.activity.isAttachment)
                            {
                                // Attachments use the single-size overload with 800.
                                this.activity.bmpCard = ArbImage.getResizedBitmap(this.activity.bmpCard, 800.0f);
                            }
                            else
                            {
                                // Every other table gets 400 by 400.
                                this.activity.bmpCard = ArbImage.getResizedBitmap(this.activity.bmpCard, 400.0f, 400.0f);
                            }
                        }

                        // Writes whatever bmpCard now holds: the resized bitmap, or the original
                        // when isAutoSizeImage is off.
                        AppStorage.saveImageToInternal(this.activity.bmpCard, this.identifier);
                        this.activity.saveImageSql(this.activity.bmpCard, this.identifier);
                    }
                    catch(Exception e)
                    {
                        // A failure in any step of this block skips the later ones; for example, a
                        // failed logo save leaves no internal or SQL copy.
                        ArbGlobal.addError("DB019", e);
                    }
                }
                break;
        }
    }
}
