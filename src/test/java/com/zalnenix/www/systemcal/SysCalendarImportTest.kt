/*
 * Tests the bridge that reads the device calendar through the calendar content provider and sends
 * its events to Dart on the DKCALENDAR channel. Each test registers an in-memory events provider
 * and starts MainActivity. It then plays Dart's part by calling channel methods into the activity.
 * Events are added through the content resolver, whose change notices drive auto-import. What
 * reaches Dart is read back from the executor's record of sent messages and decoded to titles. The
 * auto-import flag lives in SpUtil, which outlasts each test, so it is set off before and after
 * each one.
 */
package com.zalnenix.www.systemcal

import android.Manifest
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Looper
import android.provider.CalendarContract
import android.provider.CalendarContract.Events
import com.zalnenix.www.ConcreteSubject
import com.zalnenix.www.MainActivity
import com.zalnenix.www.SpUtil
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Import of the system calendar's events, on request and on each change while auto-import is on. */
@RunWith(RobolectricTestRunner::class)
class SysCalendarImportTest {
    /** The host's calendar (Robolectric has none): its events table in SQLite, telling observers of each insert. */
    class EventsProvider : ContentProvider() {
        /**
         * An in-memory database, one per provider instance, with columns named as the
         * CalendarContract.Events fields; deleted defaults to 0 when an insert leaves it out.
         */
        private val db = SQLiteDatabase.create(null).apply {
            execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT, " +
                    "eventLocation TEXT, displayColor INTEGER, eventStatus INTEGER, dtstart INTEGER, dtend INTEGER, " +
                    "duration TEXT, eventTimezone TEXT, eventEndTimezone TEXT, allDay INTEGER, accessLevel INTEGER, " +
                    "availability INTEGER, hasAlarm INTEGER, rrule TEXT, rdate TEXT, hasAttendeeData INTEGER, " +
                    "lastDate INTEGER, deleted INTEGER DEFAULT 0)")
        }

        override fun onCreate() = true
        /**
         * Every uri reaches the one table, and projection, selection, arguments and sort order
         * pass straight to SQLite.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
            db.query("events", projection, selection, args, null, null, order)
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            val id = db.insert("events", null, values)
            // Observers registered on the inserted uri hear of each insert; the auto-import tests
            // see an import only through this notice.
            context!!.contentResolver.notifyChange(uri, null)
            // The returned uri ends in the new row id, which is the _id the caller put when it
            // sets one.
            return ContentUris.withAppendedId(uri, id)
        }
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun getType(uri: Uri): String? = null
    }

    private val app = RuntimeEnvironment.getApplication()
    private val calendarPermissions = arrayOf(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
    /**
     * One day in milliseconds, used to place events relative to now.
     */
    private val day = 86_400_000L
    /**
     * Read once per test instance, so all events and ranges in one test share a single reference
     * time.
     */
    private val now = System.currentTimeMillis()

    @Before
    fun setUp() {
        // Registers the provider under the calendar authority, so Events.CONTENT_URI resolves to
        // it.
        Robolectric.setupContentProvider(EventsProvider::class.java, CalendarContract.AUTHORITY)
        ConcreteSubject.subjectList.clear() // activities of earlier tests
        // Auto-import starts off, so a new MainActivity does not watch the calendar unless a test
        // turns it on.
        SpUtil.putBoolean(SpUtil.SPKEY_AUTO_IMPORT_SYSCAL, false, app)
    }

    /** SpUtil keeps its store from test to test: later activities must not start watching. */
    @After
    fun tearDown() = SpUtil.putBoolean(SpUtil.SPKEY_AUTO_IMPORT_SYSCAL, false, app)

    /**
     * Builds MainActivity and drives it through create, start and resume.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup()

    /**
     * Delivers method and args on the calendar channel as a call arriving from Dart.
     */
    private fun MainActivity.call(method: String, args: Any?) =
        flutterEngine!!.dartExecutor.callFromDart(MainActivity.DKCALENDAR_CHANNEL, method, args)

