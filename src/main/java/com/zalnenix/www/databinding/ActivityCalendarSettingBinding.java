/*
 * Binds the activity_calendar_setting layout into one object holding twenty-one child views as
 * final fields beside its LinearLayoutCompat root: ten SwitchButtons, seven SettingGroupButtons,
 * three LinearLayoutCompat groups and a TextView. Either inflate overload creates the tree and
 * forwards its root to bind. bind resolves the ids one by one in alphabetical field order and
 * calls the private constructor only after the last one succeeds. The first id that resolves to
 * nothing stops the rest and raises a NullPointerException with its resource name.
 */
package com.zalnenix.www.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.kyleduo.switchbutton.SwitchButton;
import com.zalnenix.www.R;
import com.zalnenix.www.base.control.SettingGroupButton;

public final class ActivityCalendarSettingBinding implements ViewBinding {
  /**
   * Stored after bind casts the root to LinearLayoutCompat; a root of another class fails that
   * cast with ClassCastException.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final SwitchButton mAutoSizeCalendar;

  @NonNull
  public final SettingGroupButton mCalendarFontColor;

  @NonNull
  public final SettingGroupButton mCalendarFontSize;

  @NonNull
  public final SettingGroupButton mCellFontSize;

  @NonNull
  public final SwitchButton mCellShowIndex;

  @NonNull
  public final SwitchButton mCellTaskCompleteBack;

  @NonNull
  public final SwitchButton mCellThumbDisplay;

  @NonNull
  public final SettingGroupButton mOffDayOfWeek;

  @NonNull
  public final SwitchButton mShow24SolarTerms;

  /**
   * Bound as a view of its own, separate from the mShow24SolarTerms switch. The same pairing holds
   * for mShowHoildayGroup and mShowLunarGroup.
   */
  @NonNull
  public final LinearLayoutCompat mShow24SolarTermsGroup;

  @NonNull
  public final SwitchButton mShowBreakDay;

  @NonNull
  public final SwitchButton mShowFestival;

  @NonNull
  public final SwitchButton mShowHoilday;

  @NonNull
  public final LinearLayoutCompat mShowHoildayGroup;

  @NonNull
  public final SwitchButton mShowLunar;

  @NonNull
  public final LinearLayoutCompat mShowLunarGroup;

  @NonNull
  public final SwitchButton mShowWeekNumber;

  @NonNull
  public final SettingGroupButton mStartDayOfWeek;

  @NonNull
  public final SettingGroupButton mStartNumberWeek;

  @NonNull
  public final SettingGroupButton mWeekCount;

  @NonNull
  public final TextView mWeekCountTip;

