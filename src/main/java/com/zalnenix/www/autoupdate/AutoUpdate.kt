/*
 * Checks a server for a newer build and, when one exists, gives the version checker library the
 * data and a custom dialog for offering the download. Init requests the update URL, and the
 * success callback runs parseUpdateInfo on the XML reply. That call fills this object's fields,
 * and the callback then compares the parsed build number with AppInfo.versionCode. crateUIData and
 * createVersionDialog both read the same fields, so parsing must finish before either of them
 * runs.
 */
package com.zalnenix.www.autoupdate

import android.app.Dialog
import android.content.Context
import android.util.Log
import android.widget.TextView
import com.allenliu.versionchecklib.v2.AllenVersionChecker
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder
import com.allenliu.versionchecklib.v2.builder.UIData
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener
import com.zalnenix.www.R
import com.zalnenix.www.base.common.AppInfo
import com.zalnenix.www.base.common.UrlGlobal
import com.zalnenix.www.lang.LanguageService
import java.io.StringReader
import org.litepal.LitePalApplication
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

object  AutoUpdate {

    /**
     * Shared state written only by parseUpdateInfo and read later by the callback, crateUIData and
     * the dialog; it lasts for the whole process, and the silent and force flags are only ever set
     * to true, never back to false.
     */
    internal var mVersion: String? = null
    internal var mBuildVersion : Int = 0
    internal var mUrl:String? = null
    internal var mForce:Boolean = false
    private var mHint:String? = null
    internal var mSilent:Boolean = false

    fun Init() {
        val updateUrl = UrlGlobal.getUpdateUrl()
        AllenVersionChecker
            .getInstance()
            .requestVersion()
            .setRequestUrl(updateUrl)
            .request(
                object : RequestVersionListener {
                    override fun onRequestVersionSuccess(downloadBuilder: DownloadBuilder?, result: String?): UIData? {

                        if(result != null) {
                            parseUpdateInfo(result!!)
                            // Only a strictly higher build goes on: a server version
                            // "3.1.0.3100311" gives build 3100311, above 3100310, so the dialog is
                            // set up, while an equal or lower build returns null and nothing is
                            // shown.
                            if(mBuildVersion > AppInfo.versionCode) {
                                downloadBuilder?.setSilentDownload(mSilent)
                                downloadBuilder?.setNewestVersionCode(mBuildVersion)
                                downloadBuilder?.setShowNotification(false)
                                // The library calls this to get its dialog in place of its default
                                // one, passing in the UIData returned on the next line.
                                downloadBuilder?.setCustomVersionDialogListener(this::createVersionDialog)
                                // This can still be null when the url, version or hint attribute
                                // was missing, even though the server build is newer.
                                return crateUIData()
                            }
                            else {
                                return null
                            }
                        }
                        else {
                            return null
                        }
                    }

                    // A failed request is ignored, so the app shows no prompt at all.
                    override fun onRequestVersionFailure(message: String?) {}

                    private fun createVersionDialog(context:Context, data:UIData) : Dialog {
                        // mForce decides whether the dialog's first button exits the app or only
                        // puts the update off.
                        val dialog = AutoUpdateDialog(context, R.style.AutoUpdateDialog, R.layout.autoupdate_dialog, mForce)
                        dialog.findViewById<TextView>(R.id.tv_title).run {
                            text = String.format("%s %s", LanguageService.GetLanguageById("IDS_XIDARYS_AUTOUPDATE_NEWVERSION"), mVersion)
                        }
                        dialog.findViewById<TextView>(R.id.tv_msg).run {
                            // This content is the hint text that crateUIData put into UIData.
                            text = data.getContent()
                        }
                        return dialog
                    }
                }
            )
            .executeMission(LitePalApplication.getContext())
    }

    internal fun crateUIData() : UIData?
    {
        // All three values come from the package tag, and a missing one means no UIData.
        if(mUrl == null || mVersion == null || mHint == null) {
            return null
        }
        val uiData= UIData.create()
        uiData.setTitle(mVersion)
        uiData.setDownloadUrl(mUrl)
        uiData.setContent(mHint)
        return uiData
    }

    internal fun parseUpdateInfo(updateInfo: String) {
        try {
            // init xml parser
            val factory = XmlPullParserFactory.newInstance()
            val parser = factory.newPullParser()
            parser.setInput(StringReader(updateInfo))

            // parse xml
            var eventType = parser.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    when(parser.name) {
                        "package" ->  {
                            // get version
                            val version = parser.getAttributeValue(null, "version")

                            // Takes four groups of digits: "3.1.0.3100311" gives version "3.1.0"
                            // and build 3100311, while a value without four groups leaves every
                            // field unchanged.
                            val pattern_version = Regex("""(\d+).(\d+).(\d+).(\d+)""")
                            val match_version = pattern_version.find(version)
                            if(match_version != null) {
                                mVersion = String.format("%s.%s.%s", match_version.groupValues[1], match_version.groupValues[2], match_version.groupValues[3])
                                mBuildVersion = match_version.groupValues[4].toInt()

                                // get url
                                mUrl = parser.getAttributeValue(null, "url")

                                // get hint
                                mHint = parser.getAttributeValue(null, "hint")
                                // The server sends line breaks as the two characters backslash and
                                // n, and these become real newlines for the dialog text.
                                mHint = mHint?.replace("\\n", "\n")

                                // get silent
                                if(parser.getAttributeValue(null, "silent") == "1") {
                                    mSilent = true
                                }

                                if(parser.getAttributeValue(null, "force") == "1") {
                                    mForce = true
                                }
                            }
                        }
                        else -> {}
                    }
                }
                // Moves on to the next parser event, and every package tag found overwrites the
                // values from an earlier one.
                eventType = parser.next()
            }
        } catch (e: java.lang.Exception) {
            // A parse error is only logged, and the fields keep whatever was set before the
            // failure; on a first run mBuildVersion stays 0, so no update is offered.
            Log.e("autoupdate", "parseUpdateInfo error = $e")
        }
    }
}
