/*
 * Receives WeChat SDK callbacks. onCreate creates an IWXAPI and passes it the launching intent
 * with this activity as handler, so the SDK can call onResp. For a SendAuth response, the returned
 * code is posted as a sticky wechatCode EventBus event and the activity finishes; other response
 * types leave it open.
 */
package com.zalnenix.www.wxapi

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zalnenix.www.base.data.EMessageType
import com.zalnenix.www.base.data.MessageEvent
import org.greenrobot.eventbus.EventBus

class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        api?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        TODO("Not yet implemented")
    }

    override fun onResp(resp: BaseResp?) {
        if(resp is SendAuth.Resp){
            val code = (resp as SendAuth.Resp).code
            // A sticky post is kept by EventBus, so subscribers that register after this activity
            // closes still receive the code.
            EventBus.getDefault().postSticky(MessageEvent(EMessageType.wechatCode).put(code))
            finish()
        }
    }
}