    /**
     * Calendar id 3 gives import keys of the form "3-<id>". lastDate defaults to the event's end,
     * an hour after start. Null stands for an event with no last date, such as an endless series.
     */
    private fun addEvent(id: Long, title: String, start: Long, lastDate: Long? = start + 3_600_000, deleted: Int = 0) {
        app.contentResolver.insert(Events.CONTENT_URI, ContentValues().apply {
            put(Events._ID, id); put(Events.CALENDAR_ID, 3); put(Events.TITLE, title); put(Events.DTSTART, start)
            put(Events.DTEND, start + 3_600_000); put(Events.LAST_DATE, lastDate); put(Events.DELETED, deleted)
        })
        // Runs what the insert posted to the main thread, so any auto-import has sent its result
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Each import sent to Dart: "calID-id" → the event's title. */
    @Suppress("UNCHECKED_CAST")
    private fun MainActivity.imports() = flutterEngine!!.dartExecutor.sentOn(MainActivity.DKCALENDAR_CHANNEL)
        .filter { it.method == "finishSyncSysCalendar" }
        .map { (it.arguments as Map<String, String>).mapValues { e -> Json.decodeFromString(SysEvent.serializer(), e.value).title } }

    @Test
    fun importsTheEventsInRangeAndAsksWithoutPermission() {
        val activity = start().get()
        // Without calendar permission the call answers with the no-grant method and an empty map
        // as the only message on the channel, and it asks for both calendar permissions.
        activity.call("syncSysCalendar", null)
        val noGrant = activity.flutterEngine!!.dartExecutor.sentOn(MainActivity.DKCALENDAR_CHANNEL).single()
        assertEquals("finishSyncSysCalendarNoGranted" to emptyMap<String, String>(), noGrant.method to noGrant.arguments)
        assertEquals(calendarPermissions.toList(), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())

        shadowOf(app).grantPermissions(*calendarPermissions)
        // Against the default range, 80 days ago and 300 days ahead fall inside, while 100 days
        // ago and 400 days ahead fall outside. The series, having no last date, and the deleted
        // event exercise the other two cases.
        addEvent(1, "series", now - 400 * day, lastDate = null)
        addEvent(2, "80 days ago", now - 80 * day)
        addEvent(3, "100 days ago", now - 100 * day)
        addEvent(4, "in 300 days", now + 300 * day)
        addEvent(5, "in 400 days", now + 400 * day)
        addEvent(6, "deleted", now, deleted = 1)
        activity.call("syncSysCalendar", null) // three months back to a year ahead
        // Bounds of 401 and 399 days ahead bracket only event 5 among the dated events, since it
        // begins at 400 days. The series comes back again, and the deleted event comes back in
        // neither call.
        activity.call("syncSysCalendar", mapOf("rangeStartMillis" to now + 401 * day, "rangeEndMillis" to now + 399 * day))
        // One finishSyncSysCalendar message per call, in call order; each map keys events by
        // calendar id and event id.
        assertEquals(listOf(mapOf("3-1" to "series", "3-2" to "80 days ago", "3-4" to "in 300 days"),
            mapOf("3-1" to "series", "3-5" to "in 400 days")), activity.imports())
    }

    @Test
    fun autoImportFollowsCalendarChangesWhileOn() {
        shadowOf(app).grantPermissions(*calendarPermissions)
        val first = start()
        // With permission already granted, turning auto-import on starts watching at once, so the
        // next insert is imported.
        first.get().call("setAutoImportSyscal", mapOf("auto" to true))
        addEvent(1, "new", now)
        assertEquals(listOf(mapOf("3-1" to "new")), first.get().imports())

        // The flag outlives the activity: the next one watches from its start; the old one no longer.
        first.pause().stop().destroy()
        val activity = start().get()
        addEvent(2, "next", now)
        // The destroyed activity sent nothing more, so its observer went away with it.
        assertEquals(1, first.get().imports().size)
        assertEquals(listOf(mapOf("3-1" to "new", "3-2" to "next")), activity.imports())

        activity.call("setAutoImportSyscal", mapOf("auto" to false))
        // With auto-import off the insert sends nothing, and no observer is left on the events
        // uri.
        addEvent(3, "unseen", now)
        assertEquals(1, activity.imports().size)
        assertTrue(shadowOf(app.contentResolver).getContentObservers(Events.CONTENT_URI).isEmpty())
    }

    @Test
    fun autoImportAsksForPermissionThenWatches() {
        val activity = start().get()
        activity.call("setAutoImportSyscal", mapOf("auto" to true))
        // Enabling auto-import without permission first asks for both calendar permissions.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(calendarPermissions.toList(), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(*calendarPermissions)
        // The granted result is fed back by hand; after it reaches the activity, the next insert
        // is imported.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        addEvent(1, "new", now)
        assertEquals(listOf(mapOf("3-1" to "new")), activity.imports())
    }
}
