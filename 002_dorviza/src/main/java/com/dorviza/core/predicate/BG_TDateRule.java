/*
 * BG_TDateRule decides whether a value is a Date that satisfies one of a fixed set of operators.
 * Some operators are measured against the current clock, some against a duration and unit, and
 * some against one or two stored dates. The constructors fill only the fields their operator
 * needs. canEvaluate reports whether those fields are usable, and evaluate builds Calendar
 * boundaries in mCalendar and mEndCalendar, then compares the input against them. Binary packing
 * writes every field with a leading version byte, while the human-readable form writes only the
 * fields the operator reads; each reader must consume fields in the same order its writer produced
 * them.
 */
package com.dorviza.core.predicate;

import com.barco.bg.core.server.bgtypes.BG_EHRSyntaxError;
import com.barco.bg.core.server.bgtypes.BG_IInputStream;
import com.barco.bg.core.server.bgtypes.BG_IOutputStream;
import com.barco.bg.core.server.bgtypes.BG_THumanReadableInputStream;
import com.barco.bg.core.server.bgtypes.BG_THumanReadableOutputStream;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.util.Calendar;
import java.util.Date;

/**
 * The date rule accepts a Date object and applies the requested
 * operator to the date.
 */
public class BG_TDateRule extends BG_IRule {
    /** how much leeway to give time comparisons, eg equal within a minute */
    private static int sTolerance = 60;  // 60 is one minute

    /** the operator defining which date operation to apply **/
    private Operator mOperator;
    /** the unit of time to apply, eg HOUR */
    private Unit mUnit = Unit.DAY;
    /** The date and equivalent Calendar for comparison of the input date object */
    private Date mDate;
    /**
     * Working lower boundary. Operators tied to the clock rebuild it on every evaluate call, while
     * EXACTLY, BEFORE, AFTER and BETWEEN build it from mDate on their first evaluation and keep it
     * for later calls.
     */
    private Calendar mCalendar;
    /**
     * for the between operator, a second date needs to be provided as an
     * upper bound for the range.
     */
    private Date mEndDate;
    /**
     * Working upper boundary. SINCE_YESTERDAY resets it on each call, and BETWEEN builds it once
     * from mEndDate.
     */
    private Calendar mEndCalendar;
    /**
     * for the duration operators, a duration needs to be provided
     * in a units (hours, days).
     */
    private int mDuration;

    /** the ops that can be applied to a date */
    public enum Operator {
        /**
         * TODAY through AFTER_TODAY compare against the clock. WITHIN_LAST, WITHIN_NEXT and
         * OLDER_THAN need mDuration and mUnit. EXACTLY, BEFORE and AFTER need mDate, and BETWEEN
         * needs both dates. ANY cannot be evaluated, and EMPTY matches only input that is not a
         * Date.
         */
        ANY, WITHIN_LAST, OLDER_THAN, EXACTLY, BEFORE, AFTER,
                BETWEEN, TODAY, YESTERDAY, SINCE_YESTERDAY, THIS_WEEK, THIS_MONTH,
                THIS_YEAR, WITHIN_NEXT, BEFORE_TODAY, AFTER_TODAY, EMPTY };

    /** the units of time that a duration operator can be applied to */
    public enum Unit { HOUR, DAY, WEEK, MONTH, YEAR };

    // manual test of some operators
    public static void main(String args[]) {
        // The deprecated Date constructor takes the year as an offset from 1900 and a zero-based
        // month. Every rule below compares against the current clock, so the printed results
        // depend on the day this runs.
        Date now = new Date(111, 1, 24, 11, 44, 0);
        System.out.println(now);

        BG_TDateRule rule = new BG_TDateRule(Operator.TODAY);
        if (rule.evaluate(now))
            System.out.println("is Today");
        else
            System.out.println("is NOT Today");

        rule = new BG_TDateRule(Operator.THIS_WEEK);
        if (rule.evaluate(now))
            System.out.println("is this week");
        else
            System.out.println("is NOT this week");

        rule = new BG_TDateRule(Operator.THIS_MONTH);
        if (rule.evaluate(now))
            System.out.println("is this month");
        else
            System.out.println("is NOT this month");

        rule = new BG_TDateRule(Operator.THIS_YEAR);
        if (rule.evaluate(now))
            System.out.println("is this year");
        else
            System.out.println("is NOT this year");

        // Prints the match only if the run happens within two days after the fixed date above,
        // allowing the one-minute tolerance.
        rule = new BG_TDateRule(Operator.WITHIN_LAST, 2, Unit.DAY);
        if (rule.evaluate(now))
            System.out.println("is within last 2 days");
        else
            System.out.println("is NOT within last 2 days");
    }

