/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions3, not served here): only the members the
 * app calls. request() answers true at once when every permission is already granted; otherwise a
 * headless fragment asks Android for them and the Observable answers whether all were granted.
 */
package com.tbruyelle.rxpermissions3

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.AsyncSubject

class RxPermissions(private val activity: FragmentActivity) {

    fun request(vararg permissions: String): Observable<Boolean> {
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            return Observable.just(true)
        }
        val fragment = RequestFragment()
        fragment.arguments = Bundle().apply { putStringArray(PERMISSIONS, arrayOf(*permissions)) }
        activity.supportFragmentManager.beginTransaction().add(fragment, TAG).commitNow()
        return fragment.result
    }

    class RequestFragment : Fragment() {
        val result: AsyncSubject<Boolean> = AsyncSubject.create()

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            @Suppress("DEPRECATION")
            requestPermissions(requireArguments().getStringArray(PERMISSIONS)!!, 1)
        }

        @Deprecated("Deprecated in Fragment")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            result.onNext(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            result.onComplete()
            parentFragmentManager.beginTransaction().remove(this).commit()
        }
    }

    private companion object {
        const val TAG = "RxPermissions"
        const val PERMISSIONS = "permissions"
    }
}
