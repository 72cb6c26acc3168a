/*
 * Shows feedback to the user through static state: toasts bound to the Context given to init, one
 * tracked loading dialog at a time, and a one-button alert. init must run before either show
 * method, because both use the stored context. exchangeTimeZone also turns a UTC timestamp string
 * into yyyy-MM-dd HH:mm text in UTC+8.
 */
package com.brisanor.xygc.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.brisanor.xygc.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ViewUtil {
    /**
     * Set by init and kept for the life of the process; every toast is built with it.
     */
    private static Context mContext;
    private static Toast mToast;
    private static Dialog mDialog;
    private static AlertDialog.Builder alertDialog;

    public static void init(Context context) {
        mContext = context;
        // show replaces this Toast each time, so it only gives cancleToast something to cancel
        // before the first show.
        mToast = new Toast(mContext);
    }

    public static void show(String info) {
        // Keeping the newest toast in mToast lets cancleToast hide the one currently showing.
        mToast = Toast.makeText(mContext, info, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public static void show(int redId) {
        mToast = Toast.makeText(mContext, redId, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public static void cancleToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    public static void showLoadingDialog(Context context,
                                         DialogInterface.OnCancelListener listener) {
        // Only the latest dialog is tracked; calling this twice overwrites the reference, and
        // cancleLoadingDialog then closes only the second dialog.
        mDialog = new Dialog(context, R.style.dialog);
        // Touching outside does not close the dialog, but the back key still cancels it, which
        // fires listener when one is given.
        mDialog.setCanceledOnTouchOutside(false);
        if (listener != null) {
            mDialog.setOnCancelListener(listener);
        }
        mDialog.show();
        mDialog.getWindow().setContentView(R.layout.dialog_loading);
    }

    public static void cancleLoadingDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog.cancel();
            // Clearing the field makes a second call do nothing.
            mDialog = null;
        }
    }

    public static void showAlterDialog(Context context, String content) {
        alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(context.getString(R.string.tishi));
        alertDialog.setMessage(content);
        alertDialog.setPositiveButton(context.getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * 时区转化
     */
    public static String exchangeTimeZone(String date) {
        Calendar calendar = null;
        try {
            // The pattern expects a literal T, milliseconds, then a space and an RFC 822 zone such
            // as +0000; the zone in the text fixes the instant.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS Z");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // getCalendar returns the formatter's own calendar, which parse also uses, so setTime
            // afterwards resets it to the parsed instant before the zone changes.
            calendar = sdf.getCalendar();
            Date dt = sdf.parse(date);
            calendar.setTime(dt);
            // After the zone change, get calls report fields in UTC+8, e.g. 16:30 UTC comes out as
            // 00:30 of the next day.
            calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        } catch (Exception e) {
            // A parse failure is swallowed; calendar was already taken from the formatter, so
            // getString still formats it instead of an exception reaching the caller.
            e.printStackTrace();
        }
        return getString(calendar);
    }

    /**
     * 将某个具体Calendar转化为制定格式的String
     */
    private static String getString(Calendar calendar) {
        // Builds yyyy-MM-dd HH:mm by hand and zero-pads each field below 10, e.g. month index 2
        // gives "03" and hour 9 gives "09".
        StringBuffer result = new StringBuffer();
        // 1.年处理
        result.append(calendar.get(Calendar.YEAR));
        result.append("-");
        // 2.月份 注意 ，Calendar的月份从0开始，需加1
        if ((calendar.get(Calendar.MONTH) + 1) > 12) {
            int month = (calendar.get(Calendar.MONTH) + 1) - 12;
            if (month < 10) {
                result.append("0" + month);
            } else {
                result.append(month);
            }
        } else {
            if ((calendar.get(Calendar.MONTH) + 1) < 10) {
                result.append("0" + (calendar.get(Calendar.MONTH) + 1));
            } else {
                result.append((calendar.get(Calendar.MONTH) + 1));
            }
        }
        result.append("-");
        // 3.天
        if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
            result.append("0" + calendar.get(Calendar.DAY_OF_MONTH));
        } else {
            result.append(calendar.get(Calendar.DAY_OF_MONTH));
        }
        result.append(" ");
        // 4.小时（东八区）
        if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
            result.append("0" + calendar.get(Calendar.HOUR_OF_DAY));
        } else {
            result.append(calendar.get(Calendar.HOUR_OF_DAY));
        }
        result.append(":");
        // 5.分钟
        if (calendar.get(Calendar.MINUTE) < 10) {
            result.append("0" + (calendar.get(Calendar.MINUTE)));
        } else {
            result.append(calendar.get(Calendar.MINUTE));
        }
        return result.toString();
    }
}
