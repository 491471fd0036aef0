/*
 * Date helpers in two styles: Calendar arithmetic on Date objects, and hand parsing of
 * "yyyy-MM-dd" text. That text must have its first dash at index 4, and anything after the first
 * space in the day part is carried through untouched. Times convert between colon-separated text
 * and second counts. Failures are logged under ArbStandard005 and give a neutral value: 0, the
 * input, the empty string or the current date.
 */
package arb.mhm.arbstandard;

import acc.db.accapp.SqlHelpers;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ArbDateTime {

    /**
     * Calendar.add uses the default time zone and rolls boundaries over, so 31 December plus one
     * day gives 1 January of the next year.
     */
    public static Date addDay(Date date,int val) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_YEAR, val);
        return cal.getTime();
    }

    /**
     * Calendar clamps the day, so 31 January plus one month gives the last day of February.
     */
    public static Date addMonth(Date date,int val) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MONTH, val);
        return cal.getTime();
    }

    public static Date addYear(Date date,int val) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.YEAR, val);
        return cal.getTime();
    }

    /**
     * Calendar.MONTH is zero-based, hence m+1, and a one-digit month or day gets a leading zero.
     * The midnight suffix is appended even after a logged failure.
     */
    public static String getDateNowMySQL() {
        String result = "";
        try {
            Calendar c = Calendar.getInstance();
            int y = c.get(Calendar.YEAR);
            int m = c.get(Calendar.MONTH);
            int d = c.get(Calendar.DATE);
            result=Integer.toString(y);
            if ( (Integer.toString(m+1)).length()==1) {
                result+="-0"+Integer.toString(m+1);
            } else {
                result+="-"+Integer.toString(m+1);
            }
            if ( (Integer.toString(d)).length()==1) {
                result+="-0"+Integer.toString(d);
            } else {
                result+="-"+Integer.toString(d);
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard005", e);
        }
        result=SqlHelpers.concatTwo(result," 00:00:00.0");
        return result;
    }

    /**
     * Same date part as getDateNowMySQL, followed by the current time as HH:mm:ss in Locale.US. A
     * failure returns the empty string.
     */
    public static String getDateTimeNowMySQL() {
        String result = "";
        try {
            Calendar c = Calendar.getInstance();
            int y = c.get(Calendar.YEAR);
            int m = c.get(Calendar.MONTH);
            int d = c.get(Calendar.DATE);
            result=Integer.toString(y);
            if ( (Integer.toString(m+1)).length()==1) {
                result+="-0"+Integer.toString(m+1);
            } else {
                result+="-"+Integer.toString(m+1);
            }
            if ( (Integer.toString(d)).length()==1) {
                result+="-0"+Integer.toString(d);
            } else {
                result+="-"+Integer.toString(d);
            }
            final Date date = new Date();
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.US);
            String strTime = format.format(date);
            result+=" "+strTime;
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard005", e);
            result="";
        }
        return result;
    }


    /**
     * Returns the day of the year, from 1 to 366, not the day of the month.
     */
    public static int getDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * إيجاد عدد الأيام التقريبي للتاريخ.
     */
    public static int getDayOfDate(String dataMysql) {
        // Approximate count y*365 + (month-1)*30 + day, good only for comparing or subtracting:
        // "2024-03-15" gives 2024*365 + 2*30 + 15 = 738835. Result is assigned last, so a parse
        // failure or a first dash not at index 4 gives 0.
        int result=0;
        try {
            int x = 0;
            int y1 = 0;
            int m = 0;
            int d = 0;
            String tmp1 = "";
            int tmpX = dataMysql.indexOf("-");
            if (tmpX==4) {
                y1 = ArbConvert.StrToInt(dataMysql.substring(0,tmpX));
                tmpX++;
                tmp1 = dataMysql.substring(tmpX,dataMysql.length());
                x = tmp1.indexOf("-");
                m = ArbConvert.StrToInt(tmp1.substring(0,x))-1;
                tmp1 = tmp1.substring(x+1,tmp1.length());
                x=tmp1.indexOf(" ");
                if (x>0) {
                    d = ArbConvert.StrToInt(tmp1.substring(0,x));
                    tmp1 = tmp1.substring(x,tmp1.length());
                } else {
                    d = ArbConvert.StrToInt(tmp1);
                }
                // calculate
                result = d*1;
                result += m*30;
                result += y1*365;
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard005", e);
        }
        return result;
    }

    public static int getYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR);
    }

    /**
     * إضافة أيام الى تاريخ محدد في الصيغة DBMS.
     */
    public static String incDay(String dataMysql,int val) {
        // Calendar adds the days so that months and years roll over, then the text is rebuilt
        // right to left with two-digit month and day. For example, "2024-02-28 10:00:00" plus 2
        // gives "2024-03-01 10:00:00". Bad format or a failure returns dataMysql unchanged.
        String result="";
        try {
            int y = 0;
            int x = 0;
            int m = 0;
            int d = 0;
            String tmp1 = "";
            String tmp2 = "";
            int tmpX = dataMysql.indexOf("-");
            if (tmpX==4) {
                y = ArbConvert.StrToInt(dataMysql.substring(0,tmpX));
                tmpX++;
                tmp1 = dataMysql.substring(tmpX,dataMysql.length());
                x = tmp1.indexOf("-");
                m = ArbConvert.StrToInt(tmp1.substring(0,x))-1;
                tmp1 = tmp1.substring(x+1,tmp1.length());
                x=tmp1.indexOf(" ");
                if (x>0) {
                    d = ArbConvert.StrToInt(tmp1.substring(0,x));
                    // tmp2 keeps its leading space, so the time part is appended verbatim.
                    tmp2 = tmp1.substring(x,tmp1.length());
                } else {
                    d = ArbConvert.StrToInt(tmp1);
                }
                // calculate day
                Calendar cal = Calendar.getInstance();
                cal.set(y, m, d);
                cal.add(Calendar.DAY_OF_MONTH, val);
                y = cal.get(Calendar.YEAR);
                m = cal.get(Calendar.MONTH);
                d = cal.get(Calendar.DAY_OF_MONTH);
                // calculate
                result=Integer.toString(d)+tmp2;
                if (d>9) {
                    result="-"+result;
                } else {
                    result="-"+"0"+result;
                }
                result=Integer.toString(m+1)+result;
                if ((m+1)>9) {
                    result="-"+result;
                } else {
                    result="-"+"0"+result;
                }
                result=Integer.toString(y)+result;
            } else {
                result=dataMysql;
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard005", e);
            result=dataMysql;
        }
        return result;
    }

    /**
     * إضافة أشهر الى تاريخ محدد في الصيغة DBMS.
     */
    public static String incMonth(String dataMysql,int val) {
        // Months shift without Calendar, so the year never changes and the day is not clamped:
        // "2024-01-31" plus 1 gives "2024-02-31".
        String result="";
        try {
            int y = 0;
            int x = 0;
            int m = 0;
            int d = 0;
            String tmp1 = "";
            String tmp2 = "";
            int tmpX = dataMysql.indexOf("-");
            if (tmpX==4) {
                y = ArbConvert.StrToInt(dataMysql.substring(0,tmpX));
                tmpX++;
                tmp1 = dataMysql.substring(tmpX,dataMysql.length());
                x = tmp1.indexOf("-");
                m = ArbConvert.StrToInt(tmp1.substring(0,x))-1;
                tmp1 = tmp1.substring(x+1,tmp1.length());
                x=tmp1.indexOf(" ");
                if (x>0) {
                    d = ArbConvert.StrToInt(tmp1.substring(0,x));
                    tmp2 = tmp1.substring(x,tmp1.length());
                } else {
                    d = ArbConvert.StrToInt(tmp1);
                }
                // calculate Month (kept unchanged when it leaves the year)
                int newMonth=m+val;
                if ((newMonth<=11)&&(newMonth>=0)) {
                    m=newMonth;
                }
                // calculate
                result=Integer.toString(d)+tmp2;
                if (d>9) {
                    result="-"+result;
                } else {
                    result="-"+"0"+result;
                }
                result=Integer.toString(m+1)+result;
                if ((m+1)>9) {
                    result="-"+result;
                } else {
                    result="-"+"0"+result;
                }
                result=Integer.toString(y)+result;
            } else {
                result=dataMysql;
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard005", e);
            result=dataMysql;
        }
        return result;
    }

    /**
     * SimpleDateFormat reads the leading yyyy-MM-dd at local midnight, leniently, so month 13
     * rolls into the next year. On failure the current date and time are returned.
     */
    public static Date strToDate(String value) {
        Date result=new Date();
        try {
            result=new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(value);
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard005", e);
        }
        return result;
    }

    /**
     * With parts h, m and s the result is h*3600 + m*60 + s, so 1, 2 and 3 give 3723, and without
     * a third part 3720. Fewer than two parts fails on tmp[1] and returns 0. Four or more parts
     * drop the seconds.
     */
    public static int timeToInt(String value) {
        int s = 0;
        int h=0;
        int m=0;
        String[] tmp;
        try {
            tmp= ArbText.getArray(value,":");
            h= ArbConvert.StrToInt(tmp[0]);
            m= ArbConvert.StrToInt(tmp[1]);
            if (tmp.length==3) {
                s= ArbConvert.StrToInt(tmp[2]);
            }
            s=(h*3600)+(m*60)+s;
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard005", e);
        }
        return s;
    }

    /**
     * إيجاد رقم السنة.
     */
    public static int getYear(String dataMysql) {
        // Gives 0 when the first dash is not at index 4.
        int result=0;
        try {
           int y = 0;
           int tmpX = dataMysql.indexOf("-");
           if (tmpX==4) {
              y = ArbConvert.StrToInt(dataMysql.substring(0,tmpX));
              result=y;
           }
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard005", e);
        }
        return result;
    }

    public static String intToTime(long secondsLong) {

                // Hours and minutes come from repeated subtraction, and hours appear only when
                // non-zero: 125 gives "02:05" and 3725 gives "01:02:05". An int argument selects
                // the other overload.
                int hours = 0;
                while (secondsLong>=3600) {
                    secondsLong=secondsLong-(3600);
                    hours+=1;
                }
                int minutes = 0;
                while (secondsLong>=60) {
                    secondsLong=secondsLong-60;
                    minutes+=1;
                }
                int seconds = (int)secondsLong;
        String result="";
        try {
            if (hours >0) {
                if (hours<10) {
                    result=result+"0";
                }
                result+=Integer.toString(hours);
                result+=":";
            }
            if (minutes<10) {
                result+="0";
            }
            result+=Integer.toString(minutes);
            result+=":";
            if (seconds<10) {
                result+="0";
            }
            result+=Integer.toString(seconds);
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard005", e);
        }
        // Return the time as a string
        return result;
    }

    /**
     * تحويل عدد الثواني الى وقت بصيغة HH:mm:ss.
     */
    public static String intToTime(int secs) {
        try {
            // Always prints three fields: 3725 gives 1 hour with remainder 125, so "01:02:05".
            // Hours of 100 or more print all their digits.
            int hours = secs/3600,
                remainder = secs%3600,
                minutes = remainder/60,
                seconds = remainder%60;
            return ( (hours<10?"0"+hours:String.valueOf(hours)) + ":" + (minutes<10?"0"+minutes:String.valueOf(minutes)) + ":" + (seconds<10 ? "0"+seconds : String.valueOf(seconds)));
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard005", e);
            return "00:00:00";
        }
    }
}
