/*
 * Stand-in for the Kotlin Android Extensions' synthetic views of activity_forgot_password (the
 * plugin is not served): only the views ForgotPasswordActivity uses, each found by its id.
 */
package kotlinx.android.synthetic.main.activity_forgot_password

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import com.zalnenix.www.R
import com.zalnenix.www.base.control.VerifyButton

val Activity.inputUserName: EditText get() = findViewById(R.id.inputUserName)
val Activity.inputPassword: EditText get() = findViewById(R.id.inputPassword)
val Activity.inputPassword2: EditText get() = findViewById(R.id.inputPassword2)
val Activity.inputVerifyCode: EditText get() = findViewById(R.id.inputVerifyCode)
val Activity.inputVerifyCodeButton: VerifyButton get() = findViewById(R.id.inputVerifyCodeButton)
val Activity.inputFindPasswordButton: Button get() = findViewById(R.id.inputFindPasswordButton)