    /** default rule: within the last 0 days */
    public BG_TDateRule() {
        // A duration of 0 makes canEvaluate return false and makes evaluate throw
        // BG_TCannotEvaluateException, so this rule is not usable until its fields are replaced.
        this(Operator.WITHIN_LAST, 0, Unit.DAY);
    }

    /** for operator which doesn't need a given date given */
    public BG_TDateRule(Operator op) {
        // With a null date, the next constructor rejects EXACTLY, BEFORE and AFTER. BETWEEN and
        // the duration operators still pass, but they stay unevaluable because mDuration stays 0
        // and the dates stay null.
        this(op, (Date)null);
    }

    /** for an operator requires an explicit date */
    public BG_TDateRule(Operator op, Date inDate) {
        // Only these three operators are checked here, so BETWEEN with a null date is accepted and
        // caught later by canEvaluate or evaluate.
        if (inDate == null && (op.equals(Operator.EXACTLY) || op.equals(Operator.BEFORE) || op.equals(Operator.AFTER)))
            throw new IllegalArgumentException("The operator " + op.toString() + " requires a valid date");

        mOperator = op;
        mDate = inDate;
    }

    /**
     * Nothing is validated for any operator. mEndDate is read only by the BETWEEN case.
     */
    public BG_TDateRule(Operator op, Date inDate, Date inEndDate) {
        mOperator = op;
        mDate = inDate;
        mEndDate = inEndDate;
    }

    /** for a duration type operator */
    public BG_TDateRule(Operator op, int inDuration, Unit inUnit) {
        // The duration is not checked for sign here. A value of 0 or less is reported by
        // canEvaluate and causes evaluate to throw.
        if (!op.equals(Operator.WITHIN_LAST) && !op.equals(Operator.WITHIN_NEXT) && !op.equals(Operator.OLDER_THAN))
            throw new IllegalArgumentException("The duration constructor requires WITHIN_LAST, WITHIN_NEXT or OLDER_THAN operator");

        mOperator = op;
        mDuration = inDuration;
        mUnit = inUnit;
    }

    /** accessor for operator */
    public Operator getOperator(){
        return mOperator;
    }

    /** accessor for date */
    public Date getDate() {
        return mDate;
    }

    /** accessor for the second date an ranged based operator can have */
    public Date getEndDate() {
        return mEndDate;
    }

    /** accessor for duration */
    public int getDuration() {
        return mDuration;
    }

    /** accessor for unit */
    public Unit getUnit() {
        return mUnit;
    }

    /** determine if this rule can be evaluated */
    public boolean canEvaluate(){
        // Each false result corresponds to a configuration for which evaluate throws
        // BG_TCannotEvaluateException when given a Date.
        switch (mOperator) {
            case ANY:
                return false;
            case EMPTY:
            case SINCE_YESTERDAY:
            case TODAY:
            case YESTERDAY:
            case THIS_WEEK:
            case THIS_MONTH:
            case THIS_YEAR:
            case BEFORE_TODAY:
            case AFTER_TODAY:
                return true;
            case WITHIN_LAST:
            case WITHIN_NEXT:
            case OLDER_THAN:
                return (mDuration > 0);
            case EXACTLY:
            case BEFORE:
            case AFTER:
                return (mDate != null);
            case BETWEEN:
                return (mDate != null && mEndDate != null);
        }
        // Reached only if a constant is added to Operator without a matching case above. The
        // compiler requires a statement after a default-less switch on an enum.
        throw new RuntimeException("I thought there were no other operators");
    }

