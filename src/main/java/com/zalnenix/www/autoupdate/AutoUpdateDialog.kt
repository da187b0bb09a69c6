/*
 * Shows the update prompt with localized button labels. In force mode the first button ends the
 * process, so a forced update can't be put off; otherwise the same button cancels the version
 * checker's missions and the app carries on. Only the first button gets a click handler here.
 */
package com.zalnenix.www.autoupdate

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.allenliu.versionchecklib.v2.AllenVersionChecker
import com.zalnenix.www.R
import com.zalnenix.www.lang.LanguageService
import org.litepal.LitePalApplication
import kotlin.system.exitProcess

class AutoUpdateDialog(context:Context, theme:Int, res:Int, force:Boolean) : Dialog(context, theme) {
    
    private var res:Int = 0
    
    init {
        setContentView(res)
        this.res = res
        setCanceledOnTouchOutside(false)
    
        
        var tv_btn1 = findViewById<TextView>(R.id.tvBtn1)
        if(force) {
            tv_btn1.setText(LanguageService.GetLanguageById("IDS_XIDARYS_AUTOUPDATE_EXIT"))
        }
        else {
            tv_btn1.setText(LanguageService.GetLanguageById("IDS_XIDARYS_AUTOUPDATE_LATER"))
        }
        
        // The upgrade button uses the version checker library's own view id, and only its label is
        // set here.
        var tv_btn2 = findViewById<TextView>(R.id.versionchecklib_version_dialog_commit)
        tv_btn2.setText(LanguageService.GetLanguageById("IDS_XIDARYS_AUTOUPDATE_UPGRADE"))
        
        tv_btn1.setOnClickListener {onUpdateButtonClick(force, it)}
    }
    
    companion  object {
        private fun onUpdateButtonClick(force:Boolean, view:View) {
            if(force) {
                // Exits with status 0, which closes the app rather than just the dialog.
                exitProcess(0)
            }
            else {
                AllenVersionChecker.getInstance().cancelAllMission(LitePalApplication.getContext())
            }
        }
    }
}
