/*
 * Static helpers that build and show AlertDialogs, a date picker and a time picker, and forward
 * user choices to small listener interfaces. The alert-based helpers share the static sIsShowing
 * flag. Each returns at once while the flag is set, sets it after show(), and clears it from its
 * cancel listener and from whichever button or list item closes the dialog. That keeps to one open
 * dialog from these helpers at a time. The picker helpers neither read nor set the flag.
 */
package com.health.client.common.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.health.client.common.R;

public class BaseDialog {
    /**
     * The flag is static, so it is shared by all callers in the process. setIsShowing lets outside
     * code reset it when a dialog closed through a path that does not clear it.
     */
    protected static boolean sIsShowing = false;

    public static void setIsShowing(boolean isShowing) {
        sIsShowing = isShowing;
    }

    /**
     * 通用的Dialog，可以自定义显示customView
     * dialog,可以有标题和提示信息,可以传入一个view
     *
     * @param context
     * @param titleId
     * @param msgId
     * @param view
     * @param cancelable
     * @param positiveId
     * @param negativeId
     * @param listener
     */
    public static void showCommonDialog(Context context, int titleId, int msgId, View view, boolean cancelable, int positiveId, int negativeId, final OnDlgClickListener listener) {
        // A request made while a dialog from these helpers is open is dropped, not queued.
        if (sIsShowing) {
            return;
        }

        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        // Resource ids are positive, so 0 or a negative value leaves the part out. The same rule
        // applies to msgId and to both button ids below.
        if (titleId > 0) {
            ad.setTitle(titleId);
        }
        if (msgId > 0) {
            ad.setMessage(msgId);
        }

        if (view != null) {
            ad.setView(view);
        }

        ad.setCancelable(cancelable);

        // Cancelling is possible only when cancelable is true. It calls neither listener method;
        // it only clears the flag.
        ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sIsShowing = false;
            }
        });

        if (positiveId > 0) {
            ad.setPositiveButton(positiveId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The flag is cleared before dismiss and before the listener runs, so the
                    // listener can open another dialog from these helpers straight away.
                    sIsShowing = false;
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onPositiveClick();
                    }
                }
            });
        } else {
            // A null label leaves the dialog without a positive button.
            ad.setPositiveButton(null, null);
        }

        if (negativeId > 0) {
            ad.setNegativeButton(negativeId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    sIsShowing = false;
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onNegativeClick();
                    }
                }
            });
        } else {
            ad.setNegativeButton(null, null);
        }

        ad.show();

        // The flag is set only after show() returns.
        sIsShowing = true;
    }

    /**
     * 可多选的DialogListView
     *
     * @param context
     * @param title
     * @param items
     * @param checkeds
     * @param cancelable
     * @param listener
     */
    public static void showMultiChoiceDialog(Context context, String title, String[] items, boolean[] checkeds, boolean cancelable, final OnDlgMultiChoiceClickListener listener) {
        if (sIsShowing) {
            return;
        }

        // A null or empty list shows nothing and leaves the flag untouched.
        if (items == null || items.length == 0) {
            return;
        }

        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            ad.setTitle(title);
        }

        ad.setCancelable(cancelable);

        ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sIsShowing = false;
            }
        });

        // checkeds gives the starting state of each item, in item order. Toggling an item reports
        // its index and new state at once, but neither closes the dialog nor clears the flag.
        ad.setMultiChoiceItems(items, checkeds, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (listener != null) {
                    listener.onClick(which, isChecked);
                }
            }
        });

        // Confirm is the only button and only closes the dialog. The selection has already gone
        // out through the item callbacks, so no final result is sent.
        ad.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sIsShowing = false;
                dialog.dismiss();
            }
        });

        ad.show();

        sIsShowing = true;
    }

    /**
     * 可多选的DialogListView
     *
     * @param context
     * @param titleId
     * @param itemsId
     * @param checkeds
     * @param cancelable
     * @param listener
     */
    public static void showMultiChoiceDialog(Context context, int titleId, int itemsId, boolean[] checkeds, boolean cancelable, final OnDlgMultiChoiceClickListener listener) {
        if (sIsShowing) {
            return;
        }

        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        if (titleId > 0) {
            ad.setTitle(titleId);
        }
        ad.setCancelable(cancelable);

        ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sIsShowing = false;
            }
        });

        // itemsId names an array resource, and unlike the String[] overload this one has no
        // empty-list check.
        ad.setMultiChoiceItems(itemsId, checkeds, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (listener != null) {
                    listener.onClick(which, isChecked);
                }
            }
        });

        ad.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sIsShowing = false;
                dialog.dismiss();
            }
        });

        ad.show();
        sIsShowing = true;
    }

    /**
     * 列表类型
     *
     * @param context
     * @param titleId
     * @param items
     * @param cancelable
     * @param listener
     */
    public static void showListDialog(Context context, int titleId, String[] items, boolean cancelable, final OnDlgListItemClickListener listener) {
        if (sIsShowing) {
            return;
        }

        if (items == null || items.length == 0) {
            return;
        }

        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        if (titleId > 0) {
            ad.setTitle(titleId);
        }
        ad.setCancelable(cancelable);

        ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sIsShowing = false;
            }
        });

        // Choosing a row closes the dialog and passes the row's zero-based index: tapping the
        // third entry gives which = 2.
        ad.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sIsShowing = false;
                dialog.dismiss();
                if (listener != null) {
                    listener.onListItemClick(which);
                }
            }
        });

        ad.show();
        sIsShowing = true;
    }

    /**
     * 列表类型
     *
     * @param context
     * @param title
     * @param items
     * @param cancelable
     * @param listener
     */
    public static void showListDialog(Context context, String title, String[] items, boolean cancelable, final OnDlgListItemClickListener listener) {
        if (sIsShowing) {
            return;
        }

        if (items == null || items.length == 0) {
            return;
        }

        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        // A null or empty title leaves the title out.
        if (!TextUtils.isEmpty(title)) {
            ad.setTitle(title);
        }

        ad.setCancelable(cancelable);

        ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                sIsShowing = false;
            }
        });

        ad.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sIsShowing = false;
                dialog.dismiss();
                if (listener != null) {
                    listener.onListItemClick(which);
                }
            }
        });

        ad.show();

        sIsShowing = true;
    }

    /**
     * 显示DatePicker
     *
     * @param context
     * @param year
     * @param monthOfYear
     * @param dayOfMonth
     * @param maxDate
     * @param listener
     */
    public static void showDatePickerDialog(final Context context, int year, int monthOfYear, int dayOfMonth, long maxDate, final OnDlgDatePickerListener listener) {
        // Not guarded by sIsShowing, so this picker can open on top of an alert from this class.
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                if (listener != null) {
                    listener.onDateSet(view, year, month, day);
                }
            }
        };
        // monthOfYear is zero-based, as DatePickerDialog expects, so 0 is January. The month
        // handed to onDateSet is zero-based as well.
        DatePickerDialog alert = new DatePickerDialog(context, dateListener, year, monthOfYear, dayOfMonth);
        DatePicker datePicker = alert.getDatePicker();
        // maxDate is in milliseconds since the epoch; days after it cannot be picked.
        datePicker.setMaxDate(maxDate);
        alert.show();
    }

    /**
     * 显示TimePicker
     *
     * @param context
     * @param hourOfDay
     * @param minute
     * @param is24HourView
     * @param listener
     */
    public static void showTimePickerDialog(Context context, int hourOfDay, int minute, boolean is24HourView, final OnDlgTimePickerListener listener) {

        // Like the date picker, this helper ignores sIsShowing.
        TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (listener != null) {
                    listener.onTimeSet(view, hourOfDay, minute);
                }
            }
        };
        // is24HourView selects a 24-hour or AM/PM clock face; hourOfDay is given from 0 to 23
        // either way.
        TimePickerDialog timePickerDialog = new TimePickerDialog(context, timeListener, hourOfDay, minute, is24HourView);
        timePickerDialog.show();
    }

    public interface OnDlgListItemClickListener {
        void onListItemClick(int which);
    }

    public interface OnDlgMultiChoiceClickListener {
        void onClick(int which, boolean isChecked);
    }

    /**
     * Both clicks close the dialog before these methods run, and cancelling reaches neither.
     */
    public interface OnDlgClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    public interface OnDlgDatePickerListener {
        void onDateSet(DatePicker view, int year, int month, int day);
    }

    public interface OnDlgTimePickerListener {
        void onTimeSet(TimePicker view, int hourOfDay, int minute);
    }
}