    /** evaluate this rule against the parameter */
    public boolean evaluate(Object param) {
        // instanceof is false for null, so a null or non-Date parameter matches EMPTY and nothing
        // else.
        if (!(param instanceof Date)) {
            if (mOperator.equals(Operator.EMPTY))
                return true;
            else
                return false;
        }

        switch (mOperator) {
            case ANY:
                // ANY signals "cannot decide" by throwing rather than returning false, so callers
                // can tell it apart from a failed match.
                throw new BG_TCannotEvaluateException();         // if we can't do or don't care then this is how to indicate it
            case EMPTY:
                return false;  // if we're here then parameter is not empty
            case SINCE_YESTERDAY:
                // The window runs from yesterday at 00:00:00.000 to today at 23:59:59.999, and
                // both comparisons are strict. For example, a date of exactly yesterday at
                // midnight fails, while one millisecond later passes.
                mEndCalendar = Calendar.getInstance();
                mEndCalendar.set(Calendar.HOUR_OF_DAY, 23);
                mEndCalendar.set(Calendar.MINUTE, 59);
                mEndCalendar.set(Calendar.SECOND, 59);
                mEndCalendar.set(Calendar.MILLISECOND, 999);

                mCalendar = Calendar.getInstance();
                // The day is shifted before the time fields are cleared. Adding -1 to DATE rolls
                // across month and year boundaries, so on January 1 this lands on December 31 of
                // the previous year.
                mCalendar.add(Calendar.DATE, -1);
                mCalendar.set(Calendar.HOUR_OF_DAY, 0);
                mCalendar.set(Calendar.MINUTE, 0);
                mCalendar.set(Calendar.SECOND, 0);
                mCalendar.set(Calendar.MILLISECOND, 0);

                Calendar cal2 = Calendar.getInstance();
                cal2.setTime((Date)param);

                return mCalendar.compareTo(cal2) < 0 && cal2.compareTo(mEndCalendar) < 0;

            case TODAY:
                mCalendar = Calendar.getInstance();
    
                cal2 = Calendar.getInstance();
                cal2.setTime((Date)param);

                // The current instant is compared by calendar day in the default time zone, and
                // its time of day is ignored.
                return equalDay(mCalendar, cal2);
                
            case YESTERDAY: 
                mCalendar = Calendar.getInstance();
                // Across a year boundary, yesterday falls in the previous year, and equalDay
                // checks YEAR as well as DAY_OF_YEAR.
                mCalendar.add(Calendar.DATE, -1);

                cal2 = Calendar.getInstance();
                cal2.setTime((Date)param);

                return equalDay(mCalendar, cal2);
            case THIS_WEEK:
                mCalendar = Calendar.getInstance();
    
                cal2 = Calendar.getInstance();
                cal2.setTime((Date)param);

                // WEEK_OF_YEAR follows the default locale's week rules. Near the new year, the
                // week-based year is compared instead of YEAR, since a week can span both years.
                if (mCalendar.getWeekYear() != cal2.getWeekYear())
                    return false;
                return (mCalendar.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR));
            case THIS_MONTH:
                mCalendar = Calendar.getInstance();
    
                cal2 = Calendar.getInstance();
                cal2.setTime((Date)param);
                // The year must match too, or the same month of any year would count as this
                // month.
                if (mCalendar.get(Calendar.YEAR) != cal2.get(Calendar.YEAR))
                    return false;
                return (mCalendar.get(Calendar.MONTH) == cal2.get(Calendar.MONTH));
            case THIS_YEAR:
                mCalendar = Calendar.getInstance();
    
                cal2 = Calendar.getInstance();
                cal2.setTime((Date)param);

                return (mCalendar.get(Calendar.YEAR) == cal2.get(Calendar.YEAR));

            case BEFORE_TODAY:
                mCalendar = Calendar.getInstance();
                // Today's midnight is the exclusive limit, so an earlier time on today's date is
                // not before today.
                mCalendar.set(Calendar.HOUR_OF_DAY, 0);
                mCalendar.set(Calendar.MINUTE, 0);
                mCalendar.set(Calendar.SECOND, 0);
                mCalendar.set(Calendar.MILLISECOND, 0);

                cal2 = Calendar.getInstance();
                cal2.setTime((Date)param);

                return cal2.compareTo(mCalendar) < 0;

            case AFTER_TODAY:
                mCalendar = Calendar.getInstance();
                // The last millisecond of today is the exclusive limit, so only tomorrow or later
                // matches.
                mCalendar.set(Calendar.HOUR_OF_DAY, 23);
                mCalendar.set(Calendar.MINUTE, 59);
                mCalendar.set(Calendar.SECOND, 59);
                mCalendar.set(Calendar.MILLISECOND, 999);

                cal2 = Calendar.getInstance();
                cal2.setTime((Date)param);

                return mCalendar.compareTo(cal2) < 0;

            case WITHIN_LAST:
                // date has to be before now and after the duration limit
                if (mDuration <= 0)
                    throw new BG_TCannotEvaluateException();

                // The lower bound is now minus the duration. For 2 DAY at 11:00, the bound is two
                // days earlier at 11:00, so 10:59 on that day fails. WEEK is applied as 7 days per
                // unit.
                mCalendar = Calendar.getInstance();
                switch (mUnit) {
                    case HOUR: mCalendar.add(Calendar.HOUR, -mDuration); break;
                    case DAY: mCalendar.add(Calendar.DAY_OF_MONTH, -mDuration); break;
                    case WEEK: mCalendar.add(Calendar.DAY_OF_MONTH, -7 * mDuration); break;
                    // Calendar.add clamps the day of the month, so the 31st minus one month
                    // becomes the last day of the shorter previous month.
                    case MONTH: mCalendar.add(Calendar.MONTH, -mDuration); break;
                    case YEAR: mCalendar.add(Calendar.YEAR, -mDuration); break;
                }

                Calendar now = Calendar.getInstance();
                // The upper bound is one minute past now, so a date up to sTolerance seconds in
                // the future still counts. Both bounds are inclusive.
                now.add(Calendar.SECOND, sTolerance);

                cal2 = Calendar.getInstance();
                cal2.setTime((Date)param);

                return  mCalendar.compareTo(cal2) <= 0 && cal2.compareTo(now) <= 0;

            case WITHIN_NEXT:
                if (mDuration <= 0)
                    throw new BG_TCannotEvaluateException();

                // date must be past now and within the duration limit
                mCalendar = Calendar.getInstance();
                // The upper bound is now plus the duration, applied the same way per unit as in
                // WITHIN_LAST.
                switch (mUnit) {
                    case HOUR: mCalendar.add(Calendar.HOUR, mDuration); break;
                    case DAY: mCalendar.add(Calendar.DAY_OF_MONTH, mDuration); break;
                    case WEEK: mCalendar.add(Calendar.DAY_OF_MONTH, 7 * mDuration); break;
                    case MONTH: mCalendar.add(Calendar.MONTH, mDuration); break;
                    case YEAR: mCalendar.add(Calendar.YEAR, mDuration); break;
                }

                now = Calendar.getInstance();
                // The lower bound is one minute before now, so a date that has just passed still
                // counts as upcoming. Both bounds are inclusive.
                now.add(Calendar.SECOND, -sTolerance);

                cal2 = Calendar.getInstance();
                cal2.setTime((Date)param);

                return  now.compareTo(cal2) <= 0 && cal2.compareTo(mCalendar) <= 0;

            case OLDER_THAN:
                if (mDuration <= 0)
                    throw new BG_TCannotEvaluateException();

                // date must be older then the limit
                mCalendar = Calendar.getInstance();
                // The limit is now minus the duration, with no tolerance. The comparison is
                // strict, so a date exactly at the limit is not older.
                switch (mUnit) {
                    case HOUR: mCalendar.add(Calendar.HOUR, -mDuration); break;
                    case DAY: mCalendar.add(Calendar.DAY_OF_MONTH, -mDuration); break;
                    case WEEK: mCalendar.add(Calendar.DAY_OF_MONTH, -7 * mDuration); break;
                    case MONTH: mCalendar.add(Calendar.MONTH, -mDuration); break;
                    case YEAR: mCalendar.add(Calendar.YEAR, -mDuration); break;
                }

                cal2 = Calendar.getInstance();
                cal2.setTime((Date)param);

                return (cal2.compareTo(mCalendar) < 0);

            case EXACTLY:
                // if our cache hasn't been done then do it
                if (mCalendar == null) { // create the calendar if it hasn't been done yet
                    // The calendar is built from mDate on the first evaluation only. Later calls
                    // reuse the cached mCalendar.
                    if (mDate == null)
                        throw new BG_TCannotEvaluateException();
                    mCalendar = Calendar.getInstance();
                    mCalendar.setTime(mDate);
                }

                cal2 = Calendar.getInstance();
                cal2.setTime((Date)param);

                // Only the calendar day is compared, so any time on mDate's day matches.
                return equalDay(mCalendar, cal2);

            case BEFORE:
                if (mCalendar == null) { // create the calendar if it hasn't been done yet
                    if (mDate == null)
                        throw new BG_TCannotEvaluateException();
                    mCalendar = Calendar.getInstance();
                    mCalendar.setTime(mDate);
                    // mDate is truncated to the start of its day, so a parameter on the same day
                    // as mDate is not before it.
                    mCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    mCalendar.set(Calendar.MINUTE, 0);
                    mCalendar.set(Calendar.SECOND, 0);
                    mCalendar.set(Calendar.MILLISECOND, 0);
                }

                cal2 = Calendar.getInstance();
                cal2.setTime((Date)param);

                return cal2.compareTo(mCalendar) < 0;

            case AFTER:
                if (mCalendar == null) { // create the calendar if it hasn't been done yet
                    if (mDate == null)
                        throw new BG_TCannotEvaluateException();
                    mCalendar = Calendar.getInstance();
                    mCalendar.setTime(mDate);
                    // The cutoff is pushed to the last millisecond of mDate's day, so only later
                    // days match.
                    mCalendar.set(Calendar.HOUR_OF_DAY, 23);
                    mCalendar.set(Calendar.MINUTE, 59);
                    mCalendar.set(Calendar.SECOND, 59);
                    mCalendar.set(Calendar.MILLISECOND, 999);
                }

                cal2 = Calendar.getInstance();
                cal2.setTime((Date)param);

                return mCalendar.compareTo(cal2) < 0;

            case BETWEEN:
                if (mCalendar == null) { // create the calendar if it hasn't been done yet
                    if (mDate == null)
                        throw new BG_TCannotEvaluateException();
                    mCalendar = Calendar.getInstance();
                    mCalendar.setTime(mDate);
                    // mDate keeps its time of day with milliseconds zeroed, and the end gets 999
                    // milliseconds. Both comparisons are strict. For example, a start of
                    // 10:00:00.500 becomes 10:00:00.000, excluding 10:00:00.000 but including
                    // 10:00:00.001, and an end of 12:00:00.000 becomes 12:00:00.999, including
                    // 12:00:00.500.
                    mCalendar.set(Calendar.MILLISECOND, 0);
                }
                if (mEndCalendar == null) {  // create the calendar if it hasn't been done yet
                    if (mEndDate == null)
                        throw new BG_TCannotEvaluateException();
                    mEndCalendar = Calendar.getInstance();
                    mEndCalendar.setTime(mEndDate);
                    mEndCalendar.set(Calendar.MILLISECOND, 999);
                }

                cal2 = Calendar.getInstance();
                cal2.setTime((Date)param);

                return mCalendar.compareTo(cal2) < 0 && cal2.compareTo(mEndCalendar) < 0;

            default:
                // Every current Operator constant is handled above, so this branch is not reached.
                return false;
        }
    }
    
    /**
     * Two calendars count as the same day when their YEAR and DAY_OF_YEAR match, each read in its
     * own time zone. Every caller creates both calendars with Calendar.getInstance, so both use
     * the default zone.
     */
    private static boolean equalDay(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                        cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /////////////////////////////////////////
    // start binary serialization methods
    public void BG_Pack(BG_IOutputStream out) throws IOException {
        // The layout is a version byte, operator name, start date, end date, duration and unit
        // name. BG_UnPack reads these in exactly this order, so the two methods must change
        // together.
        int myversion = 0;
        // The value is cast to byte so that the first field read back can be cast to Byte in
        // BG_UnPack.
        out.WriteObject((byte)myversion);  // format version byte
        out.WriteObject(mOperator.name());
        out.WriteObject(mDate);
        out.WriteObject(mEndDate);
        out.WriteObject(mDuration);
        out.WriteObject(mUnit.name());
    }

    public void BG_UnPack(BG_IInputStream in) throws IOException {
        // no version checking
        @SuppressWarnings("unused") // read to keep the binary format aligned
        Byte version = (Byte) in.ReadObject();
        // The version byte was read only to skip it, so its value does not affect parsing.
        String op = (String)in.ReadObject();
        // valueOf throws IllegalArgumentException for an unknown name, so renaming an enum
        // constant makes older packed data unreadable.
        mOperator = BG_TDateRule.Operator.valueOf(op);
        mDate = (Date)in.ReadObject();
        mEndDate = (Date)in.ReadObject();
        // The Integer cast expects the duration to have been written as a boxed int.
        mDuration = ((Integer)in.ReadObject()).intValue();
        String unit = (String)in.ReadObject();
        mUnit = BG_TDateRule.Unit.valueOf(unit);
    }

    // start human readable serialization methods
    public void BG_WriteTo(PrintWriter out) throws IOException {
        BG_THumanReadableOutputStream hros = new BG_THumanReadableOutputStream(out);

        // Only the fields this operator uses follow the name, and BG_ReadFrom reads the same
        // subset in the same order.
        hros.WriteObject(mOperator.name(), false);

        // These are three separate switches, each with a single group, so BETWEEN writes mDate
        // here and mEndDate in the next switch. The missing break statements cannot fall into
        // another group.
        switch (mOperator) {
            case EXACTLY:
            case BEFORE:
            case AFTER:
            case BETWEEN:
                hros.WriteObject(mDate,false);
        }
        switch (mOperator) {
            case BETWEEN:
                hros.WriteObject(mEndDate,false);
        }
        switch (mOperator) {
            case WITHIN_LAST:
            case WITHIN_NEXT:
            case OLDER_THAN:
                hros.WriteObject(Integer.valueOf(mDuration), false);
                hros.WriteObject(mUnit.name(),false);
        }
    }

    public void BG_ReadFrom(StreamTokenizer in) throws IOException, BG_EHRSyntaxError {
        BG_THumanReadableInputStream hris = new BG_THumanReadableInputStream(in);
        String op = (String)hris.ReadObject();
        // Fields the text does not mention keep their current values, such as a default mUnit of
        // DAY or an mDuration of 0.
        mOperator = BG_TDateRule.Operator.valueOf(op);

        switch (mOperator) {
            case EXACTLY:
            case BEFORE:
            case AFTER:
            case BETWEEN:
                mDate = (Date)hris.ReadObject();
        }
        switch (mOperator) {
            case BETWEEN:
                mEndDate = (Date)hris.ReadObject();
        }
        switch (mOperator) {
            case WITHIN_LAST:
            case WITHIN_NEXT:
            case OLDER_THAN:
                // The duration is read before the unit, matching the write order in BG_WriteTo.
                mDuration = ((Integer)hris.ReadObject()).intValue();
                String unit = (String)hris.ReadObject();
                mUnit = BG_TDateRule.Unit.valueOf(unit);
        }
    }

    /**
     * The output is the operator name plus its operands. For example, a duration rule reads
     * "WITHIN_LAST 2 DAY" and a range reads "BETWEEN <date> AND <end date>" using Date.toString.
     * Operators that use the clock print only their name.
     */
    public String toString() {
        StringBuilder buff = new StringBuilder();
        buff.append(mOperator);
        switch (mOperator) {
            case WITHIN_LAST:
            case WITHIN_NEXT:
            case OLDER_THAN:
                buff.append(" ");
                buff.append(mDuration);
                buff.append(" ");
                buff.append(mUnit);
                break;
            case EXACTLY:
            case BEFORE:
            case AFTER:
                buff.append(" ");
                buff.append(mDate);
                break;
            case BETWEEN:
                buff.append(" ");
                buff.append(mDate);
                buff.append(" AND ");
                buff.append(mEndDate);
                break;
        }
        return buff.toString();
    }
}