  /**
   * Private, so bind is the only way to create an instance. Its twenty-one view parameters must
   * stay in the same order as the call at the end of bind, because many share a type and a swap
   * would still compile.
   */
  private ActivityCalendarSettingBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull SwitchButton mAutoSizeCalendar, @NonNull SettingGroupButton mCalendarFontColor,
      @NonNull SettingGroupButton mCalendarFontSize, @NonNull SettingGroupButton mCellFontSize,
      @NonNull SwitchButton mCellShowIndex, @NonNull SwitchButton mCellTaskCompleteBack,
      @NonNull SwitchButton mCellThumbDisplay, @NonNull SettingGroupButton mOffDayOfWeek,
      @NonNull SwitchButton mShow24SolarTerms,
      @NonNull LinearLayoutCompat mShow24SolarTermsGroup, @NonNull SwitchButton mShowBreakDay,
      @NonNull SwitchButton mShowFestival, @NonNull SwitchButton mShowHoilday,
      @NonNull LinearLayoutCompat mShowHoildayGroup, @NonNull SwitchButton mShowLunar,
      @NonNull LinearLayoutCompat mShowLunarGroup, @NonNull SwitchButton mShowWeekNumber,
      @NonNull SettingGroupButton mStartDayOfWeek, @NonNull SettingGroupButton mStartNumberWeek,
      @NonNull SettingGroupButton mWeekCount, @NonNull TextView mWeekCountTip) {
    this.rootView = rootView;
    this.mAutoSizeCalendar = mAutoSizeCalendar;
    this.mCalendarFontColor = mCalendarFontColor;
    this.mCalendarFontSize = mCalendarFontSize;
    this.mCellFontSize = mCellFontSize;
    this.mCellShowIndex = mCellShowIndex;
    this.mCellTaskCompleteBack = mCellTaskCompleteBack;
    this.mCellThumbDisplay = mCellThumbDisplay;
    this.mOffDayOfWeek = mOffDayOfWeek;
    this.mShow24SolarTerms = mShow24SolarTerms;
    this.mShow24SolarTermsGroup = mShow24SolarTermsGroup;
    this.mShowBreakDay = mShowBreakDay;
    this.mShowFestival = mShowFestival;
    this.mShowHoilday = mShowHoilday;
    this.mShowHoildayGroup = mShowHoildayGroup;
    this.mShowLunar = mShowLunar;
    this.mShowLunarGroup = mShowLunarGroup;
    this.mShowWeekNumber = mShowWeekNumber;
    this.mStartDayOfWeek = mStartDayOfWeek;
    this.mStartNumberWeek = mStartNumberWeek;
    this.mWeekCount = mWeekCount;
    this.mWeekCountTip = mWeekCountTip;
  }

  /**
   * Returns the same root instance that bind received, typed as LinearLayoutCompat through a
   * covariant override of ViewBinding.getRoot.
   */
  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCalendarSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachment off, which leaves the caller to add the returned
    // root to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCalendarSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout's own root; the parent, if any, only
    // provides layout params for it.
    View root = inflater.inflate(R.layout.activity_calendar_setting, parent, false);
    // Attaching happens before bind, so a bind failure leaves the root already inside parent. A
    // true flag with a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCalendarSettingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    // The twenty-one lookups run in alphabetical field order, and any null breaks to the code
    // after the block. If only mWeekCountTip is absent, twenty lookups succeed and the message
    // names mWeekCountTip. If mAutoSizeCalendar is absent, nothing else is looked up.
    missingId: {
      id = R.id.mAutoSizeCalendar;
      // The lookup result is cast to the declared type, so a matching id on a view of another
      // class throws ClassCastException rather than breaking.
      SwitchButton mAutoSizeCalendar = ViewBindings.findChildViewById(rootView, id);
      if (mAutoSizeCalendar == null) {
        break missingId;
      }

      id = R.id.mCalendarFontColor;
      SettingGroupButton mCalendarFontColor = ViewBindings.findChildViewById(rootView, id);
      if (mCalendarFontColor == null) {
        break missingId;
      }

      id = R.id.mCalendarFontSize;
      SettingGroupButton mCalendarFontSize = ViewBindings.findChildViewById(rootView, id);
      if (mCalendarFontSize == null) {
        break missingId;
      }

      id = R.id.mCellFontSize;
      SettingGroupButton mCellFontSize = ViewBindings.findChildViewById(rootView, id);
      if (mCellFontSize == null) {
        break missingId;
      }

      id = R.id.mCellShowIndex;
      SwitchButton mCellShowIndex = ViewBindings.findChildViewById(rootView, id);
      if (mCellShowIndex == null) {
        break missingId;
      }

      id = R.id.mCellTaskCompleteBack;
      SwitchButton mCellTaskCompleteBack = ViewBindings.findChildViewById(rootView, id);
      if (mCellTaskCompleteBack == null) {
        break missingId;
      }

      id = R.id.mCellThumbDisplay;
      SwitchButton mCellThumbDisplay = ViewBindings.findChildViewById(rootView, id);
      if (mCellThumbDisplay == null) {
        break missingId;
      }

      id = R.id.mOffDayOfWeek;
      SettingGroupButton mOffDayOfWeek = ViewBindings.findChildViewById(rootView, id);
      if (mOffDayOfWeek == null) {
        break missingId;
      }

      // The switch and its group have distinct ids and are checked one after the other, so either
      // one can be the view reported as missing.
      id = R.id.mShow24SolarTerms;
      SwitchButton mShow24SolarTerms = ViewBindings.findChildViewById(rootView, id);
      if (mShow24SolarTerms == null) {
        break missingId;
      }

      id = R.id.mShow24SolarTermsGroup;
      LinearLayoutCompat mShow24SolarTermsGroup = ViewBindings.findChildViewById(rootView, id);
      if (mShow24SolarTermsGroup == null) {
        break missingId;
      }

      id = R.id.mShowBreakDay;
      SwitchButton mShowBreakDay = ViewBindings.findChildViewById(rootView, id);
      if (mShowBreakDay == null) {
        break missingId;
      }

      id = R.id.mShowFestival;
      SwitchButton mShowFestival = ViewBindings.findChildViewById(rootView, id);
      if (mShowFestival == null) {
        break missingId;
      }

      // Looked up under the id spelled mShowHoilday; a layout id with any other spelling would not
      // match and would be reported as missing.
      id = R.id.mShowHoilday;
      SwitchButton mShowHoilday = ViewBindings.findChildViewById(rootView, id);
      if (mShowHoilday == null) {
        break missingId;
      }

      id = R.id.mShowHoildayGroup;
      LinearLayoutCompat mShowHoildayGroup = ViewBindings.findChildViewById(rootView, id);
      if (mShowHoildayGroup == null) {
        break missingId;
      }

      id = R.id.mShowLunar;
      SwitchButton mShowLunar = ViewBindings.findChildViewById(rootView, id);
      if (mShowLunar == null) {
        break missingId;
      }

      id = R.id.mShowLunarGroup;
      LinearLayoutCompat mShowLunarGroup = ViewBindings.findChildViewById(rootView, id);
      if (mShowLunarGroup == null) {
        break missingId;
      }

      id = R.id.mShowWeekNumber;
      SwitchButton mShowWeekNumber = ViewBindings.findChildViewById(rootView, id);
      if (mShowWeekNumber == null) {
        break missingId;
      }

      id = R.id.mStartDayOfWeek;
      SettingGroupButton mStartDayOfWeek = ViewBindings.findChildViewById(rootView, id);
      if (mStartDayOfWeek == null) {
        break missingId;
      }

      id = R.id.mStartNumberWeek;
      SettingGroupButton mStartNumberWeek = ViewBindings.findChildViewById(rootView, id);
      if (mStartNumberWeek == null) {
        break missingId;
      }

      // mWeekCount and mWeekCountTip are separate required views of different types, so losing the
      // tip TextView alone still fails the whole bind.
      id = R.id.mWeekCount;
      SettingGroupButton mWeekCount = ViewBindings.findChildViewById(rootView, id);
      if (mWeekCount == null) {
        break missingId;
      }

      id = R.id.mWeekCountTip;
      TextView mWeekCountTip = ViewBindings.findChildViewById(rootView, id);
      if (mWeekCountTip == null) {
        break missingId;
      }

      // Reached only after all twenty-one checks pass; the argument order mirrors the parameters
      // of the private constructor.
      return new ActivityCalendarSettingBinding((LinearLayoutCompat) rootView, mAutoSizeCalendar,
          mCalendarFontColor, mCalendarFontSize, mCellFontSize, mCellShowIndex,
          mCellTaskCompleteBack, mCellThumbDisplay, mOffDayOfWeek, mShow24SolarTerms,
          mShow24SolarTermsGroup, mShowBreakDay, mShowFestival, mShowHoilday, mShowHoildayGroup,
          mShowLunar, mShowLunarGroup, mShowWeekNumber, mStartDayOfWeek, mStartNumberWeek,
          mWeekCount, mWeekCountTip);
    }
    // Entered only through a break. getResourceName expands the id kept from the failing lookup
    // into a package:type/entry name, which is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
