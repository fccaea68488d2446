/*
 * Shows one month's time plan in a list and lets the user step back and forth by month.
 * onActivityCreated restores the month and scroll position, wires the adapter and buttons, and
 * calls pollTimePlan. pollTimePlan posts a delayed task that replaces the loader and, unless
 * restoring, the online fetcher, then starts their fetches. Answers return through
 * onTimePlanFetched and onTimePlanFetchFailed, which show a list only if it matches the selected
 * month and count down pending fetches. Images return through onImageFetched. The shared state is
 * selectedDate (Date's years-since-1900, 0-based month) plus the pending count and the
 * onlineLoaded and isReload flags.
 */
package ee.lannorix.android.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ee.lannorix.android.R;
import ee.lannorix.android.activity.TimePlanActivity;
import ee.lannorix.android.adapter.TimePlanAdapter;
import ee.lannorix.android.adapter.ResultListener;
import ee.lannorix.android.adapter.ViewHolder;
import ee.lannorix.android.cache.TimePlanLoader;
import ee.lannorix.android.model.BaseItem;
import ee.lannorix.android.model.ImageItem;
import ee.lannorix.android.model.ItemList;
import ee.lannorix.android.model.TimePlanItem;
import ee.lannorix.android.network.ImageListener;
import ee.lannorix.android.network.TimePlanFetcher;
import ee.lannorix.android.network.TimePlanListener;
import ee.lannorix.android.util.AppUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimePlanFragment extends BaseFragment implements ImageListener, TimePlanListener {

    /**
     * Bundle keys for the saved scroll position, month, year and reload flag; onSaveInstanceState
     * writes STATE_RELOAD as true every time.
     */
    private static final String STATE_LIST_INDEX   = "ee.lannorix.android.STATE_LIST_INDEX";
    private static final String STATE_LIST_TOP     = "ee.lannorix.android.STATE_LIST_TOP";
    private static final String KEY_MONTH          = "month";
    private static final String KEY_YEAR           = "year";
    private static final String STATE_RELOAD       = "ee.lannorix.android.STATE_RELOAD";
    /**
     * One step, used both for a month and for a year, and to turn Date's 0-based month into the
     * 1-based month sent to the fetchers.
     */
    private static final int    ADD_MONTH          = 1;
    /**
     * Date.getYear counts years since 1900, so adding this gives the full year, e.g. 124 becomes
     * 2024.
     */
    private static final int    ADD_YEAR           = 1900;
    private static final int    DEFAULT_DAY        = 1;
    private static final int    FIRST_MONTH        = 0;
    private static final int    LAST_MONTH         = 11;
    /**
     * Delay before each poll task runs; three times this is passed to the loader when online and
     * not restoring.
     */
    private static final long   POLL_DELAY         = 1000L;
    /**
     * A poll task fetches only if at least this long has passed since the last button click.
     * Clicks at 0 ms and 500 ms: the first task runs at 1000 ms, sees 500 ms and skips; the second
     * runs at 1500 ms, sees 1000 ms and fetches.
     */
    private static final long   MIN_START_DELAY_ALLOWED = 900L;
    /**
     * Created once when the class loads, so the current month and year read from it keep that
     * moment.
     */
    private static final Calendar CALENDAR = Calendar.getInstance();

    /**
     * Scroll position to restore after a list is shown; -1 means none, and the list goes to the
     * top.
     */
    int listIndex;
    int listTop;
    int successfulLoaderCount;

    /**
     * currentMonth holds the 1-based month (Calendar's 0-based month plus one); currentYear holds
     * the full year.
     */
    private int currentMonth;
    private int currentYear;

    /**
     * Kept on day 1 by every path that sets it, so month arithmetic never spills into the next
     * month.
     */
    Date selectedDate;
    /**
     * True after a state restore: polls then use only the loader, with no delay.
     */
    boolean isReload;
    /**
     * Set once an online answer has been shown; later answers are then ignored until the next poll
     * resets it.
     */
    boolean onlineLoaded;
    ListView timePlanList;
    ResultListener clickListener;
    TimePlanAdapter adapter;
    TimePlanFetcher timePlanPoller;
    TimePlanLoader timePlanLoader;
    /**
     * Time of the last month button click in ms; -1 at start makes the first poll's difference
     * large enough to pass.
     */
    long lastPollerAdded = -1;

    boolean useListIndex = true;

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment TimePlanFragment.
     */
    public static TimePlanFragment newInstance() {
        return new TimePlanFragment();
    }

    /**
     * Unhooks this fragment from both sources and drops them, so a replaced source has no listener
     * left to report to.
     */
    final void cancelOldPolls() {
        if (timePlanLoader != null) {
            timePlanLoader.setTimePlanListener(null);
            timePlanLoader = null;
        }
        if (timePlanPoller != null) {
            timePlanPoller.setListener(null);
            timePlanPoller = null;
        }
        // Resets the pending-fetch count that failed and empty answers count down.
        successfulLoaderCount = 0;
    }

    /**
     * Moves one month and wraps the year: month 11 of year 124 with next=true gives month 0 of
     * year 125, and the day is reset to 1.
     */
    final void changeSelectedDate(final boolean next) {
        if (selectedDate == null) {
            selectedDate = new Date();
        }
        int selectedMonth = selectedDate.getMonth();
        int selectedYear  = selectedDate.getYear();

        if (next) {
            if (selectedMonth == LAST_MONTH) {
                selectedMonth = FIRST_MONTH;
                selectedYear += ADD_MONTH;
            } else {
                selectedMonth += ADD_MONTH;
            }
        } else {
            if (selectedMonth == FIRST_MONTH) {
                selectedMonth = LAST_MONTH;
                selectedYear -= ADD_MONTH;
            } else {
                selectedMonth -= ADD_MONTH;
            }
        }
        selectedDate = new Date(selectedYear, selectedMonth, DEFAULT_DAY);
        setMonthText();
    }

    /**
     * Recycles and clears every item's bitmap; called from onDestroy.
     */
    private void destroyImages() {
        List<BaseItem> data = adapter.getItems();
        TimePlanItem item;
        for (BaseItem content : data) {
            if (content instanceof TimePlanItem) {
                item = (TimePlanItem) content;
                if (item.getBitmap() != null) {
                    item.getBitmap().recycle();
                    item.setBitmap(null);
                }
            }
        }
    }

    private void displayPlan(final ItemList list) {
        if (list.size() > 0) {
            // The month is taken from the first item only, so the list is taken to hold a single
            // month.
            final int month = ((TimePlanItem) list.getItems().get(0)).getPerformance().getDate().getMonth();
            log.d("ProvidedMonth: " + month + " selected: " + selectedDate.getMonth());
            if (getActivity() != null && !getActivity().isFinishing()) {
                // An answer for a month the user has already left is dropped here.
                if (month != selectedDate.getMonth()) {
                    return;
                }
                timePlanList.setFastScrollEnabled(false);
                adapter.setItems(list.getItems());
                setProgressIndicatorBigVisibility(false);
                timePlanList.setFastScrollEnabled(true);
                // Posted so the scroll position is applied after the list has taken the new items.
                timePlanList.post(new Runnable() {
                    @Override
                    public void run() {
                        if (timePlanList != null && listIndex != -1 && listTop != -1) {
                            timePlanList.setSelectionFromTop(listIndex, listTop);
                        } else {
                            timePlanList.setSelection(0);
                        }
                    }
                });
            }
        }
    }

    /**
     * Does nothing while the activity is finishing; otherwise the real work runs POLL_DELAY later
     * on the main thread.
     */
    final void pollTimePlan(final TimePlanListener listener) {
        if (!getActivity().isFinishing()) {
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Old sources are dropped and the counter reset even when the checks below
                    // skip the fetch.
                    cancelOldPolls();
                    if (selectedDate == null) {
                        selectedDate = new Date();
                    }
                    onlineLoaded = false;
                    timePlanLoader = new TimePlanLoader(getActivity());
                    if (!isReload) {
                        timePlanPoller = new TimePlanFetcher(
                                getActivity(), selectedDate.getMonth() + ADD_MONTH, selectedDate.getYear() + ADD_YEAR);
                    }
                    // With the -1 start value the difference is the whole current time, so the
                    // first poll always passes.
                    final long difference = System.currentTimeMillis() - lastPollerAdded;
                    log.d("Difference was " + difference);
                    if (listener != null && difference >= MIN_START_DELAY_ALLOWED) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        // The last argument is 3000 ms when a network is available and not
                        // restoring, otherwise 0.
                        timePlanLoader.fetchTimePlan(
                                selectedDate.getMonth() + ADD_MONTH,
                                selectedDate.getYear() + ADD_YEAR,
                                listener, AppUtils.isNetworkAvailable(getActivity()) && !isReload ? POLL_DELAY * 3 : 0);
                        log.d("POLL_DELAY long enough, loading");
                        // successfulLoaderCount counts fetches still pending; each failure or
                        // empty answer decrements it, and the progress hides once none is left.
                        successfulLoaderCount++;
                        // A normal poll leaves two fetches pending; a restore leaves one.
                        if (!isReload) {
                            timePlanPoller.fetchTimePlan(listener);
                            log.d("POLL_DELAY long enough, polling");
                            successfulLoaderCount++;
                        }
                    }
                }
            }, POLL_DELAY);
        }
    }

    /**
     * Shows the month name and full year, e.g. month 2 with getYear 124 shows that month's name
     * and 2024.
     */
    private void setMonthText() {
        if (selectedDate == null) {
            selectedDate = new Date();
        }
        TextView dayText = (TextView) getView().findViewById(R.id.timeplan_day_text);
        dayText.setText(AppUtils.getMonthName(getActivity(), selectedDate.getMonth()) + " " +
                (selectedDate.getYear() + ADD_YEAR));
    }

    /**
     * Puts the fetched bitmap on every item whose show id equals the image id.
     */
    private void setPlayImage(Bitmap bitmap, String showId) {
        List<BaseItem> data = adapter.getItems();
        TimePlanItem item;
        for (BaseItem content : data) {
            if (content instanceof TimePlanItem) {
                item = (TimePlanItem)content;
                if (item.getShowId().equals(showId)) {
                    // The old bitmap is recycled before being replaced so its memory is freed at
                    // once. Every item with this show id gets the same bitmap.
                    if (item.getBitmap() != null) {
                        item.getBitmap().recycle();
                        item.setBitmap(null);
                    }
                    item.setBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Shows the backward button only when the target month, selectedDate moved by diff, is not
     * before the current month. Example: selectedDate month 0 of year 125 with diff -1 gives year
     * 124 and month (0 - 1 + 12) % 12 = 11. The click handlers call it before changeSelectedDate,
     * with the same step.
     */
    final void toggleMonthChangeButton(final int diff) {
        int selectedYear;
        // A target past December counts toward the next year, one before January toward the
        // previous year.
        if (selectedDate.getMonth() + diff > LAST_MONTH) {
            selectedYear = selectedDate.getYear() + ADD_MONTH;
        } else if (selectedDate.getMonth() + diff < FIRST_MONTH) {
            selectedYear = selectedDate.getYear() - ADD_MONTH;
        } else {
            selectedYear = selectedDate.getYear();
        }
        // currentYear is a full year; subtracting 1900 matches Date's year scale.
        // The target month is wrapped into 0..11 to go with selectedYear.
        if (currentMonth <= (selectedDate.getMonth() + diff + 12) % 12 && currentYear - ADD_YEAR <= selectedYear
                || currentYear - ADD_YEAR < selectedYear) {
            getView().findViewById(R.id.button_backward).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.button_backward).setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // -1 marks no saved position unless the bundle supplies one.
        listIndex = -1;
        listTop = -1;

        if (savedInstanceState != null) {
            // Only month and year are restored; the day is set to 1 first, so today's 31st can't
            // roll a shorter month over into the next one.
            selectedDate = new Date();
            selectedDate.setDate(DEFAULT_DAY);
            selectedDate.setMonth(savedInstanceState.getInt(KEY_MONTH));
            selectedDate.setYear(savedInstanceState.getInt(KEY_YEAR));
            listIndex = savedInstanceState.getInt(STATE_LIST_INDEX);
            listTop = savedInstanceState.getInt(STATE_LIST_TOP);
        }

        setMonthText();
        timePlanList = (ListView) getView().findViewById(R.id.list);

        adapter = new TimePlanAdapter(getActivity(), this);
        timePlanList.setItemsCanFocus(true);

        // The host activity must be a TimePlanActivity, or this cast throws.
        clickListener = (TimePlanActivity) getActivity();
        if (clickListener != null) {
            adapter.setListener(clickListener);
        }
        timePlanList.setAdapter(adapter);
        timePlanList.setFastScrollEnabled(true);
        //noinspection MagicConstant
        currentMonth = CALENDAR.get(Calendar.MONTH) + ADD_MONTH;
        currentYear = CALENDAR.get(Calendar.YEAR);

        // Sets the backward button for the month shown at start.
        toggleMonthChangeButton(0);

        getView().findViewById(R.id.button_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is set for the target month, scrolling starts at the top, and the
                // click time is recorded for the delay check in pollTimePlan.
                log.d("Back button clicked");
                toggleMonthChangeButton(-1);
                isReload = false;
                listIndex = -1;
                listTop = -1;
                useListIndex = false;
                changeSelectedDate(false);
                setProgressIndicatorBigVisibility(true);
                lastPollerAdded = System.currentTimeMillis();
                pollTimePlan(TimePlanFragment.this);
            }
        });
        getView().findViewById(R.id.button_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the backward click, one month ahead.
                log.d("Forward button clicked");
                toggleMonthChangeButton(ADD_MONTH);
                isReload = false;
                listIndex = -1;
                listTop = -1;
                useListIndex = false;
                changeSelectedDate(true);
                setProgressIndicatorBigVisibility(true);
                lastPollerAdded = System.currentTimeMillis();
                pollTimePlan(TimePlanFragment.this);
            }
        });
        timePlanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                if (clickListener != null) {
                    // Items are handed on only while a click listener is set; onDestroy clears it.
                    clickListener.onItemSelected((TimePlanItem) adapter.getContent(position));
                }
            }
        });
        // Read before the poll task runs, so a restore skips the online fetcher and the loader
        // delay.
        isReload = false;
        if (savedInstanceState != null) {
            isReload = savedInstanceState.getBoolean(STATE_RELOAD, false);
        }

        setProgressIndicatorBigVisibility(true);
        pollTimePlan(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no parent layout params are applied.
        return inflater.inflate(R.layout.timeplan_fragment_layout, null);
    }

    @Override
    public void onDestroy() {
        // Same unhooking as cancelOldPolls, but the counter is left as it is.
        if (timePlanLoader != null) {
            timePlanLoader.setTimePlanListener(null);
            timePlanLoader = null;
        }
        if (timePlanPoller != null) {
            timePlanPoller.setListener(null);
            timePlanPoller = null;
        }
        // Bitmaps are recycled before the fragment goes away.
        destroyImages();
        if (clickListener != null) {
            clickListener = null;
        }
        super.onDestroy();
    }


    @Override
    public void onImageFetchFailed(ImageItem item) {
        log.e("onImageFetchFailed: " + item.toString());
    }

    @Override
    public void onImageFetched(ImageItem item, final Bitmap bitmap) {
        log.d("onImageFetched()");
        setPlayImage(bitmap, item.getId());
        ViewHolder holder;
        Object o;
        for (int i = 0; i < timePlanList.getChildCount(); i++) {
            o = timePlanList.getChildAt(i).getTag();
            if (o instanceof ViewHolder) {
                holder = (ViewHolder) o;
                if (TextUtils.equals(holder.id, item.getId())) {
                    holder.image.setImageBitmap(bitmap);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Always true, so a recreated fragment loads through the loader alone, with no delay.
        outState.putBoolean(STATE_RELOAD, true);
        if (selectedDate != null) {
            outState.putInt(KEY_MONTH, selectedDate.getMonth());
            outState.putInt(KEY_YEAR, selectedDate.getYear());
        }

        if (timePlanList != null) {
            outState.putInt(STATE_LIST_INDEX, timePlanList.getFirstVisiblePosition());
            View v = timePlanList.getChildAt(0);
            // The pixel offset of the first visible row, 0 when no row is laid out, so the restore
            // puts that row back at the same spot.
            outState.putInt(STATE_LIST_TOP, (v == null) ? 0 : v.getTop());
        }
    }

    @Override
    public void onTimePlanFetchFailed(boolean online) {
        log.e("onTimePlanFetchFailed, fromOnline: " + online);
        successfulLoaderCount--;
        if (successfulLoaderCount == 0) {
            setProgressIndicatorBigVisibility(false);
            setEmptyViewVisibility(true);
        }
    }

    @Override
    public void onTimePlanFetched(ItemList list, final boolean fromOnline) {
        if (!onlineLoaded) {
            log.d("onTimePlanFetched, fromOnline: " + fromOnline);
            if (list.size() > 0) {
                displayPlan(list);
                onlineLoaded = fromOnline;
            } else {
                // An empty answer also ends its fetch, so the last one to end hides the progress.
                setEmptyViewVisibility(true);
                successfulLoaderCount--;
                if (successfulLoaderCount == 0) {
                    setProgressIndicatorBigVisibility(false);
                }
            }
        }
    }

    /**
     * Only the field changes; the adapter keeps the listener set in onActivityCreated.
     */
    public void setListener(ResultListener clickListener) {
        this.clickListener = clickListener;
    }
}
