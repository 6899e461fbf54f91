/*
 * Shows a spinner-style date picker for Unity and reports the choice back through
 * UnitySendMessage. run() opens the dialog via show(). If the activity is absent or finishing, or
 * anything throws, the string ERROR is sent instead. The listener formats the picked date as a
 * JSON object holding zero-padded year, month and day strings. The same object and method names
 * receive both results and errors.
 */
package com.renralia.g.doubt;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Datepickブラグイン.
 *
 */
public class DatePickerPlugin implements Runnable {

  private static final String ERROR = "ERROR";

  private Activity activity;
  private String objectName;
  private String methodName;


  public DatePickerPlugin(Activity activity,
                            String objectName,
                            String methodName) {
      this.activity = activity;
      this.objectName = objectName;
      this.methodName = methodName;
  }
  @Override
  public void run() {
      try {
          show();
      } catch (Exception e) {
          sendUnity(ERROR);
      }
  }
  private void show() throws Exception {
      // Throwing here sends the missing-activity case into run's ERROR reply.
      if (activity == null || activity.isFinishing()) {
          throw new Exception();
      }

      // maxDate is today minus 12 years. It is both the initial selection and the latest
      // selectable date.
      Calendar maxDate = Calendar.getInstance();
      int y = maxDate.get(Calendar.YEAR);
      int m = maxDate.get(Calendar.MONTH);
      int d = maxDate.get(Calendar.DATE);
      maxDate.set(y - 12, m, d);

      // The picker opens at the max date, so the user scrolls back from it.
      final DatePickerDialog dialog = new DatePickerDialog(
              activity, new DatePickerSetListener(),
              maxDate.get(Calendar.YEAR), m,
              d);

      dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
      dialog.getDatePicker().setCalendarViewShown(false);
      dialog.getDatePicker().setSpinnersShown(true);
      dialog.show();
  }
  private enum jsonKey {
      year, month, day,
  }
  /**
   * Results and errors are dropped silently unless both the target object name and the method name
   * are non-empty.
   */
  private void sendUnity(String value) {
      if (objectName != null && objectName.length() > 0 && methodName != null && methodName.length() > 0) {
          UnityPlayer.UnitySendMessage(objectName, methodName, value);
      }
  }

  /**
   * 日付選択のリスナークラス
   *
   */
  public class DatePickerSetListener implements DatePickerDialog.OnDateSetListener {

      /** 日付選択のリスナー. */
      @Override
      public void onDateSet(DatePicker view, int year, int month, int day) {
          try {
              JSONObjectWrapper json = JSONObjectWrapper.create();
              //選択した日付をcalに反映させる
              Calendar cal = Calendar.getInstance();
              // The picker's month is zero-based and cal keeps it that way, while the MM pattern
              // prints it one-based, so month 0 and day 5 become "01" and "05".
              cal.set(year, month, day);
              //日付をフォーマットする
              SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
              SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
              SimpleDateFormat dayFormat = new SimpleDateFormat("dd");

              json.put(jsonKey.year.toString(), yearFormat.format(cal.getTime()));
              json.put(jsonKey.month.toString(), monthFormat.format(cal.getTime()));
              json.put(jsonKey.day.toString(), dayFormat.format(cal.getTime()));

              sendUnity(json.toString());
          } catch (Exception e) {
              sendUnity(ERROR);
          }
      }
  }
}
