/*
 * Shows the signed-in user's profile screen: the name with a login-type icon, a VIP badge,
 * expiration or upgrade text, and the avatar, all read from LoginService each time they are drawn.
 * onViewCreated wires each button to a matching UserFragmentPresenter method, then draws
 * everything once through updateUserInfo. The presenter handles navigation and calls the update
 * methods back through IUserFragmentView when profile events arrive. Each update method redraws
 * only its own part from the current LoginService values. Every view lookup goes through
 * requireView(), so these methods need the fragment's view to exist.
 */
package com.zalnenix.www.ui.user

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.imageview.ShapeableImageView
import com.zalnenix.www.R
import com.zalnenix.www.base.control.SettingGroupButton
import com.zalnenix.www.base.ext.getDate
import com.zalnenix.www.base.presenter.fragment.BaseMvpFragmentActivity
import com.zalnenix.www.lang.LanguageService
import com.zalnenix.www.logic.account.ELoginType
import com.zalnenix.www.logic.account.LoginService
import com.zalnenix.www.ui.user.base.IUserFragmentView

import java.text.DateFormat

class UserFragment : BaseMvpFragmentActivity<UserFragment, UserFragmentPresenter>(), IUserFragmentView {
    private var param1: String? = null
    private var param2: String? = null

    override fun createFragmentPresenter(): UserFragmentPresenter {
        return UserFragmentPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are absent when the fragment is built without newInstance, which leaves both
        // params null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_user, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.mUpgrade).setOnClickListener{
            mPresenter.onUpgrade()
        }

        // The label is chosen only here, from vip at view creation. updateUserVip does not touch
        // it, so a later VIP change keeps the old label until the view is rebuilt.
        if (LoginService.vip) {
            requireView().findViewById<Button>(R.id.mUpgrade).text =
                LanguageService.GetLanguageById("IDS_DESKTOPCAL_PAY_RENEW_TITLE" )
        } else  {
            requireView().findViewById<Button>(R.id.mUpgrade).text =
                LanguageService.GetLanguageById("IDS_DESKTOPCAL_PAY_UPGRADE_TITLE" )
        }

        requireView().findViewById<SettingGroupButton>(R.id.mUserAccount).setOnClickListener{
            mPresenter.onUserAccount()
        }

        requireView().findViewById<SettingGroupButton>(R.id.mMutilLogin).setOnClickListener{
            mPresenter.onMutilLogin()
        }

        requireView().findViewById<SettingGroupButton>(R.id.mAboutUS).setOnClickListener{
            mPresenter.onAboutUs()
        }

        requireView().findViewById<SettingGroupButton>(R.id.mExitAccount).setOnClickListener{
            mPresenter.onExitAccount()
        }

        // Draws the initial state; later refreshes come from the presenter when it receives
        // events.
        updateUserInfo()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Clearing after super discards whatever the superclass just wrote, so a recreated
        // fragment receives an empty bundle instead of its saved state.
        outState.clear()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment UserFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            UserFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    /**
     * Runs the same three refreshes, in the same order, as the presenter does for a userInfo
     * event.
     */
    override fun updateUserInfo() {
        updateUserNickName()
        updateUserVip()
        updateUserHeader()
    }

    override fun updateUserHeader() {
        val path = LoginService.userHeaderImagePath
        // A null path keeps the current image. decodeFile returns null for a file it cannot
        // decode, and passing that null clears the image view.
        path?.let {
            val bitmap = BitmapFactory.decodeFile(path)
            requireView().findViewById<ShapeableImageView>(R.id.mUserHeader).setImageBitmap(bitmap)
        }
    }

    override fun updateUserNickName() {
        val name = LoginService.userName
        // A null name leaves the previous text. Email sets only the name, so the icon stays as the
        // layout had it; any other login type sets nothing.
        name?.let {
            if (LoginService.type == ELoginType.Email)
            {
                requireView().findViewById<TextView>(R.id.mUserName).text = it

            }  else if (LoginService.type == ELoginType.Wechat) {
                requireView().findViewById<TextView>(R.id.mUserName).text = it
                requireView().findViewById<ImageView>(R.id.mLoginType).setImageResource(R.mipmap.button_wechat_login)
            } else if (LoginService.type == ELoginType.Google) {
                requireView().findViewById<TextView>(R.id.mUserName).text = it
                requireView().findViewById<ImageView>(R.id.mLoginType).setImageResource(R.mipmap.button_google_login)
            }
        }
    }

    override fun updateUserVip() {
        if (LoginService.vip) {
            requireView().findViewById<ImageView>(R.id.mVipUser).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.mVipUser).visibility = View.GONE
        }


        // The fallback runs when expirationTime is null or getDate() yields null, because the
        // inner let then returns null. A parsed date makes it return Unit, which skips the
        // fallback.
        LoginService.expirationTime?.let {
            it.getDate()?.let { date ->
                val data = DateFormat.getDateInstance().format(date)
                requireView().findViewById<TextView>(R.id.mExpirationTime).text = String.format( LanguageService.GetLanguageById("IDS_DESKTOPCAL_PAY_RENEW_SUBTITLE2"), data)
            }
        } ?: run {
            // No valid expiration date: show the upgrade hint instead
            requireView().findViewById<TextView>(R.id.mExpirationTime).text = LanguageService.GetLanguageById("IDS_DESKTOPCAL_PAY_UPGRADE_SUBTITLE")
        }
    }
}
