/*
 * Walks the avatar flow end to end against the test server: the settings screen asks for an image,
 * the test answers with a red 800×600 PNG, the uCrop screen crops it, and the test waits until the
 * server holds the upload and the local header file matches it in size. It then checks the
 * header's dimensions, colour and path, the image view, and that the cropped copy was deleted.
 */
package com.zalnenix.www.ui.user

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import com.google.android.material.imageview.ShapeableImageView
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import com.zalnenix.www.R
import com.zalnenix.www.logic.account.LoginService
import com.zalnenix.www.ui.user.UserScreens.accounts
import java.io.File
import java.util.Locale
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubserver.AccountArea

/** The avatar of an e-mail account: picked, cropped, uploaded, and fetched back as the header image. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AvatarTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Starts the server only on the first call in the class; later calls keep it.
        UserScreens.serve()
        UserScreens.useLocale(Locale.US)
        accounts.users["ann@mail.example"] = AccountArea.User("ann@mail.example", "secret1", "Ann", "u1", 1)
    }

    @After
    fun tearDown() {
        UserScreens.closeAll()
        LoginService.userLogout()
    }

    @Test
    fun aPickedImageIsCroppedUploadedAndBecomesTheHeaderImage() {
        UserScreens.logIn("ann@mail.example", "secret1")
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val picked = File(app.cacheDir, "photo.png")
        picked.outputStream().use { Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }

        val settings = UserScreens.open(AccountSettingActivity::class.java)
        settings.findViewById<View>(R.id.mUserAvatar).performClick()
        val pick = shadowOf(settings).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        assertEquals("image/*", pick.intent.type)
        // Answers the pick with a file URI to the PNG written above.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))

        val crop = shadowOf(settings).nextStartedActivityForResult
        val cropper = UserScreens.open(UCropActivity::class.java, crop.intent)
        // The cropper's own result code and intent are handed back to the settings screen, which
        // then uploads the crop.
        shadowOf(settings).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)

        val user = accounts.users.getValue("ann@mail.example")
        // Waits on both the server and the disk: the header file's length must equal the uploaded
        // byte count, so the file is complete and matches what was sent.
        UserScreens.waitFor { user.avatar != null && LoginService.userHeaderImagePath?.let { File(it).length() } == user.avatar!!.size.toLong() }
        val header = BitmapFactory.decodeFile(LoginService.userHeaderImagePath)
        // The 800×600 picture comes back square, at 500×500.
        assertEquals(listOf(500, 500), listOf(header.width, header.height))
        // The centre pixel must still be near pure red; the margins allow for JPEG loss, since the
        // file is saved as .jpg.
        assertTrue(Color.red(header.getPixel(250, 250)) > 240 && Color.green(header.getPixel(250, 250)) < 16)
        // The header is stored under files/userheader and named by the user id u1.
        assertEquals(File(app.filesDir, "userheader/u1.jpg").path, LoginService.userHeaderImagePath)
        // The image view is polled until it shows the 500-pixel bitmap.
        UserScreens.waitFor { (settings.findViewById<ShapeableImageView>(R.id.mUserAvatarImage).drawable as? BitmapDrawable)?.bitmap?.width == 500 }
        // The cropped copy is gone once uploaded.
        assertFalse(File(UCrop.getOutput(crop.intent)!!.path!!).exists())
    }

    companion object {
        /**
         * Shuts the server after the class, so the next class starts its own.
         */
        @AfterClass
        @JvmStatic
        fun stop() = UserScreens.stopServing()
    }
}
