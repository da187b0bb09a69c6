/*
 * Feeds a RecyclerView-based pager with one Fragment per page, and reuses fragments from rebound
 * holders instead of always creating new ones. Item ids equal positions, and each holder is a
 * FrameLayout whose generated view id is recorded against the item it shows in
 * mItemIdToViewHolder. onBindViewHolder unbinds the holder's previous item into mFragmentCaches,
 * then either hands a cached fragment to the new item and calls resetFragment, or creates one
 * through ensureFragment. onViewAttachedToWindow later puts that fragment's view into the holder.
 * If the fragment has no view yet, it is first added to the child FragmentManager, capped at
 * STARTED.
 */
package com.zalnenix.www.ui.calendar

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.collection.LongSparseArray
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView

abstract class CalendarFragmentAdapter constructor(
	fragment: Fragment
) : RecyclerView.Adapter<CalendarFragmentAdapter.CalendarFragmentViewHolder>() {
	var context: Context =fragment.requireContext()
	val mFragmentManager: FragmentManager = fragment.childFragmentManager
	/**
	 * Fragments currently assigned to an item id; onViewAttachedToWindow requires an entry for the
	 * holder's item id, or it throws.
	 */
	private val mFragments: MutableMap<Long, Fragment> = mutableMapOf()

	// Fragments detached from their holder, kept so the next bound item can reuse them.
	private val mFragmentCaches: MutableMap<Long, Fragment> = mutableMapOf()
	/**
	 * Maps each item id to the generated container view id of the holder showing it;
	 * itemForViewHolder searches it by value to find what a rebound holder showed before.
	 */
	private val mItemIdToViewHolder: LongSparseArray<Int> = LongSparseArray()
	/**
	 * Counts created holders for logging only; the post-increment in onCreateViewHolder logs 1 for
	 * the first holder.
	 */
	var mHolderCount: Int = 1


	init {
		// Stable ids make holder.itemId meaningful, and every map here is keyed by it; getItemId
		// returns the position, so item id 25000 is page 25000.
		super.setHasStableIds(true)
	}

	/**
	 * Creates the Fragment shown at [position].
	 */
	abstract fun createFragment(position: Int): Fragment

	/**
	 * Called when a cached [fragment] is reused to show [position].
	 */
	abstract fun resetFragment(position: Int, fragment: Fragment)

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarFragmentViewHolder {
		Log.i("Adapter", "1  onCreateViewHolder Count = ${mHolderCount++}")
		return CalendarFragmentViewHolder.create(parent)
	}

	override fun onViewDetachedFromWindow(holder: CalendarFragmentViewHolder) {
		Log.i("Adapter", "4  onViewDetachedFromWindow holder.itemId=${holder.itemId} Position=${holder.adapterPosition} ****mFragments.size=${mFragments.size} mFragmentsKeys=${getFragmentsString()} mFragmentCaches.size=${mFragmentCaches.size} mFragmentCachesKeys=${getFragmentCachesString()}")
	}

	override fun onViewAttachedToWindow(holder: CalendarFragmentViewHolder) {
		Log.i("Adapter", "3  onViewAttachedToWindow holder.itemId=${holder.itemId} Position=${holder.adapterPosition} ***mFragments.size=${mFragments.size} mFragmentsKeys=${getFragmentsString()} mFragmentCaches.size=${mFragmentCaches.size} mFragmentCachesKeys=${getFragmentCachesString()}")
		placeFragmentInViewHolder(holder)
	}

	/**
	 * Unbinds itemId: the fragment moves from mFragments to mFragmentCaches, its holder mapping is
	 * dropped and its view is pulled out of container, but no FragmentManager transaction is made
	 * here. When itemId has no fragment, it only logs.
	 */
	fun cacheFragment(itemId: Long, container: FrameLayout, tag: String) {
		val fragment = mFragments[itemId] ?: run {
			Log.i("Adapter", "$tag cacheFragment itemId=$itemId ????mFragments.size=${mFragments.size} mFragmentsKeys=${getFragmentsString()} mFragmentCaches.size=${mFragmentCaches.size} mFragmentCachesKeys=${getFragmentCachesString()}")
			return
		}

		mFragments.remove(itemId)
		mFragmentCaches[itemId] = fragment

		mItemIdToViewHolder.remove(itemId)

		val view = fragment.view
		if (view != null) {
			container.removeView(view)
		}
		Log.i("Adapter", "$tag cacheFragment itemId=$itemId ----mFragments.size=${mFragments.size} mFragmentsKeys=${getFragmentsString()} mFragmentCaches.size=${mFragmentCaches.size} mFragmentCachesKeys=${getFragmentCachesString()}")
	}

	/**
	 * Hands the first cached fragment to itemId and pins it to hostId; mutableMapOf keeps
	 * insertion order, so this is the fragment cached longest ago. Returns false and changes
	 * nothing when the cache is empty.
	 */
	fun useCacheFragment(itemId: Long, hostId: Int, tag: String): Boolean {
		if (mFragmentCaches.size > 0) {
			val entry = mFragmentCaches.entries.iterator().next()
			mFragmentCaches.remove(entry.key)
			mFragments[itemId] = entry.value
			mItemIdToViewHolder.put(itemId, hostId)
			Log.i("Adapter", "$tag useCacheFragment itemId=$itemId +++mFragments.size=${mFragments.size} mFragmentsKeys=${getFragmentsString()} mFragmentCaches.size=${mFragmentCaches.size} mFragmentCachesKeys=${getFragmentCachesString()}")
			return true
		}
		return false
	}

	private fun getFragmentsString(): String {
		var keys = ""
		mFragments.keys.forEach { s ->
			keys += "$s "
		}
		return keys
	}

	private fun getFragmentCachesString(): String {
		var keys = ""
		mFragmentCaches.keys.forEach { s ->
			keys += "$s "
		}
		return keys
	}

	/**
	 * Creates a fragment only when this item id has none, so repeated binds of the same item keep
	 * one fragment.
	 */
	open fun ensureFragment(position: Int) {
		val itemId = getItemId(position)
		if (!mFragments.containsKey(itemId)) {
			val newFragment = createFragment(position)
			mFragments[itemId] = newFragment
			Log.i("Adapter", "ensureFragment position=$position ++++mFragments.size=${mFragments.size}")
		}
	}

	/**
	 * A fragment that has a view and is added gets its view moved into container, or left as is if
	 * already there; a view on a fragment that is not added throws. Without a view, the fragment
	 * is added without a container under the tag f<itemId>.
	 */
	open fun placeFragmentInViewHolder(holder: CalendarFragmentViewHolder) {
		val fragment = mFragments[holder.itemId]
					  ?: throw IllegalStateException("Design assumption violated.")
		val container = holder.container
		val view = fragment.view

		if (view != null) {
			val viewOnParent = view.parent
			if (viewOnParent == null && fragment.isAdded) {
				addViewToContainer(view, container)
				return
			}
			if (fragment.isAdded && view.parent != null) {
				if (viewOnParent != container) {
					addViewToContainer(view, container)
				}
				return
			} else {
				throw IllegalStateException("Design assumption violated.")
			}
		}

		// Registered before the commit so the view-created callback is not missed; it places the
		// view once the fragment creates it.
		scheduleViewAttach(fragment, container)

		// commitNow runs the transaction synchronously, and setMaxLifecycle keeps the fragment
		// from moving past STARTED.
		mFragmentManager.beginTransaction()
			.add(fragment, "f${holder.itemId}")
			.setMaxLifecycle(fragment, Lifecycle.State.STARTED)
			.commitNow()
	}

	open fun scheduleViewAttach(fragment: Fragment, container: FrameLayout) {
		mFragmentManager.registerFragmentLifecycleCallbacks(
			object : FragmentManager.FragmentLifecycleCallbacks() {
				override fun onFragmentViewCreated(
					fm: FragmentManager,
					f: Fragment,
					v: View,
					savedInstanceState: Bundle?
				) {
					if (f === fragment) {
						// Unregisters on the first match, so the callback attaches this fragment's
						// view once and then stops.
						fm.unregisterFragmentLifecycleCallbacks(this)
						addViewToContainer(v, container)
					}
				}
			}, false)
	}


	open fun addViewToContainer(v: View, container: FrameLayout) {
		// A holder container holds at most one page view; more than one child throws.
		if (container.childCount > 1) {
			throw IllegalStateException("Design assumption violated.")
		}
		if (v.parent == container) {
			return
		}
		// Any other page view left in the container is cleared before adding.
		if (container.childCount > 0) {
			container.removeAllViews()
		}

		// A view can have only one parent, so it is first removed from its previous holder.
		if (v.parent != null) {
			(v.parent as ViewGroup).removeView(v)
		}
		container.addView(v)
	}

	open fun itemForViewHolder(viewHolderId: Int, tag: String): Long? {
		// s is built only for the log line below.
		var s = ""
		repeat(mItemIdToViewHolder.size())
		{
			s += "${mItemIdToViewHolder.keyAt(it)}:${mItemIdToViewHolder.valueAt(it)} "
		}
		var boundItemId: Long? = null
		for (i in 0 until mItemIdToViewHolder.size()) {
			val pinnedViewHolder = mItemIdToViewHolder.valueAt(i)
			// Two item ids pinned to the same container throw, because the holder could then not
			// be unbound to a single item.
			if (pinnedViewHolder != null && pinnedViewHolder == viewHolderId) {
				if (boundItemId != null) {
					throw IllegalStateException("Design assumption violated: a ViewHolder can only be bound to one item at a time.")
				}
				boundItemId = mItemIdToViewHolder.keyAt(i)
			}
		}
		Log.i("Adapter", "$tag itemForViewHolder viewHolderId=$viewHolderId boundItemId=$boundItemId mItemIdToViewHolder=$s")
		return boundItemId
	}

	/**
	 * Example: a holder with container id X is rebound from item 25000 to 25003. itemForViewHolder
	 * returns 25000 and cacheFragment moves its fragment to the cache. useCacheFragment gives that
	 * fragment to 25003 and pins it to X, and resetFragment(25003, fragment) updates it, so no new
	 * fragment is created.
	 */
	override fun onBindViewHolder(holder: CalendarFragmentViewHolder, position: Int) {
		val itemId = holder.itemId
		val viewHolderId = holder.container.id
		val oldItemId: Long? = itemForViewHolder(viewHolderId, " 2   onBindViewHolder")
		if (oldItemId != null && oldItemId != itemId) {
			cacheFragment(oldItemId, holder.container, " 2   onBindViewHolder")
		}
		Log.i("Adapter", "2  onBindViewHolder Position=$position viewHolderId=$viewHolderId boundItemId=$oldItemId")
		// Reuse happens only when the new item has no fragment of its own; the && short-circuit
		// leaves the cache untouched otherwise.
		if (!mFragments.containsKey(itemId) && useCacheFragment(itemId, viewHolderId, " 2   onBindViewHolder")) {
			var fragment = mFragments[itemId]
			if (fragment != null) {
				resetFragment(position, fragment)
			}
			return
		}


		// Fallback path: pins the item to this container and creates its fragment if needed.
		mItemIdToViewHolder.put(itemId, viewHolderId)

		ensureFragment(position)
	}

	override fun getItemCount(): Int {
		return CalendarFragment.CALENDAR_PAGE_COUNT
	}

	override fun getItemId(position: Int): Long {
		return position.toLong()
	}

	/**
	 * The container is the whole item view; its generated id is the value stored in
	 * mItemIdToViewHolder.
	 */
	class CalendarFragmentViewHolder(container: FrameLayout) : RecyclerView.ViewHolder(container) {
		val container: FrameLayout
			get() = itemView as FrameLayout

		companion object {
			fun create(parent: ViewGroup): CalendarFragmentViewHolder {
				val container = FrameLayout(parent.context)
				container.layoutParams = ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT
				)
				// Generated ids keep each holder's container distinct as a value in
				// mItemIdToViewHolder.
				container.id = ViewCompat.generateViewId()
				container.isSaveEnabled = false
				return CalendarFragmentViewHolder(container)
			}
		}
	}

}
