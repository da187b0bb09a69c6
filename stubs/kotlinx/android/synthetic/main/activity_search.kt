/*
 * Stand-in for the Kotlin Android Extensions' synthetic views of activity_search (the plugin is
 * not served): only the views CalendarSearchActivity uses, each found by its id.
 */
package kotlinx.android.synthetic.main.activity_search

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.SearchView
import com.zalnenix.www.R

val Activity.mTitleBarLeftIv: ImageView get() = findViewById(R.id.mTitleBarLeftIv)
val Activity.mSearchBox: SearchView get() = findViewById(R.id.mSearchBox)
val Activity.mSearchButton: Button get() = findViewById(R.id.mSearchButton)
val Activity.mListview: ListView get() = findViewById(R.id.mListview)
