/*
 * Stand-in for the Kotlin Android Extensions' synthetic views of activity_login (the plugin is
 * not served): only the views LoginActivity uses, each found by its id.
 */
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.zalnenix.www.R

val Activity.inputUserName: EditText get() = findViewById(R.id.inputUserName)
val Activity.inputPassword: EditText get() = findViewById(R.id.inputPassword)
val Activity.emailLogin: Button get() = findViewById(R.id.emailLogin)
val Activity.wechatLogin: Button get() = findViewById(R.id.wechatLogin)
val Activity.googleLogin: Button get() = findViewById(R.id.googleLogin)
val Activity.forgotPasword: TextView get() = findViewById(R.id.forgotPasword)
val Activity.registerAccount: TextView get() = findViewById(R.id.registerAccount)
val Activity.userAgreement: TextView get() = findViewById(R.id.userAgreement)
val Activity.privacyPolicy: TextView get() = findViewById(R.id.privacyPolicy)
