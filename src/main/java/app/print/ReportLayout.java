/*
 * Lays out and paints banded report pages on a ticket canvas from one flat array of report
 * elements. Band rows in the array carry a height, and child elements point to their band through
 * parentType. drawBand works on new objects built from a band's children. It hides empty auto-hide
 * fields and applies inline condition scripts. It then paints boxes, lines, special images and
 * text cells in that order at a running vertical offset, which it returns for the next band.
 * applyAllTotals, computeTotals and distributeTotal turn placeholder elements into generated
 * column cells by claiming free kind-1 slots in elements, so the new cells only appear in bands
 * drawn afterwards. In grid output modes drawBand also records values into grids that
 * resetCellGrid prepares.
 */
package app.print;

import acc.db.accapp.R;
import acc.db.accapp.AppContext;
import acc.db.accapp.AppOptions;
import acc.db.accapp.AppStorage;
import acc.db.accapp.DialogShower;
import acc.db.accapp.SettingsHolder;
import acc.db.accapp.TicketDialog;

import android.graphics.Bitmap;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;

import app.util.CoroutineUtils;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public abstract class ReportLayout extends PrintTemplate {

    /**
     * Whole layout in one array. An element whose type equals a band code gives that band's
     * height. Elements whose parentType equals the code are drawn inside it. Kind-1 entries are
     * free slots that drawBand skips and distributeTotal can claim.
     */
    public ReportElement[] elements;

    /**
     * Column count for the grids built in resetCellGrid. drawBand indexes the grids by an
     * element's pixel left and top, so every left written must stay below gridCols and every top
     * below gridRows.
     */
    public int gridCols = 265;
    public int gridRows = 0;
    public int gridDepth = 0;

    /**
     * Column descriptions supplied from outside. applyAllTotals expands group placeholders
     * (special fields 74 and 75) from groupTotals and report placeholders (76 and 77) from
     * reportTotals, and passes over either one while it is null.
     */
    public TotalColumn[] groupTotals = null;
    public TotalColumn[] reportTotals = null;

    /**
     * Starts in output mode 1 on a single page with no grids. resetCellGrid has to run before
     * drawBand writes grid values in modes 3, 4 or 6, because both grids start out null here.
     */
    public ReportLayout() {
        outputMode = 1;
        pageCount = 1;
        currentPage = 0;
        textGrid = null;
        cellGrid = null;
        imageGuidField = "";
        subtitle = "";
        currencyCode = "";
        alternateFormat = false;
    }

    /**
     * Paints one band with its top at currentHeight and returns the offset where the next band
     * starts. adjustHeights turns on auto-hide collapsing, and applyTotals writes a blank row
     * marker into the text grid. Children are painted in layers: type 12 boxes, then type 11
     * lines, then type 13 special images, then type 10 and 14 text. Each later layer covers the
     * earlier ones where they overlap.
     */
    public final int drawBand(TicketDialog ticket, int currentHeight, int band, boolean adjustHeights, boolean applyTotals) {
        // Pattern arrays from the ticket, used as DashPathEffect intervals for line styles 5, 4
        // and 3 respectively in the box and line passes.
        float[] contexts = ticket.density;
        float[] dots = ticket.dot;
        float[] dashes = ticket.dash;
        int bandHeight = 0;

        // The first element whose type equals the band code supplies the height. If there is none,
        // or it is zero, nothing is painted and the offset comes back unchanged. Example: a band
        // element of height 80 drawn at offset 120 returns 200.
        for (int i = 0; i < elements.length; i++) {
            if (elements[i].type == band) {
                bandHeight = elements[i].height;
                break;
            }
        }

        if (bandHeight == 0) {
            return currentHeight;
        }

        // In text-grid modes 3 and 6, a blank string marks a row in column 0. It goes on the row
        // just above the offset when that cell is still null, otherwise on the offset row itself.
        // At offset 0 it goes on row 0.
        if (applyTotals && (outputMode == 3 || outputMode == 6)) {
            if (currentHeight > 0) {
                if (textGrid[0][currentHeight - 1] == null) {
                    textGrid[0][currentHeight - 1] = "";
                } else {
                    textGrid[0][currentHeight] = "";
                }
            } else {
                textGrid[0][currentHeight] = "";
            }
        }

        // Counting first sizes subElements exactly, so it ends up holding every child of this band
        // in the same order as elements.
        int count = 0;
        for (int i = 0; i < elements.length; i++) {
            if (elements[i].parentType == band) {
                count++;
            }
        }

        int index = -1;
        ReportElement[] subElements = null;
        if (count != 0) {
            subElements = new ReportElement[count];

            for (int i = 0; i < elements.length; i++) {
                if (elements[i].parentType == band) {
                    index++;
                    // Each child is passed to the ReportElement constructor, and the passes below
                    // work on these new objects. Retyping a hidden child or moving its top
                    // therefore changes only the new object, never the entry in elements.
                    subElements[index] = new ReportElement(elements[i]);
                }

            }
        }

        if (subElements != null) {

            // Auto-hide: a type-14 child with autoHide set, whose field formats to an empty string
            // under format 1, is turned into type 1, which every later pass skips. The top and
            // height are overwritten for each such child, so only the last hidden child's gap is
            // closed in this band.
            if (adjustHeights) {
                int refElementTop = -1;
                int refElementHeight = -1;

                for (int i = 0; i < subElements.length; i++) {
                    if (subElements[i].type == 1) {
                        continue;
                    } else if (subElements[i].parentType == band) {
                        if (subElements[i].type == 14 && subElements[i].autoHide && formatField(1, subElements[i].fieldName, false).equals("")) {
                            refElementTop = subElements[i].top;
                            refElementHeight = subElements[i].height;
                            subElements[i].type = 1;
                        }
                    }
                }

                // Children starting below the hidden one move up by its height, and the band
                // shrinks by the same amount. Example: a 60-high band with a hidden child at top
                // 20 and height 15. A child at top 30 moves to 15, and the returned offset grows
                // by 45 instead of 60.
                if (refElementHeight > 0) {
                    for (int i = 0; i < subElements.length; i++) {
                        if (subElements[i].type == 1) {
                            continue;
                        } else if (subElements[i].parentType == band) {
                            if (subElements[i].top > refElementTop) {
                                subElements[i].top = subElements[i].top - refElementHeight;
                            }
                        }
                    }
                    bandHeight = bandHeight - refElementHeight;
                }
            }

            // Condition scripts have the form "if (left op right) { style; style; }"
            for (int i = 0; i < subElements.length; i++) {
                if (subElements[i].type == 1) {
                    continue;
                }

                if (subElements[i].parentType != band) {
                    continue;
                }

                if (subElements[i].workFormula.equals("")) {
                    continue;
                }

                // Each "if (" in the script is handled in turn. The condition runs only to the
                // first ')' after it, so a condition cannot contain ')' itself. An exception while
                // parsing or styling one child is logged as DB000 and ends only that child's
                // script.
                try {
                    boolean docondition;
                    String xTempText = subElements[i].workFormula;
                    while (xTempText.contains("if (")) {
                        docondition = false;
                        int createRectXPos = 0;

                        // The script ends when the remaining text has no ')' past its first
                        // character.
                        if (xTempText.indexOf(")") > 0) {
                        } else {
                            break;
                        }

                        xTempText = xTempText.substring(xTempText.indexOf("if (") + ("if (").length(), xTempText.length());
                        int endIndex = xTempText.indexOf(")");
                        String xExpression = xTempText.substring(0, endIndex);
                        xTempText = xTempText.substring(endIndex + (")").length(), xTempText.length());

                        if (xExpression.equals("")) {
                            docondition = false;
                        } else {
                            // Placeholders are expanded against the element and its field name is
                            // substituted before any operator is looked for. Both sides are
                            // therefore compared as finished values, not as field references.
                            String xCellText = expandPlaceholders(xExpression, true, subElements[i]);
                            xCellText = ReportCell.substituteFieldName(xCellText, subElements[i].fieldName);

                            // Operators are tried in the order ==, !=, <=, >=, >, <, and the first
                            // one found past position 0 is used. Two-character forms come before
                            // single ones, so "a >= b" is not split at '>'. == and != compare
                            // trimmed strings, and the others parse both sides with StrToDouble.
                            // Example: "12 >= 7" compares 12.0 with 7.0 and is true. If no
                            // operator is found, the condition stays false.
                            if (xCellText.indexOf("==") > 0) {
                                createRectXPos = xCellText.indexOf("==");
                                String xLeftText = xCellText.substring(0, createRectXPos).trim();
                                String xRightText = xCellText.substring(createRectXPos + ("==").length(), xCellText.length()).trim();
                                docondition = xLeftText.equals(xRightText);
                            } else if (xCellText.indexOf("!=") > 0) {
                                createRectXPos = xCellText.indexOf("!=");
                                String xLeftText = xCellText.substring(0, createRectXPos).trim();
                                String xRightText = xCellText.substring(createRectXPos + ("!=").length(), xCellText.length()).trim();
                                docondition = !xLeftText.equals(xRightText);
                            } else if (xCellText.indexOf("<=") > 0) {
                                createRectXPos = xCellText.indexOf("<=");
                                double xLeft = ArbConvert.StrToDouble(xCellText.substring(0, createRectXPos));
                                double xRight = ArbConvert.StrToDouble(xCellText.substring(createRectXPos + ("<=").length(), xCellText.length()));
                                docondition = xLeft <= xRight;
                            } else if (xCellText.indexOf(">=") > 0) {
                                createRectXPos = xCellText.indexOf(">=");
                                double xLeft = ArbConvert.StrToDouble(xCellText.substring(0, createRectXPos));
                                double xRight = ArbConvert.StrToDouble(xCellText.substring(createRectXPos + (">=").length(), xCellText.length()));
                                docondition = xLeft >= xRight;
                            } else if (xCellText.indexOf(">") > 0) {
                                createRectXPos = xCellText.indexOf(">");
                                double xLeft = ArbConvert.StrToDouble(xCellText.substring(0, createRectXPos));
                                double xRight = ArbConvert.StrToDouble(xCellText.substring(createRectXPos + (">").length(), xCellText.length()));
                                docondition = xLeft > xRight;
                            } else if (xCellText.indexOf("<") > 0) {
                                createRectXPos = xCellText.indexOf("<");
                                double xLeft = ArbConvert.StrToDouble(xCellText.substring(0, createRectXPos));
                                double xRight = ArbConvert.StrToDouble(xCellText.substring(createRectXPos + ("<").length(), xCellText.length()));
                                docondition = xLeft < xRight;
                            }
                        }

                        // A true condition takes the block between the next '{' and '}',
                        // lowercases it and applies each item that ends with ';'. An item without
                        // a trailing ';' is not applied, so "{ Bold; Italic }" applies only
                        // "bold". A false condition leaves its block in the text, and the next "if
                        // (" search moves past it.
                        if (docondition) {
                            xTempText = xTempText.substring(xTempText.indexOf("{") + ("{").length(), xTempText.length());
                            endIndex = xTempText.indexOf("}");
                            String xExpression2 = xTempText.substring(0, endIndex).trim();
                            xExpression2 = xExpression2.toLowerCase();
                            xTempText = xTempText.substring(endIndex + ("}").length(), xTempText.length());

                            while (xExpression2.indexOf(";") > 0) {
                                endIndex = xExpression2.indexOf(";");
                                String xExpressionItem = xExpression2.substring(0, endIndex);
                                xExpression2 = xExpression2.substring(endIndex + (";").length(), xExpression2.length());
                                ReportCell.applyStyleLine(subElements[i], xExpressionItem);
                            }
                        }
                    }

                } catch (Exception e) {
                    ArbGlobal.addError("DB000", e);
                }
            }

            for (int i = 0; i < subElements.length; i++) {
                if (subElements[i].type == 1) {
                    continue;
                }

                if (subElements[i].parentType != band) {
                    continue;
                }

                // Box layer, painted first so that lines, images and text can sit on top of it.
                if (subElements[i].type == 12) {
                    Rect rect = TicketDialog.makeRect(subElements[i].left, currentHeight + subElements[i].top, subElements[i].width, subElements[i].height);

                    int bgColor = subElements[i].backColor;
                    int borderColor = subElements[i].borderColor;
                    int graphicsType = subElements[i].lineStyle;
                    int drawBorderFlag = subElements[i].borderStyle;
                    int graphicsShape = subElements[i].imageBox;
                    int pens = subElements[i].lineThickness;

                    // lineStyle 1 fills the whole rectangle with backColor and draws no border.
                    // Any other style fills an inset rectangle and then strokes the edges chosen
                    // by borderStyle in borderColor.
                    if (graphicsType == 1) {
                        Paint fillPaint = new Paint();
                        fillPaint.setColor(bgColor);
                        ticket.canvas.drawRect(rect, fillPaint);
                    } else {
                        // borderStyle is a flag value, and the four CoroutineUtils tests decide
                        // which of the top, bottom, left and right edges get a line.
                        boolean drawTop = CoroutineUtils.isGroupFour(drawBorderFlag);
                        boolean drawBottom = CoroutineUtils.isGroupOne(drawBorderFlag);
                        boolean drawLeft = CoroutineUtils.isGroupTwo(drawBorderFlag);
                        boolean drawRight = CoroutineUtils.isGroupThree(drawBorderFlag);

                        int borderRectL = rect.left;
                        int borderRectR = rect.right;
                        int borderRectT = rect.top;
                        int borderRectB = rect.bottom;

                        // The fill is pulled in by the pen width on every side so the border lines
                        // do not cover it. Example: a 100 by 40 box with pens 2 gets a 96 by 36
                        // fill starting 2 pixels in from its left and top.
                        Rect fillRect = TicketDialog.makeRect(borderRectL + pens, borderRectT + pens, borderRectR - pens - (borderRectL + pens), borderRectB - pens - (borderRectT + pens));
                        Paint fillPaint = new Paint();
                        fillPaint.setColor(bgColor);
                        ticket.canvas.drawRect(fillRect, fillPaint);

                        Paint linePaint = new Paint();
                        linePaint.setColor(borderColor);
                        linePaint.setStrokeWidth(pens);
                        // Styles 3, 4 and 5 stroke with the ticket's dash, dot and density
                        // patterns. Any other style uses a solid fill paint for the lines.
                        if (graphicsType == 3) {
                            linePaint.setStyle(Paint.Style.STROKE);
                            linePaint.setPathEffect(new DashPathEffect(dashes, 0));
                        } else if (graphicsType == 4) {
                            linePaint.setStyle(Paint.Style.STROKE);
                            linePaint.setPathEffect(new DashPathEffect(dots, 0));
                        } else if (graphicsType == 5) {
                            linePaint.setStyle(Paint.Style.STROKE);
                            linePaint.setPathEffect(new DashPathEffect(contexts, 0));
                        } else {
                            linePaint.setStyle(Paint.Style.FILL);
                        }

                        // Top and left edges use half the pen width, bottom and right edges at least one pixel
                        int halfPen = pens / 2;
                        // Example: pens 3 gives halfPen 1 and drawGap 1. pens 1 gives halfPen 0,
                        // but drawGap is raised to 1, so the bottom and right edges stay one pixel
                        // inside the rectangle.
                        int drawGap;
                        drawGap = halfPen;
                        if (drawGap <= 0) {
                            drawGap = 1;
                        }

                        if (drawTop) {
                            borderRectL = rect.left;
                            borderRectR = rect.right;
                            borderRectT = rect.top;
                            borderRectB = rect.bottom;
                            ticket.canvas.drawLine(borderRectL, borderRectT + halfPen, borderRectR, borderRectT + halfPen, linePaint);
                        }
                        if (drawBottom) {
                            borderRectL = rect.left;
                            borderRectR = rect.right;
                            borderRectT = rect.top;
                            borderRectB = rect.bottom;
                            ticket.canvas.drawLine(borderRectL, borderRectB - drawGap, borderRectR, borderRectB - drawGap, linePaint);
                        }
                        if (drawLeft) {
                            borderRectL = rect.left;
                            borderRectR = rect.right;
                            borderRectT = rect.top;
                            borderRectB = rect.bottom;
                            ticket.canvas.drawLine(borderRectL + halfPen, borderRectT, borderRectL + halfPen, borderRectB - halfPen, linePaint);
                        }
                        if (drawRight) {
                            borderRectL = rect.left;
                            borderRectR = rect.right;
                            borderRectT = rect.top;
                            borderRectB = rect.bottom;
                            ticket.canvas.drawLine(borderRectR - drawGap, borderRectT, borderRectR - drawGap, borderRectB - halfPen, linePaint);
                        }
                    }

                    // imageBox 1 means no overlay. The listed values each pick a shape drawable,
                    // and any other value falls back to shape 03. The decoded bitmap is stretched
                    // over the box only when decoding returns one.
                    if (graphicsShape != 1) {
                        Bitmap icon = null;
                        int resId = 0;
                        if (graphicsShape == 6) {
                            resId = R.drawable.report_shape_06;
                        } else if (graphicsShape == 5) {
                            resId = R.drawable.report_shape_05;
                        } else if (graphicsShape == 4) {
                            resId = R.drawable.report_shape_04;
                        } else if (graphicsShape == 7) {
                            resId = R.drawable.report_shape_07;
                        } else if (graphicsShape == 8) {
                            resId = R.drawable.report_shape_08;
                        } else if (graphicsShape == 9) {
                            resId = R.drawable.report_shape_09;
                        } else if (graphicsShape == 11) {
                            resId = R.drawable.report_shape_11;
                        } else if (graphicsShape == 10) {
                            resId = R.drawable.report_shape_10;
                        } else if (graphicsShape == 2) {
                            resId = R.drawable.report_shape_02;
                        } else {
                            resId = R.drawable.report_shape_03;
                        }

                        icon = TicketDialog.decodeBitmap(resId);
                        if (icon != null) {
                            ticket.drawBitmap2(icon, rect);
                        }
                    }
                }
            }

            for (int i = 0; i < subElements.length; i++) {
                if (subElements[i].type == 1) {
                    continue;
                }

                if (subElements[i].parentType != band) {
                    continue;
                }

                // Line layer. The shorter side of the rectangle becomes the stroke width, and the
                // longer side sets the direction.
                if (subElements[i].type == 11) {
                    Rect rect = TicketDialog.makeRect(subElements[i].left, currentHeight + subElements[i].top, subElements[i].width, subElements[i].height);
                    int bgColor = subElements[i].backColor;
                    int graphicsType = subElements[i].lineStyle;

                    int pens = rect.height() > rect.width() ? rect.width() : rect.height();

                    Paint paint = new Paint();
                    paint.setColor(bgColor);
                    paint.setStrokeWidth(pens);
                    if (graphicsType == 3) {
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setPathEffect(new DashPathEffect(dashes, 0));
                    } else if (graphicsType == 4) {
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setPathEffect(new DashPathEffect(dots, 0));
                    } else if (graphicsType == 5) {
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setPathEffect(new DashPathEffect(contexts, 0));
                    } else {
                        paint.setStyle(Paint.Style.FILL);
                    }

                    int drawGap = 0;
                    drawGap = rect.width() / 2;

                    int halfHeight = 0;
                    halfHeight = rect.height() / 2;

                    // Taller than wide draws a vertical line through the horizontal centre;
                    // otherwise, squares included, a horizontal line through the vertical centre.
                    // Example: a 200 by 4 element gives a 4-pixel line at top + 2, and a 3 by 50
                    // element gives a 3-pixel line at left + 1.
                    if (rect.height() > rect.width()) {
                        float x = rect.left + drawGap;
                        float y1 = rect.top;
                        float y2 = rect.bottom;
                        ticket.canvas.drawLine(x, y1, x, y2, paint);
                    } else {
                        float x1 = rect.left;
                        float x2 = rect.right;
                        float y = rect.top + halfHeight;
                        ticket.canvas.drawLine(x1, y, x2, y, paint);
                    }
                }
            }

            for (int i = 0; i < subElements.length; i++) {
                if (subElements[i].type == 1) {
                    continue;
                }

                if (subElements[i].parentType != band) {
                    continue;
                }

                // Special image layer. specialField picks the bitmap source, and 1 means the
                // element is skipped completely.
                if (subElements[i].type == 13) {
                    Rect rect = TicketDialog.makeRect(subElements[i].left, currentHeight + subElements[i].top, subElements[i].width, subElements[i].height);
                    if (subElements[i].specialField != 1) {
                        int DataType = subElements[i].specialField;
                        // Values 76 and 77 are not drawn here; applyAllTotals expands those
                        // placeholders into generated cells in elements instead.
                        if (DataType == 76 || DataType == 77) {
                            continue;
                        }

                        Bitmap bitmap = null;
                        String rowName, text = "";

                        // Any exception while getting a bitmap is logged and leaves it null, which
                        // sends the element to the text fallback after this block.
                        try {
                            if (DataType == 12) {
                                bitmap = PrintTemplate.getLogo();
                            } else if (DataType == 43) {
                                SettingsHolder settings = AppContext.settingsHolder;
                                if (settings.findAccount(settings.uuid).guid.equals("00000000-0000-0000-0000-000000000000")) {
                                    bitmap = null;
                                } else
                                    try {
                                        // The current account's image is loaded through
                                        // AppStorage. A load error is logged as DB465 and leaves
                                        // no bitmap.
                                        bitmap = AppStorage.loadImageWithFallback(settings.findAccount(settings.uuid).guid, true);
                                    } catch (Exception e) {
                                        bitmap = null;
                                        ArbGlobal.addError("DB465", e);
                                    }
                            } else if (DataType == 13) {
                                bitmap = PrintTemplate.getHeader();
                            } else if (DataType == 14) {
                                bitmap = PrintTemplate.getSignature();
                            } else if (DataType == 15) {
                                bitmap = PrintTemplate.getStamp();
                            } else if (DataType == 16) {
                                bitmap = PrintTemplate.getSeal();
                            } else if (DataType == 68) {
                                try {
                                    int xWidth = rect.width();
                                    int xHeight = rect.height();
                                    String xCode = "";

                                    // Code 128 of the row's Number column, padded on the left with
                                    // zeros to nine digits, so 4521 becomes 000004521. Longer
                                    // numbers are used as they are. A Number of 0 makes no barcode
                                    // and falls back to text.
                                    int xNumber = cursor.getInt("Number");

                                    if (xNumber == 0) {
                                    } else {
                                        xCode = Integer.toString(xNumber);

                                        while (xCode.length() < 9) {
                                            xCode = "0" + xCode;
                                        }

                                        bitmap = ReportCell.createCode128Bitmap(xWidth, xHeight, xCode);
                                    }

                                } catch (Exception e) {
                                    ArbGlobal.addError("DB000", e);
                                }
                            } else if (DataType == 69) {
                                // Both QR helpers take the element width as the image size.
                                bitmap = getQrCode(rect.width());
                            } else if (DataType == 70) {
                                bitmap = getCustomerQrCode(rect.width());
                            } else if (DataType == 71) {
                                // imageGuidField names the cursor column holding an image guid. An
                                // empty name loads nothing, so the text fallback is used.
                                rowName = imageGuidField;
                                if (!rowName.equals(""))
                                    try {
                                        String CustomerId = cursor.getGuid(rowName);
                                        bitmap = AppStorage.loadImageWithFallback(CustomerId, true);
                                    } catch (Exception e) {
                                        bitmap = null;
                                        ArbGlobal.addError("DB000", e);
                                    }
                            } else if (DataType == 40) {
                                // QR of the default account's web URL. An empty URL makes no
                                // bitmap.
                                int imgWidth = rect.width();
                                text = AppContext.settingsHolder.findDefaultAccount().webUrl;
                                if (!text.equals(""))
                                    try {
                                        bitmap = ReportCell.createQrBitmap(imgWidth, text);
                                    } catch (Exception e) {
                                        bitmap = null;
                                        ArbGlobal.addError("DB000", e);
                                    }
                            }
                        } catch (Exception e) {
                            bitmap = null;
                            ArbGlobal.addError("DB464", e);
                        }

                        // Without a bitmap, the element shows the text formatCustom builds from
                        // its special field. With one, the bitmap is painted and recycled at once,
                        // then the text is emptied and transparent set before drawCell, so the
                        // cell adds nothing that hides the image.
                        if (bitmap == null) {
                            subElements[i].text = formatCustom(subElements[i].specialField, subElements[i].text);
                        } else {
                            ticket.drawBitmap2(bitmap, rect);
                            AppContext.recycleBitmap(bitmap);
                            subElements[i].text = "";
                            subElements[i].transparent = true;
                        }

                        drawCell(ticket, rect, subElements[i]);
                    }
                }
            }

            // Text layer, painted last: type 10 cells show formula results and type 14 cells show
            // cursor fields.
            for (int i = 0; i < subElements.length; i++) {
                if (subElements[i].type == 1) {
                    continue;
                }

                if (subElements[i].parentType != band) {
                    continue;
                }

                if (subElements[i].type == 10) {
                    Rect rect = TicketDialog.makeRect(subElements[i].left, currentHeight + subElements[i].top, subElements[i].width, subElements[i].height);

                    // An empty formula keeps the element's own text. zero and the element are
                    // passed along to the expansion and calculation helpers.
                    if (!subElements[i].formula.equals("")) {
                        subElements[i].text = expandPlaceholders(subElements[i].formula, subElements[i].zero, subElements[i]);
                    }

                    // When both are set, the math formula result replaces the text formula result.
                    if (!subElements[i].mathFormula.equals("")) {
                        subElements[i].text = calculateFormula(subElements[i].mathFormula, subElements[i].zero, subElements[i]);
                    }

                    // With the text conversion option on, shapeText reworks the final string just
                    // before it is drawn.
                    if (AppOptions.useTextConversion) {
                        subElements[i].text = AppContext.shapeText(subElements[i].text);
                    }

                    drawCell(ticket, rect, subElements[i]);
                }

                if (subElements[i].type == 14) {
                    Rect rect = TicketDialog.makeRect(subElements[i].left, currentHeight + subElements[i].top, subElements[i].width, subElements[i].height);

                    // In band 7, a field cell with no math formula and formatField 6 or 7 shows a
                    // page sum. For a field named Amount the built formula is "sumpage([Amount])".
                    // distributeTotal gives generated double columns exactly these formats, so
                    // those columns sum per page in this band.
                    if (band == 7 && subElements[i].mathFormula.equals("") && (subElements[i].formatField == 6 || subElements[i].formatField == 7)) {
                        String text = "sumpage([" + subElements[i].fieldName + "])";
                        subElements[i].text = calculateFormula(text, subElements[i].zero, subElements[i]);
                        drawCell(ticket, rect, subElements[i]);
                    } else {
                        try {
                            String text = "";

                            // A field missing from the cursor is reported through addMes and drawn
                            // as an empty cell, still going through the format branches below.
                            if (!cursor.isFieldFound(subElements[i].fieldName)) {
                                text = "";
                                String errorString = "Not Found Report = " + subElements[i].fieldName;
                                ArbGlobal.addMes(errorString);
                            } else if (cursor.getFieldType(subElements[i].fieldName) == ArbSQLClass.TypeField.Image) {
                                Bitmap bitmap;
                                if (cursor.isFieldFound(subElements[i].fieldName)) {
                                    bitmap = cursor.getBitmap(subElements[i].fieldName);
                                } else {
                                    ArbGlobal.addMes("Not Found Report = " + subElements[i].fieldName);
                                    bitmap = null;
                                }
                                ticket.drawBitmap2(bitmap, rect);
                                continue;
                            } else {
                                text = formatField(subElements[i].formatField, subElements[i].fieldName, subElements[i].zero);

                                // Grid modes record the value at the element's pixel position, a
                                // string in modes 3 and 6 and a CellBox in mode 4. The cell is
                                // still painted afterwards.
                                if (outputMode == 3 || outputMode == 6) {
                                    textGrid[rect.left][rect.top] = text;
                                } else if (outputMode == 4) {
                                    cellGrid[rect.left][rect.top] = new CellBox(subElements[i], rect);
                                }
                            }

                            // formatField 24 and the FormBarcode field draw Code 128, 25 draws a
                            // QR code, and 26 draws a cached image with no fallback. If the
                            // barcode helper returns false or the QR bitmap is null, the value is
                            // drawn as plain text by the drawCell call below.
                            if (subElements[i].formatField == 24) {
                                if (ReportCell.drawCode128(ticket, rect, text)) {
                                    continue;
                                }
                            } else if (subElements[i].formatField == 25) {
                                Bitmap qrBitmap = ReportCell.createQrBitmap(rect.width(), text);
                                boolean skipCreation = true;

                                if (qrBitmap == null) {
                                    skipCreation = false;
                                } else {
                                    ticket.drawBitmap2(qrBitmap, rect);
                                    AppContext.recycleBitmap(qrBitmap);
                                }

                                if (skipCreation) {
                                    continue;
                                }
                            } else if (subElements[i].formatField == 26) {
                                ReportCell.drawCachedImage(ticket, rect, text);
                                continue;
                            } else if (subElements[i].fieldName.equals("FormBarcode")) {
                                if (ReportCell.drawCode128(ticket, rect, text)) {
                                    continue;
                                }
                            }

                            // Plain cells pass every style value of the element straight to the
                            // ticket's drawCell.
                            ticket.drawCell(rect, text, subElements[i].textColor, subElements[i].backColor, subElements[i].borderColor, subElements[i].lineStyle, subElements[i].borderStyle, subElements[i].textAlign, subElements[i].lineAlign, subElements[i].fontSize, subElements[i].bold, subElements[i].italic, subElements[i].underline, subElements[i].strikeout, subElements[i].transparent, subElements[i].lineThickness);
                        } catch (Exception e) {
                            ArbGlobal.addError("DB475", e);
                        }
                    }
                }
            }
        }

        // The offset grows by the band height after any auto-hide shrinking, so the next band
        // starts right under what was drawn.
        currentHeight = currentHeight + bandHeight;
        return currentHeight;
    }

    /**
     * Builds detail column cells from special placeholders 72, which get captions, and 73, which
     * get values. It parses the column list, keeps only columns holding data in at least one
     * cursor row, and lays them out across both placeholders. It returns at once unless both
     * placeholders exist; if there are several, the last of each is used. The cursor is left on
     * its first row.
     */
    public final void computeTotals() throws Exception {
        int startMinusIndex = -1;
        int startPlusIndex = -1;

        for (int i = 0; i < elements.length; i++) {
            if (elements[i].type == 13) {
                if (elements[i].specialField == 72) {
                    startMinusIndex = i;
                }
                if (elements[i].specialField == 73) {
                    startPlusIndex = i;
                }
            }
        }

        if (startMinusIndex == -1 || startPlusIndex == -1) {
            return;
        }

        // The value placeholder's list is used, or the caption placeholder's list when that one is
        // empty.
        String leaf = elements[startPlusIndex].fieldList;
        String startText = "";

        if (leaf.equals("")) {
            leaf = elements[startMinusIndex].fieldList;
        }

        // Column specs have the form "[field;caption;ratio]..."
        DialogShower[] firstWidth = new DialogShower[100];
        int firstWidthIndex = -1;

        // Each bracketed spec needs two semicolons: the first part is the field, the second the
        // caption, and the rest is a width ratio. Example: "[Price;Unit price;2][Qty;Quantity;1]"
        // gives two columns with ratios 2 and 1. Specs with fewer semicolons are dropped, and the
        // array holds at most 100 specs.
        while (leaf.indexOf("[") >= 0 && leaf.indexOf("]") > 0) {
            leaf = leaf.substring(leaf.indexOf("[") + ("[").length(), leaf.length());
            int index = leaf.indexOf("]");
            String text = leaf.substring(0, index);
            leaf = leaf.substring(index + ("]").length(), leaf.length());

            if (text.indexOf(";") > 0 && text.indexOf(";", text.indexOf(";") + 1) > 0) {
                int semiPos = text.indexOf(";");
                String xDialog = text.substring(0, semiPos);
                text = text.substring(semiPos + (";").length(), text.length());
                semiPos = text.indexOf(";");
                String xContext = text.substring(0, semiPos);
                text = text.substring(semiPos + (";").length(), text.length());
                double xTotal = ArbConvert.StrToDouble(text);

                firstWidthIndex++;
                firstWidth[firstWidthIndex] = new DialogShower();
                firstWidth[firstWidthIndex].dialog = "";
                firstWidth[firstWidthIndex].context = "";
                firstWidth[firstWidthIndex].total = 1;
                firstWidth[firstWidthIndex].dialog = xDialog;
                firstWidth[firstWidthIndex].context = xContext;
                firstWidth[firstWidthIndex].total = xTotal;
            }
        }

        TotalColumn[] ziroHeight = new TotalColumn[100];
        int ziroHeightIndex = -1;
        int maxZiroHeightCount = 100;

        // One TotalColumn per parsed spec, in spec order, starting with hasValue false until the
        // cursor scan below proves otherwise.
        for (int i = 0; i < maxZiroHeightCount; i++) {
            if (firstWidth[i] == null) {
                continue;
            }

            ziroHeightIndex++;
            ziroHeight[ziroHeightIndex] = new TotalColumn();
            ziroHeight[ziroHeightIndex].fieldName = (String) firstWidth[i].dialog;
            ziroHeight[ziroHeightIndex].caption = (String) firstWidth[i].context;
            ziroHeight[ziroHeightIndex].widthRatio = firstWidth[i].total;
            ziroHeight[ziroHeightIndex].hasValue = false;
            // Cursor types map to dataType: Integer 1, DateTime 4, Double 10 when the field name
            // contains Qty and 9 otherwise, and anything else 2. A field missing from the cursor
            // counts as a string.
            ArbSQLClass.TypeField xDataType = ArbSQLClass.TypeField.String;

            if (cursor.isFieldFound(ziroHeight[ziroHeightIndex].fieldName)) {
                xDataType = cursor.getFieldType((String) firstWidth[i].dialog);
            }

            if (xDataType == ArbSQLClass.TypeField.Integer) {
                ziroHeight[ziroHeightIndex].dataType = 1;
            } else if (xDataType == ArbSQLClass.TypeField.DateTime) {
                ziroHeight[ziroHeightIndex].dataType = 4;
            } else if (xDataType == ArbSQLClass.TypeField.Double) {
                if (((String) firstWidth[i].dialog).contains("Qty")) {
                    ziroHeight[ziroHeightIndex].dataType = 10;
                } else {
                    ziroHeight[ziroHeightIndex].dataType = 9;
                }
            } else {
                ziroHeight[ziroHeightIndex].dataType = 2;
            }
        }

        // A full pass over the cursor sets hasValue once any row has a non-zero number or a
        // non-empty string. Date and string columns both use the string test. Columns that never
        // get a value are left out of the layout.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            for (int i = 0; i < maxZiroHeightCount; i++) {
                if (ziroHeight[i] == null) {
                    continue;
                }

                if (ziroHeight[i].fieldName.equals("")) {
                    continue;
                }

                if (!cursor.isFieldFound(ziroHeight[i].fieldName)) {
                    continue;
                }

                if (ziroHeight[i].dataType == 9 || ziroHeight[i].dataType == 10) {
                    if (cursor.getDouble(ziroHeight[i].fieldName) != 0) {
                        ziroHeight[i].hasValue = true;
                    }
                } else if (ziroHeight[i].dataType == 1) {
                    if (cursor.getInt(ziroHeight[i].fieldName) != 0) {
                        ziroHeight[i].hasValue = true;
                    }
                } else {
                    if (!cursor.getStr(ziroHeight[i].fieldName).equals("")) {
                        ziroHeight[i].hasValue = true;
                    }
                }
            }
            cursor.moveToNext();
        }

        // Rewinds so drawing that follows starts again at the first row.
        cursor.moveToFirst();

        ReportElement xMinusElement = elements[startMinusIndex];
        // Both placeholders' lists are cleared before distributing, since startText stays empty.
        xMinusElement.fieldList = startText;
        elements[startPlusIndex].fieldList = startText;
        // The same columns and ratios go to both placeholders, so captions and values line up
        // whenever the two placeholders share their left and width.
        distributeTotal(xMinusElement, ziroHeight);

        ReportElement xPlusElement = elements[startPlusIndex];
        distributeTotal(xPlusElement, ziroHeight);

        elements[startMinusIndex].refresh();
        elements[startPlusIndex].refresh();
    }

    /**
     * Expands group placeholders from groupTotals and report placeholders from reportTotals, then
     * the detail placeholders through computeTotals. An exception in any step is logged as DB467
     * and stops the steps after it.
     */
    public final void applyAllTotals() {
        try {
            if (groupTotals != null) {
                for (int i = 0; i < elements.length; i++) {
                    if (elements[i].type == 13 && (elements[i].specialField == 74 || elements[i].specialField == 75)) {
                        distributeTotal(elements[i], groupTotals);
                        elements[i].refresh();
                    }
                }
            }

            if (reportTotals != null) {
                for (int i = 0; i < elements.length; i++) {
                    if (elements[i].type == 13 && (elements[i].specialField == 76 || elements[i].specialField == 77)) {
                        distributeTotal(elements[i], reportTotals);
                        elements[i].refresh();
                    }
                }
            }

            computeTotals();
        } catch (Exception e) {
            ArbGlobal.addError("DB467", e);
        }
    }

    /**
     * Splits the placeholder's width among the columns that have values, in proportion to
     * widthRatio, and turns one free kind-1 slot into a cell for each. Caption placeholders 72, 74
     * and 76 produce type 10 text cells showing the caption; others produce type 14 field cells.
     * With no valued column it returns without changing anything.
     */
    public final void distributeTotal(ReportElement xPlusElement, TotalColumn[] xColumns) {

        int xColumnsCount = 0;
        double xColumnsTotal = 0;

        for (int i = 0; i < xColumns.length; i++) {
            if (xColumns[i] == null) {
                continue;
            }

            if (xColumns[i].hasValue) {
                xColumnsCount++;
                xColumnsTotal = xColumnsTotal + xColumns[i].widthRatio;
            }
        }

        if (xColumnsCount == 0) {
            return;
        }

        // Pixels per ratio unit, truncated. Example: width 300 with ratios 2 and 1 gives 100, so
        // widths 200 and 100. Width 310 gives 103, so 206 and 103, and the spare pixel is added
        // after the loop.
        int xColumnPixels = (int) (xPlusElement.width / xColumnsTotal);
        ReportElement last = null;

        for (int j = 0; j < 100; j++) {
            for (int i = 0; i < xColumns.length; i++) {
                if (xColumns[i] == null) {
                    continue;
                }
            }
        }

        // Left-to-right starts at the placeholder's left edge and moves right. Right-to-left
        // starts at its right edge and moves left, with each cell ending where the previous one
        // began.
        int xCurrentLeft = 0;
        if (xPlusElement.rightToLeft) {
            xCurrentLeft = xPlusElement.left + xPlusElement.width;
        } else {
            xCurrentLeft = xPlusElement.left;
        }

        int minusIndex = -1;
        boolean isZeroWidth = true;
        // Only the pass with j equal to 100 places columns, so each valued column is placed once,
        // in array order.
        for (int j = 0; j <= 100; j++) {
            for (int i = 0; i < xColumns.length; i++) {
                if (xColumns[i] == null) {
                    continue;
                }

                if (!xColumns[i].hasValue) {
                    continue;
                }

                if (100 == j) {
                } else {
                    continue;
                }

                int xColumnWidth = (int) (xColumnPixels * xColumns[i].widthRatio);

                // Elements of kind 1 are free slots that get reused for the generated columns
                last = null;
                // Each claimed slot is retyped at once, so the next search finds the next free
                // slot. elements needs one free slot for each valued column, and minusIndex ends
                // at the last slot claimed.
                for (int i2 = 0; i2 < elements.length; i2++) {
                    if (elements[i2].type == 1) {
                        last = elements[i2];
                        minusIndex = i2;
                        break;
                    }
                }

                last.type = 10;

                if (xPlusElement.rightToLeft) {
                    last.left = xCurrentLeft - xColumnWidth;
                } else {
                    last.left = xCurrentLeft;
                }

                // The cell copies the placeholder's top, height, parent band, colours, font,
                // formulas, alignment and direction.
                last.top = xPlusElement.top;
                last.width = xColumnWidth;
                last.height = xPlusElement.height;
                last.parentType = xPlusElement.parentType;
                last.transparent = xPlusElement.transparent;
                last.backColor = xPlusElement.backColor;
                last.borderColor = xPlusElement.borderColor;
                last.textColor = xPlusElement.textColor;
                last.fontSize = xPlusElement.fontSize;
                last.lineStyle = xPlusElement.lineStyle;
                last.borderStyle = xPlusElement.borderStyle;
                last.zero = xPlusElement.zero;
                last.bold = xPlusElement.bold;
                last.italic = xPlusElement.italic;
                last.fontName = xPlusElement.fontName;
                last.strikeout = xPlusElement.strikeout;
                last.underline = xPlusElement.underline;
                last.formula = xPlusElement.formula;
                last.workFormula = xPlusElement.workFormula;
                last.mathFormula = xPlusElement.mathFormula;
                last.textAlign = xPlusElement.textAlign;
                last.rightToLeft = xPlusElement.rightToLeft;
                last.lineThickness = xPlusElement.lineThickness;

                // With a line style other than 1, border styles 1 and 13 stay on the first cell
                // only. Later cells get 14 or 15 in place of 1, and 9 or 10 in place of 13, by
                // direction.
                if (xPlusElement.lineStyle != 1 && xPlusElement.borderStyle == 1) {
                    if (isZeroWidth) {
                        last.borderStyle = 1;
                    } else {
                        if (xPlusElement.rightToLeft) {
                            last.borderStyle = 14;
                        } else {
                            last.borderStyle = 15;
                        }
                    }
                } else if (xPlusElement.lineStyle != 1 && xPlusElement.borderStyle == 13) {
                    if (isZeroWidth) {
                        last.borderStyle = 13;
                    } else {
                        if (xPlusElement.rightToLeft) {
                            last.borderStyle = 9;
                        } else {
                            last.borderStyle = 10;
                        }
                    }
                }

                if (xPlusElement.specialField == 74 || xPlusElement.specialField == 76 || xPlusElement.specialField == 72) {
                    last.type = 10;
                    last.text = xColumns[i].caption;
                } else {
                    // Column dataType maps to formatField: 9 to 7, 10 to 6, 5 to 13, 6 to 14, 4 to
                    // 15, and anything else to 1. computeTotals itself only produces 1, 2, 4, 9
                    // and 10.
                    int xNewDataType = 1;
                    if (xColumns[i].dataType == 9) {
                        xNewDataType = 7;
                    } else if (xColumns[i].dataType == 10) {
                        xNewDataType = 6;
                    } else if (xColumns[i].dataType == 5) {
                        xNewDataType = 13;
                    } else if (xColumns[i].dataType == 6) {
                        xNewDataType = 14;
                    } else if (xColumns[i].dataType == 4) {
                        xNewDataType = 15;
                    }

                    last.type = 14;
                    last.formatField = xNewDataType;
                    last.fieldName = xColumns[i].fieldName;
                }

                if (xPlusElement.rightToLeft) {
                    xCurrentLeft = xCurrentLeft - xColumnWidth;
                } else {
                    xCurrentLeft = xCurrentLeft + xColumnWidth;
                }
                isZeroWidth = false;
            }
        }

        // Truncation leaves a gap, which the last claimed cell absorbs. Example from above: 310
        // wide with 309 used, so the last cell grows from 103 to 104. Right-to-left, that cell
        // also moves its left to the placeholder's left edge.
        if (xPlusElement.rightToLeft) {
            if (minusIndex == -1) {
            } else {
                if (xCurrentLeft > xPlusElement.left) {
                    last = elements[minusIndex];
                    last.width = last.width + (xCurrentLeft - xPlusElement.left);
                    last.left = xPlusElement.left;
                }
            }
        } else {
            if (minusIndex == -1) {
            } else {
                if (xCurrentLeft - xPlusElement.left < xPlusElement.width) {
                    last = elements[minusIndex];
                    last.width = last.width + (xPlusElement.width - (xCurrentLeft - xPlusElement.left));
                }
            }
        }
    }

    /**
     * Prepares the grid for the current output mode: the string grid for modes 3 and 6, the
     * CellBox grid for mode 4. A missing grid is created at gridCols by gridRows. An existing one
     * keeps its size and every cell is set back to null.
     */
    public final void resetCellGrid() {
        if (outputMode == 3 || outputMode == 6) {
            if (textGrid == null) {
                textGrid = new String[gridCols][gridRows];
            }

            for (int i = 0; i < textGrid[0].length; i++) {
                for (int i2 = 0; i2 < textGrid.length; i2++) {
                    textGrid[i2][i] = null;
                }
            }
        }


        // Mode 4 clears cellGrid the same way, so each drawing run starts with no CellBox left
        // over from the last one.
        if (outputMode == 4) {
            if (cellGrid == null) {
                cellGrid = new CellBox[gridCols][gridRows];
            }

            for (int i = 0; i < cellGrid[0].length; i++) {
                for (int i2 = 0; i2 < cellGrid.length; i2++) {
                    cellGrid[i2][i] = null;
                }
            }
        }
    }
}
