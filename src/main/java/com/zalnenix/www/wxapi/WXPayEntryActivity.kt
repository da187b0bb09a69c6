/*
 * Handles WeChat payment callbacks. The IWXAPI built in onCreate processes the launching intent,
 * and onNewIntent processes each later intent when the activity is reused. onResp acts only on
 * pay-command responses: it starts a user-info refresh on the main thread and then finishes.
 */
package com.zalnenix.www.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zalnenix.www.logic.user.UserInfoService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WXPayEntryActivity : AppCompatActivity() , IWXAPIEventHandler{
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        api.handleIntent(intent, this)
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return this intent instead of the one that started
        // the activity.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {

    }



    override fun onResp(resp: BaseResp?) {
        if (resp == null) return
        if (resp.type==ConstantsAPI.COMMAND_PAY_BY_WX){
            // This scope is not tied to the activity's lifecycle, so finish() below does not
            // cancel the refresh.
            CoroutineScope(Dispatchers.Main).launch {
                UserInfoService.UpdateUserInfo()

            }
            finish()
        }


    }

}
